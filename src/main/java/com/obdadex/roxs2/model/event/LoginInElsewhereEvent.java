/*
 * Keeps a message string and an error string and reports whichever of the two is usable.
 */
package com.obdadex.roxs2.model.event;

import android.text.TextUtils;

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
     * message takes priority over error. Each is skipped when null or empty per TextUtils.isEmpty,
     * and null comes back when both are skipped; for example, ("", "E1") returns "E1".
     */
    public String getMessage()
    {
        if (!TextUtils.isEmpty(this.message)) {
            return this.message;
        }
        if (!TextUtils.isEmpty(this.error)) {
            return this.error;
        }
        return null;
    }
}
