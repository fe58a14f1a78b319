package com.obdadex.roxs2;

import backend.BackendServer;

import com.google.gson.JsonObject;

/** A signed-in user for the screen tests: the backend holds a new account, and the user signs in to it on the app's login screen. */
public final class TestAccount {
    private TestAccount() {
    }

    /**
     * Starts the backend where the app looks for it: ApiUrls reads roxs.base.url once per test run, so a
     * later test class starts its backend on the port an earlier one set.
     */
    public static BackendServer startBackend() throws java.io.IOException {
        return BackendServer.startForApp();
    }

    public static void signIn(BackendServer backend) {
        String email = "user" + System.nanoTime() + "@example.com";
        String code = backend.store.newCaptcha("test", 4);
        backend.store.verifyCaptcha("test", code);
        JsonObject body = new JsonObject();
        body.addProperty("nickname", "user");
        body.addProperty("email", email);
        body.addProperty("password", "secret1");
        body.addProperty("code", code);
        backend.store.register("test", body);
        com.obdadex.roxs2.activity.SignedInApp.signIn(email, "secret1");
    }
}
