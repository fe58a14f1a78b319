package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.api.ApiUrls;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.obdadex.roxs2.http.api.HttpCallBack;
import com.obdadex.roxs2.http.api.dingtalk.DingtalkNotification;
import com.obdadex.roxs2.http.model.RequestHandler;
import com.obdadex.roxs2.http.model.RequestServer;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.hjq.http.EasyConfig;
import com.lzy.okgo.model.Response;
import com.obdadex.roxs2.model.OkResult;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.event.LoginInElsewhereEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

/** The app's HTTP layer (ApiUrls, OkGo, the app's callbacks) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLayerTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("roxs.base.url", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper deliver the callbacks until the request has answered. */
    private static <T> T await(AtomicReference<T> outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", outcome.get());
        return outcome.get();
    }

    /** Registers through the captcha as the sign-up screens do, and returns the register reply. */
    private static JsonObject register(String email, String password) throws Exception {
        AtomicReference<Response<Result<List<String>>>> images = new AtomicReference<>();
        new GetRequest<Result<List<String>>>(ApiUrls.CAPTCHA_URL).execute(new StringResponseCallback<Result<List<String>>>(0) {
            @Override
            public void onSuccess(Response<Result<List<String>>> response) {
                images.set(response);
            }
        });
        assertEquals(4, await(images).body.data.size());
        String code = backend.store.captchaFor("127.0.0.1");

        AtomicReference<Response<Result<OkResult>>> verified = new AtomicReference<>();
        new PostRequest<Result<OkResult>>(ApiUrls.CAPTCHA_URL).params("img_code", code)
                .execute(new StringResponseCallback<Result<OkResult>>(0) {
                    @Override
                    public void onSuccess(Response<Result<OkResult>> response) {
                        verified.set(response);
                    }
                });
        assertEquals(1, await(verified).body.data.is_ok);

        JSONObject body = new JSONObject().put("nickname", "Ana").put("email", email).put("password", password)
                .put("country", "PT").put("birth", "1990").put("role", "athlete")
                .put("interest", new JSONArray()).put("goals", new JSONArray()).put("code", code);
        AtomicReference<Response<Result<JsonObject>>> registered = new AtomicReference<>();
        new PostRequest<Result<JsonObject>>(ApiUrls.registerUrl).upJson(body)
                .execute(new StringResponseCallback<Result<JsonObject>>(0) {
                    @Override
                    public void onSuccess(Response<Result<JsonObject>> response) {
                        registered.set(response);
                    }
                });
        return await(registered).body.data;
    }

    private static Response<Result<JsonObject>> login(String email, String password) throws Exception {
        AtomicReference<Response<Result<JsonObject>>> outcome = new AtomicReference<>();
        new PostRequest<Result<JsonObject>>(ApiUrls.loginUrl).params("email", email).params("password", password)
                .execute(new StringResponseCallback<Result<JsonObject>>(0) {
                    @Override
                    public void onSuccess(Response<Result<JsonObject>> response) {
                        outcome.set(response);
                    }

                    @Override
                    public void onError(Response<Result<JsonObject>> response) {
                        super.onError(response);
                        outcome.set(response);
                    }
                });
        return await(outcome);
    }

    @Test
    public void registerThenLoginGivesATokenAndAWrongPasswordTheServersError() throws Exception {
        JsonObject registered = register("ana@example.com", "secret1");
        assertFalse(registered.get("token").getAsString().isEmpty());

        Response<Result<JsonObject>> signedIn = login("ana@example.com", "secret1");
        assertNull(signedIn.exception);
        JsonObject user = signedIn.body.data.getAsJsonObject("user");
        assertFalse(signedIn.body.data.get("token").getAsString().isEmpty());
        assertEquals(registered.getAsJsonObject("user").get("uid"), user.get("uid"));
        assertFalse("ACTIVE".equals(user.get("club_license").getAsString()));

        Response<Result<JsonObject>> refused = login("ana@example.com", "wrong-one");
        assertEquals("Incorrect email or password", refused.exception.getMessage());
        assertEquals(400, refused.body.getCode());
        assertNull(refused.body.data);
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
                        super.onError(response);
                        refused.set(response);
                    }
                });
        assertEquals("User does not exist", await(refused).exception.getMessage());
        assertNull(refused.get().body);
    }

    @Test
    public void aPresetSavedIsWhatTheListReturnsUntilDeleted() throws Exception {
        register("ben@example.com", "secret2");
        login("ben@example.com", "secret2");

        AtomicReference<Response<Result>> saved = new AtomicReference<>();
        new PostRequest<Result>(ApiUrls.customGameUrl)
                .params("custom_game", new JSONObject().put("game_id", 44).put("preset_title", "Fast hands").toString())
                .params("file_key", "")
                .execute(new StringResponseCallback<Result>() {
                    @Override
                    public void onSuccess(Response<Result> response) {
                        saved.set(response);
                    }
                });
        assertEquals(200, await(saved).body.getCode());

        JsonArray presets = listPresets(44);
        assertEquals(1, presets.size());
        assertEquals("Fast hands", presets.get(0).getAsJsonObject().get("preset_title").getAsString());
        assertEquals(0, listPresets(45).size());

        AtomicReference<Response<String>> deleted = new AtomicReference<>();
        new DeleteRequest<String>(ApiUrls.PRESET_URL).params("id", presets.get(0).getAsJsonObject().get("id").getAsLong())
                .execute(new RequestCallback() {
                    @Override
                    public void onResponse(Response<String> response) {
                        deleted.set(response);
                    }
                });
        await(deleted);
        assertEquals(0, listPresets(44).size());
    }

    private static JsonArray listPresets(int gameId) throws Exception {
        AtomicReference<Response<String>> listed = new AtomicReference<>();
        new GetRequest<String>(ApiUrls.PRESET_URL).params("game_id", gameId).execute(new RequestCallback() {
            @Override
            public void onResponse(Response<String> response) {
                listed.set(response);
            }
        });
        return JsonParser.parseString(await(listed).body).getAsJsonObject().getAsJsonArray("data");
    }

    @Test
    public void aFileUploadedWithItsTokenIsStoredWhereLocationSays() throws Exception {
        register("cy@example.com", "secret3");
        login("cy@example.com", "secret3");
        File log = File.createTempFile("rox---1700000000000", ".zip");
        Files.write(log.toPath(), "pod log".getBytes(StandardCharsets.UTF_8));

        AtomicReference<Response<Result<FilesUploadToken>>> tokenReply = new AtomicReference<>();
        new GetRequest<Result<FilesUploadToken>>(ApiUrls.FILES_UPLOAD_TOKEN_URL)
                .params("file_path", log.getPath()).params("file_use", "app_log")
                .execute(new StringResponseCallback<Result<FilesUploadToken>>(0) {
                    @Override
                    public void onSuccess(Response<Result<FilesUploadToken>> response) {
                        tokenReply.set(response);
                    }
                });
        FilesUploadToken token = await(tokenReply).body.data;
        FilesUploadToken.TokenBean.FieldsBean fields = token.token.fields;

        AtomicReference<Response<String>> uploaded = new AtomicReference<>();
        new PostRequest<String>(token.token.url).params("key", fields.key).params("policy", fields.policy)
                .params("x-amz-signature", fields.xamzsignature).params("file", new File(token.file_path))
                .execute(new StringResponseCallback<String>(0) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        uploaded.set(response);
                    }
                });
        String location = await(uploaded).rawResponse.header("Location");
        assertTrue(location, location.endsWith(fields.key));

        AtomicReference<Response<String>> fetched = new AtomicReference<>();
        new GetRequest<String>(location).execute(new StringResponseCallback<String>(0) {
            @Override
            public void onSuccess(Response<String> response) {
                fetched.set(response);
            }
        });
        assertEquals("pod log", await(fetched).body);
    }

    @Test
    public void aCrashReportIsStoredByTheBackend() throws Exception {
        EasyConfig.with(new OkHttpClient()).setServer(new RequestServer())
                .setHandler(new RequestHandler(RuntimeEnvironment.getApplication())).into();
        DingtalkNotification notification = new DingtalkNotification();
        notification.msgtype = "text";
        notification.text = new DingtalkNotification.Text();
        notification.text.content = "ROX Pro crash\n\nNullPointerException";
        AtomicReference<String> sent = new AtomicReference<>();
        notification.send(new HttpCallBack<String>() {
            @Override
            public void onHttpSuccess(String result) {
                sent.set(result);
            }
        });
        await(sent);
        JsonObject stored = backend.store.records("robot/send").get(0);
        assertEquals("ROX Pro crash\n\nNullPointerException", stored.getAsJsonObject("text").get("content").getAsString());
    }

    /** Collects the event a 401 posts. */
    public static final class SignedOutWatcher {
        final AtomicReference<LoginInElsewhereEvent> event = new AtomicReference<>();

        @Subscribe
        public void onSignedOut(LoginInElsewhereEvent e) {
            event.set(e);
        }
    }

    @Test
    public void aRequestWithAnInvalidTokenPostsTheSignedOutEvent() throws Exception {
        register("dee@example.com", "secret4");
        login("dee@example.com", "secret4");
        AtomicReference<Response<Result>> loggedOut = new AtomicReference<>();
        new GetRequest<Result>(ApiUrls.logoutUrl).execute(new StringResponseCallback<Result>(0) {
            @Override
            public void onSuccess(Response<Result> response) {
                loggedOut.set(response);
            }
        });
        await(loggedOut);

        SignedOutWatcher watcher = new SignedOutWatcher();
        EventBus.getDefault().register(watcher);
        new GetRequest<Result>(ApiUrls.athleteUrl).execute(new StringResponseCallback<Result>(0) {
        });
        try {
            assertEquals("Please sign in again", await(watcher.event).getMessage());
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
    }
}
