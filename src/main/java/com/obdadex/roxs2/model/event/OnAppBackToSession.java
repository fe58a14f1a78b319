/*
 * Stores a Class object for an Activity subclass rather than an instance, and returns it unchanged
 * from getForegroundActivity.
 */
package com.obdadex.roxs2.model.event;

import android.app.Activity;

public class OnAppBackToSession
{
    private final Class<? extends Activity> mCls;

    public OnAppBackToSession(Class<? extends Activity> cls)
    {
        this.mCls = cls;
    }

    public Class<? extends Activity> getForegroundActivity()
    {
        return this.mCls;
    }
}
