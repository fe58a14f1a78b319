/*
 * Plain stand-in for the Intercom SDK's io.intercom.android.sdk.Intercom (Intercom is not served by any registry,
 * and a support-chat service is not rebuilt): keeps the app's API key, the registered user and its attributes
 * on this device and logs what would be sent; nothing leaves the device.
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static Intercom instance;

    private final String apiKey;
    private final String appId;
    private Registration registration;
    private UserAttributes attributes;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        instance = new Intercom(apiKey, appId);
        Log.i(TAG, "initialized for app " + appId);
    }

    /** The client made by initialize. */
    public static synchronized Intercom client() {
        if (instance == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return instance;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        Log.i(TAG, "registered user " + registration.getUserId());
    }

    public synchronized void updateUser(UserAttributes attributes) {
        this.attributes = attributes;
        Log.i(TAG, "updated user " + attributes);
    }

    public synchronized void logout() {
        registration = null;
        attributes = null;
        Log.i(TAG, "logged out");
    }

    public synchronized Registration getRegistration() {
        return registration;
    }

    public synchronized UserAttributes getUserAttributes() {
        return attributes;
    }
}
