package com.obdadex.roxs2.fragment.user;

import com.obdadex.roxs2.view.dialog.LoadingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiUrls;
import app.bitmap.BitmapUtils;
import backend.BackendServer;

import com.google.gson.JsonArray;
import com.lzy.okgo.OkGo;
import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.LoginActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.WelcomeActivity;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.dialog.CaptchaDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.SentEmailDialog;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The account jobs a user starts from the login screen (reached through the splash), run against
 * the backend stand-in: register with its steps and the image captcha, sign in, forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    public static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = serveApp();
    }

    /**
     * Starts the backend stand-in where the app looks for it: ApiUrls reads the base URL once per
     * test sandbox, so after an earlier test class it keeps that class's port.
     */
    public static BackendServer serveApp() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("roxs.base.url", server.baseUrl());
        if (!ApiUrls.baseUrl.equals(server.baseUrl())) {
            server.stop();
            server = BackendServer.start(java.net.URI.create(ApiUrls.baseUrl).getPort());
        }
        return server;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void newAccountRegistersAndThenLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_create_account);
        type(login, R.id.et_email, "new@example.com");
        type(login, R.id.et_pwd, "secret1");
        type(login, R.id.et_pwd_confirm, "secret1");
        click(login, R.id.btn_next);
        type(login, R.id.et_name, "New User");
        // the country wheel: Cancel leaves the field empty, Confirm takes the row turned to
        click(login, R.id.tv_choose_country);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) view(login, R.id.tv_choose_country)).getText().toString());
        click(login, R.id.tv_choose_country);
        WheelPickerDialog wheel = (WheelPickerDialog) ShadowDialog.getLatestDialog();
        wheel.wheelView.setCurrentItem(wheel.wheelView.getCurrentItem() + 1);
        wheel.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Albania", ((TextView) view(login, R.id.tv_choose_country)).getText().toString());
        type(login, R.id.tv_choose_birthdate, "1990");
        click(login, R.id.btn_confirm);
        ViewGroup tags = (ViewGroup) view(login, R.id.flow_tags);
        assertEquals(View.GONE, tags.getChildAt(0).findViewById(R.id.inputTv).getVisibility()); // the role page's free text is for "other" alone
        tags.getChildAt(0).performClick();
        click(login, R.id.btn_next);
        tags.getChildAt(0).performClick();
        click(login, R.id.btn_next);
        if (top(login) instanceof PersonalTagsFragment) {
            tags.getChildAt(0).performClick();
            click(login, R.id.btn_next);
        }
        passCaptcha(login);
        assertStarted(login, WelcomeActivity.class);
        assertEquals("New User", backend.store.personal(signedIn()).get("nickname").getAsString());
        assertEquals("Albania", backend.store.personal(signedIn()).get("country").getAsString());

        ACache.getInstance().manager.getFile("token").delete();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.et_email, "new@example.com");
        type(again, R.id.et_pwd, "secret1");
        click(again, R.id.btn_sign_in);
        assertStarted(again, WelcomeActivity.class);
        assertEquals("new@example.com", signedIn().email);
    }

    @Test
    public void forgottenPasswordIsResetThroughTheCaptcha() {
        holdAccount("forgot@example.com", "oldpass1");
        LoginActivity login = openLogin();
        type(login, R.id.et_email, "forgot@example.com");
        click(login, R.id.tv_forgot_password);
        assertEquals("forgot@example.com", ((TextView) view(login, R.id.et_email)).getText().toString());
        assertEquals(View.GONE, view(login, R.id.et_verification_code).getVisibility()); // the code fields show once a code is sent
        click(login, R.id.tv_send_reset_code);
        passCaptcha(login);
        waitFor(() -> top(login) instanceof SentEmailDialog);
        // the sent-mail note closes by itself after five seconds
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> top(login) instanceof ForgotPwdFragment);
        assertEquals(View.VISIBLE, view(login, R.id.et_verification_code).getVisibility());
        List<JsonObject> mails = backend.store.records("mail");
        type(login, R.id.et_verification_code, mails.get(mails.size() - 1).get("code").getAsString());
        type(login, R.id.et_new_pwd, "newpass1");
        click(login, R.id.btn_confirm);
        waitFor(() -> top(login) instanceof LoginFragment);
        assertEquals("forgot@example.com", backend.store.login("forgot@example.com", "newpass1").email);
    }

    @Test
    public void emptyOrMalformedEmailShowsTheCodesMessage() {
        LoginActivity login = openLogin();
        type(login, R.id.et_email, "not-an-email");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_sign_in);
        assertEquals(login.getString(R.string.email_informat_is_wrong), topMessage(login));

        click(login, R.id.tv_forgot_password);
        type(login, R.id.et_email, "");
        click(login, R.id.tv_send_reset_code);
        assertEquals(login.getString(R.string.please_input_your_email), topMessage(login));
        type(login, R.id.et_email, "a@b");
        click(login, R.id.tv_send_reset_code);
        assertEquals(login.getString(R.string.input_correct_email), topMessage(login));
        login.onBackPressed();

        click(login, R.id.btn_create_account);
        click(login, R.id.btn_next);
        assertEquals(login.getString(R.string.please_input_your_email), topMessage(login));
        type(login, R.id.et_email, "user@@example");
        click(login, R.id.btn_next);
        PromptDialog prompt = (PromptDialog) top(login);
        assertEquals(login.getString(R.string.email_informat_is_wrong),
                ((TextView) prompt.getView().findViewById(R.id.tv_msg)).getText().toString());
    }

    // ---- helpers ----

    /** The login screen as the app reaches it on a first start: the splash, then the guide. */
    public static LoginActivity openLogin() {
        // calls an earlier test left open would hold OkHttp's per-host slots for this host
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        return com.obdadex.roxs2.activity.SignedInApp.openLogin();
    }

    /** An account in the backend, registered as the sign-up screens do (captcha first). */
    public static void holdAccount(String email, String password) {
        String code = backend.store.newCaptcha("test", 4);
        backend.store.verifyCaptcha("test", code);
        JsonObject body = new JsonObject();
        body.addProperty("nickname", "Holder");
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("country", "Canada");
        body.addProperty("birth", "1990");
        body.addProperty("role", "athlete");
        body.add("interest", new JsonArray());
        body.add("goals", new JsonArray());
        body.addProperty("code", code);
        backend.store.register("test", body);
    }

    /** The backend's user for the token the app holds. */
    public static backend.Store.User signedIn() {
        backend.Store.User user = backend.store.userByToken(ACache.get().getAsString("token"));
        assertNotNull("the app holds no valid token", user);
        return user;
    }

    /** Reads the digits off the captcha images the backend sent (its store knows them) and taps them. */
    public static void passCaptcha(FragmentActivity activity) {
        waitFor(() -> top(activity) instanceof CaptchaDialog);
        waitFor(() -> backend.store.captchaFor("127.0.0.1") != null);
        CaptchaDialog dialog = (CaptchaDialog) top(activity);
        waitFor(() -> ((ImageView) dialog.getDialog().findViewById(R.id.img_masking)).getDrawable() != null);
        for (char digit : backend.store.captchaFor("127.0.0.1").toCharArray()) {
            int button = digit == '0' ? R.id.rox1 : digit == '2' ? R.id.rox2 : R.id.rox3;
            BitmapUtils.lastClickTime = 0L;
            dialog.getDialog().findViewById(button).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    public static void assertStarted(Activity activity, Class<? extends Activity> type) {
        waitFor(() -> activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    public static String topMessage(Activity activity) {
        idle();
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.text_view)).getText().toString();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, for up to SignedInApp.PATIENCE_MS of real time. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page or dialog on top: the last fragment added that is still shown. */
    public static Fragment top(FragmentActivity activity) {
        idle();
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f.getView() != null && (f instanceof DialogFragment || !f.isHidden())) {
                return f;
            }
        }
        return null;
    }

    public static View view(FragmentActivity activity, int id) {
        // the loading dialog of a request stays on top until its answer has been handled
        waitFor(() -> !(top(activity) instanceof LoadingDialog));
        View v = top(activity).getView().findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id) + " in " + top(activity), v);
        return v;
    }

    public static void type(FragmentActivity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static void click(FragmentActivity activity, int id) {
        // a user's next tap comes after the app's one-second double-tap guard
        BitmapUtils.lastClickTime = 0L;
        view(activity, id).performClick();
        idle();
    }
}
