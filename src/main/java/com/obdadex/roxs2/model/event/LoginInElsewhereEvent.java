package com.obdadex.roxs2.model.event;

import android.text.TextUtils;

import app.util3.AppConstants;

public class LoginInElsewhereEvent
{
    private final String message;
    private final String error;

    public LoginInElsewhereEvent(String message, String error)
    {
        this.message = message;
        this.error = error;
    }

    /**
     * Prefers message and falls back to error; returns null when both are null or empty.
     */
    public String getMessage()
    {
        int flag = AppConstants.flag;
        if (!TextUtils.isEmpty(this.message)) {
            return this.message;
        }
        if (!TextUtils.isEmpty(this.error)) {
            return this.error;
        }
        return null;
    }
}
