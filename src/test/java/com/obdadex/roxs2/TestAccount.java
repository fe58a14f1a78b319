package com.obdadex.roxs2;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import app.api.ApiUrls;
import app.callback.StringResponseCallback;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.utils.cache.ACache;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Shadows;

/** A signed-in user for the screen tests: the backend holds the account, the app logged in over HTTP and keeps its token. */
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

    public static void signIn(BackendServer backend) throws InterruptedException {
        String email = "user" + System.nanoTime() + "@example.com";
        String code = backend.store.newCaptcha("test", 4);
        backend.store.verifyCaptcha("test", code);
        JsonObject body = new JsonObject();
        body.addProperty("nickname", "user");
        body.addProperty("email", email);
        body.addProperty("password", "secret1");
        body.addProperty("code", code);
        backend.store.register("test", body);
        AtomicReference<Response<Result<JsonObject>>> reply = new AtomicReference<>();
        new PostRequest<Result<JsonObject>>(ApiUrls.loginUrl).params("email", email).params("password", "secret1")
                .execute(new StringResponseCallback<Result<JsonObject>>(0) {
                    @Override
                    public void onSuccess(Response<Result<JsonObject>> response) {
                        reply.set(response);
                    }
                });
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("login answered", reply.get());
        ACache.get().putString("token", reply.get().body.data.get("token").getAsString());
        // the splash screen has run (screens opened before it restart the app)
        com.obdadex.roxs2.base.App.initState = 0;
    }
}
