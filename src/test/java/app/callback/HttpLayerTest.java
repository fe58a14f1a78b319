/*
 * Runs the app's HTTP path end to end against a local BackendServer. The server starts once for
 * the class on port 0, a free port, and its base URL is published as roxs.base.url before any
 * request is built. Requests go through OkGo with the app's StringResponseCallback, and await()
 * pumps the Robolectric main looper so the callbacks queued there actually run. The test shows the
 * same refused reply reaching onResponse when parsed into a Result, but only onError when the body
 * is asked for as a String.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.api.ApiUrls;

import backend.BackendServer;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.model.Response;
import com.obdadex.roxs2.model.Result;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The app's HTTP layer (ApiUrls, OkGo, the app's callbacks) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLayerTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        // Set before any request takes its URL from ApiUrls, so the calls below reach this server.
        System.setProperty("roxs.base.url", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper deliver the callbacks until the request has answered. */
    private static <T> T await(AtomicReference<T> outcome) throws InterruptedException {
        // The deadline is SignedInApp.PATIENCE_MS; if it passes, assertNotNull fails with "no
        // answer" instead of the test hanging.
        long end = System.currentTimeMillis() + com.obdadex.roxs2.activity.SignedInApp.PATIENCE_MS;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            // idle() runs only the tasks already queued on the main looper; the short sleep gives
            // OkHttp's thread time to post the reply.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", outcome.get());
        return outcome.get();
    }

    @Test
    public void aRefusedEnvelopeReachesOnResponseWithTheServersCodeAndAsTextOnlyOnError() throws Exception {
        AtomicReference<Response<Result>> answered = new AtomicReference<>();
        new GetRequest<Result>(ApiUrls.resetPasswordUrl).params("email", "nobody@example.com").params("img_code", "0")
                .execute(new StringResponseCallback<Result>() {
                    @Override
                    public void onResponse(Response<Result> response) {
                        answered.set(response);
                    }
                });
        // The server's 404 code and message arrive inside the parsed body, so with a Result type
        // the refusal is handled as an ordinary response.
        assertEquals(404, await(answered).body.getCode());
        assertEquals("User does not exist", answered.get().body.getMessage());

        // taken as text, the same refusal reaches onError alone, with the server's message
        AtomicReference<Response<String>> refused = new AtomicReference<>();
        new GetRequest<String>(ApiUrls.resetPasswordUrl).params("email", "nobody@example.com").params("img_code", "0")
                .execute(new StringResponseCallback<String>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        throw new AssertionError("a refusal reached onResponse");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // super.onError runs first so the base callback's own handling still
                        // happens; the outcome is set last, so await returns only after both.
                        super.onError(response);
                        refused.set(response);
                    }
                });
        // With a String type the server's message becomes the exception message and the body stays
        // null.
        assertEquals("User does not exist", await(refused).exception.getMessage());
        assertNull(refused.get().body);
    }
}
