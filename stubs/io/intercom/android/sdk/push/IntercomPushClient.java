/*
 * Plain stand-in for the Intercom SDK's io.intercom.android.sdk.push.IntercomPushClient (Intercom is not served by
 * any registry): keeps the push token the app hands over for the support chat.
 */
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

public class IntercomPushClient {
    private String token;

    public void sendTokenToIntercom(Application application, String token) {
        this.token = token;
        Log.i("Intercom", "push token registered");
    }

    public String getToken() {
        return token;
    }
}
