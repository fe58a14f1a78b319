package com.obdadex.roxs2.fragment.tab.more;

import static com.obdadex.roxs2.fragment.user.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;


import app.bitmap.BitmapUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.LoginActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.WelcomeActivity;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.user.AccountJobsTest;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.StartApp;

/** The profile jobs of the More tab, run in the main screen of a signed-in user against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AccountJobsTest.backend = serveApp();
    }

    @AfterClass
    public static void stopBackend() {
        AccountJobsTest.backend.stop();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsInNext() throws Exception {
        MainActivity main = openProfile("change@example.com", "secret1");
        click(main, R.id.tv_change_pwd);
        type(main, R.id.et_pwd_old, "secret1");
        type(main, R.id.et_pwd_new, "secret2");
        type(main, R.id.et_pwd_confirm, "secret2");
        click(main, R.id.btn_next);
        assertStarted(main, LoginActivity.class);
        assertEquals(null, login("change@example.com", "secret1"));
        assertEquals(WelcomeActivity.class.getName(), login("change@example.com", "secret2"));
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        MainActivity main = openProfile("gone@example.com", "secret1");
        click(main, R.id.tv_delete_account);
        type(main, R.id.et_email, "gone@example.com");
        type(main, R.id.et_pwd, "secret1");
        click(main, R.id.btn_delete_account);
        ((PromptDialog) top(main)).getView().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> top(main) instanceof PromptDialog);
        ((PromptDialog) top(main)).getView().findViewById(R.id.btn_negative).performClick();
        idle();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, login("gone@example.com", "secret1"));
    }

    @Test
    public void profileEditAndNewAthleteAreWhatTheBackendReturns() throws Exception {
        MainActivity main = openProfile("edit@example.com", "secret1");
        click(main, R.id.img_edit);
        type(main, R.id.et_name, "Renamed");
        click(main, R.id.tv_save);
        waitFor(() -> "Renamed".equals(backend.store.personal(signedIn()).get("nickname").getAsString()));

        click(main, R.id.img_add_athlete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.egt_name)).setText("Kid");
        ((TextView) dialog.findViewById(R.id.egt_email)).setText("kid@example.com");
        BitmapUtils.lastClickTime = 0L;
        dialog.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> !backend.store.athletes(signedIn()).isEmpty());
        assertEquals("Kid", backend.store.athletes(signedIn()).get(0).get("athlete").getAsString());
        assertEquals("kid@example.com", backend.store.athletes(signedIn()).get(0).get("email").getAsString());
    }

    /** Signs in through the app's login screen; the screen it opens, or null when it stays. */
    static String login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // the page itself, under any prompt the old session's screens left on top
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        BitmapUtils.lastClickTime = 0L;
        login.findViewById(R.id.btn_sign_in).performClick();
        for (int i = 0; i < 150 && !login.isFinishing(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Intent next;
        do {
            next = Shadows.shadowOf(login).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // a system permission request
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The profile page, opened from the More tab's profile row of a signed-in user. */
    static MainActivity openProfile(String email, String password) throws Exception {
        MainActivity main = signIn(email, password);
        MoreFragment more = main.findFragment(MainFragment.class).findChildFragment(MoreFragment.class);
        MoreFragment.onItemClick(more, null);
        waitFor(() -> top(main) instanceof ProfileFragment);
        return main;
    }

    /** Signs in through the login screen and follows the welcome screen to the main screen. */
    static MainActivity signIn(String email, String password) throws Exception {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        holdAccount(email, password);
        LoginActivity login = openLogin();
        type(login, R.id.et_email, email);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_sign_in);
        assertStarted(login, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
