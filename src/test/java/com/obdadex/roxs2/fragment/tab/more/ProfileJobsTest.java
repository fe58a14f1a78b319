/*
 * Drives the More tab's profile jobs end to end on a Robolectric main screen. Each test signs an
 * account in and opens the page it exercises. It then clicks and types through the app's own views
 * and checks the result both on screen and in the backend's store. The server is started once for
 * the class and kept in AccountJobsTest's static field, which the statically imported helpers also
 * read. Photo flows go through pickAndCropRedPhoto, which answers the picker and then the crop
 * screen in the order the app starts them, and assertCroppedRedSquare, which checks what was
 * uploaded.
 */
package com.obdadex.roxs2.fragment.tab.more;

import static com.obdadex.roxs2.fragment.user.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapUtils;
import app.prefs.PrefsHolder;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.LoginActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.SplashActivity;
import com.obdadex.roxs2.activity.WelcomeActivity;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.user.AccountJobsTest;
import com.obdadex.roxs2.fragment.user.ActivityDashboardFragment;
import com.obdadex.roxs2.fragment.user.DeleteAccountFragment;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.dialog.EditProfileDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.yalantis.ucrop.UCropActivity;

import io.intercom.android.sdk.Intercom;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;


/** The profile jobs of the More tab (and the header's activity page), run in the main screen of a signed-in user against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Assigned through AccountJobsTest because the unqualified backend used throughout this
        // class is that class's static field, brought in by the static import, so its helpers see
        // the same server.
        AccountJobsTest.backend = serveApp();
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the single server started in startBackend, after the last test of the class.
        AccountJobsTest.backend.stop();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsInNext() throws Exception {
        // openProfile signs in, creating the account first when the store lacks it, and returns
        // with the profile page on top.
        MainActivity main = openProfile("change@example.com", "secret1");
        click(main, R.id.tv_change_pwd);
        type(main, R.id.et_pwd_old, "secret1");
        type(main, R.id.et_pwd_new, "secret2");
        type(main, R.id.et_pwd_confirm, "secret2");
        // Submitting the change sends the app back to its login screen, which assertStarted checks
        // before both passwords are tried.
        click(main, R.id.btn_next);
        assertStarted(main, LoginActivity.class);
        // login returns null when the login screen stays where it is, so the old password must now
        // be refused; the new one must lead on to the welcome screen.
        assertEquals(null, login("change@example.com", "secret1"));
        assertEquals(WelcomeActivity.class.getName(), login("change@example.com", "secret2"));
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        MainActivity main = openProfile("gone@example.com", "secret1");
        click(main, R.id.tv_delete_account);
        // The password field's hint is read before any typing.
        assertEquals("Enter", ((TextView) view(main, R.id.et_pwd)).getHint().toString());
        type(main, R.id.et_email, "gone@example.com");
        // a wrong password: the server's refusal shows, the page and the account stay
        type(main, R.id.et_pwd, "wrong1");
        // Each delete asks first through a PromptDialog, and its positive button sends the
        // request.
        click(main, R.id.btn_delete_account);
        ((PromptDialog) top(main)).getView().findViewById(R.id.btn_positive).performClick();
        // text_view carries the shown refusal, so its appearance means the server's answer has
        // arrived.
        waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.text_view) != null);
        assertEquals("Incorrect email or password", topMessage(main));
        // The refused attempt must leave the delete page on top and the user still signed in.
        assertTrue(top(main) instanceof DeleteAccountFragment);
        assertEquals("gone@example.com", signedIn().email);
        type(main, R.id.et_pwd, "secret1");
        click(main, R.id.btn_delete_account);
        ((PromptDialog) top(main)).getView().findViewById(R.id.btn_positive).performClick();
        // With the right password another prompt follows; the test closes it with its negative
        // button and then expects the login screen.
        waitFor(() -> top(main) instanceof PromptDialog);
        ((PromptDialog) top(main)).getView().findViewById(R.id.btn_negative).performClick();
        // idle lets the main looper run the queued navigation before the started intent is read.
        idle();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The store must no longer accept the deleted account's credentials.
        assertEquals(null, login("gone@example.com", "secret1"));
    }

    @Test
    public void profileEditAndNewAthleteAreWhatTheBackendReturns() throws Exception {
        MainActivity main = openProfile("edit@example.com", "secret1");
        assertEquals(View.GONE, view(main, R.id.tv_save).getVisibility()); // Cancel and Save show while editing alone
        assertEquals(View.GONE, view(main, R.id.et_name).getVisibility()); // the personal details show once unfolded
        // Unfolds the personal section, then enters edit mode, which makes the name field and Save
        // usable.
        click(main, R.id.tv_personal);
        click(main, R.id.img_edit);
        type(main, R.id.et_name, "Renamed");
        click(main, R.id.tv_save);
        // Waits until the store's personal record holds the new nickname, so the save has reached
        // the server and not only the field.
        waitFor(() -> "Renamed".equals(backend.store.personal(signedIn()).get("nickname").getAsString()));

        click(main, R.id.img_add_athlete);
        // The add-athlete dialog is the latest dialog Robolectric saw open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.egt_name)).setText("Kid");
        ((TextView) dialog.findViewById(R.id.egt_email)).setText("kid@example.com");
        // lastClickTime is a static field shared by the whole app. Zeroing it right before each
        // programmatic click keeps an earlier click's time from bearing on this one.
        BitmapUtils.lastClickTime = 0L;
        dialog.findViewById(R.id.btn_positive).performClick();
        // This account starts with no athletes, so any entry is the one just added.
        waitFor(() -> !backend.store.athletes(signedIn()).isEmpty());
        assertEquals("Kid", backend.store.athletes(signedIn()).get(0).get("athlete").getAsString());
        assertEquals("kid@example.com", backend.store.athletes(signedIn()).get(0).get("email").getAsString());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        MainActivity main = openProfile("avatar@example.com", "secret1");
        // Tapping the avatar starts the photo picker for a result, which pickAndCropRedPhoto
        // answers.
        click(main, R.id.img_avatar);
        pickAndCropRedPhoto(main);

        // The stored avatar becomes a /files/ URL only once the cropped image is uploaded and
        // saved in the profile.
        waitFor(() -> backend.store.personal(signedIn()).get("avatar").getAsString().contains("/files/"));
        String url = backend.store.personal(signedIn()).get("avatar").getAsString();
        // The uploaded file itself must be the 500 px red square.
        assertCroppedRedSquare(url);
        // The same URL must also reach the app's preferences under "avatar".
        waitFor(() -> url.equals(PrefsHolder.get("").prefs.getString("avatar", "")));
        // top(main) is the profile page, whose header holds this image view.
        ImageView avatar = top(main).getView().findViewById(R.id.img_avatar);
        // the header's image view holds the finished load of that url (the placeholder alone never completes)
        waitFor(() -> new DrawableImageViewTarget(avatar).getRequest() != null
                && new DrawableImageViewTarget(avatar).getRequest().isComplete());
    }

    @Test
    public void editedAthleteIsWhatTheBackendReturns() throws Exception {
        // holdAccount creates the account ahead of sign-in so that an athlete can be put straight
        // into the store for it; signIn later finds the account and does not create it again.
        holdAccount("coach@example.com", "secret1");
        // store.login returns the stored user the athlete is attached to.
        backend.store.addAthlete(backend.store.login("coach@example.com", "secret1"), "Kid", "kid@example.com", "2010", "");
        MainActivity main = openProfile("coach@example.com", "secret1");
        click(main, R.id.tv_athletes);
        RecyclerView list = top(main).getView().findViewById(R.id.rv_athletes);
        // The list loads from the backend, so the test waits for its single row.
        waitFor(() -> list.getChildCount() == 1);
        BitmapUtils.lastClickTime = 0L;
        // The row's edit button opens the dialog already filled in with that athlete.
        list.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Kid", ((TextView) dialog.findViewById(R.id.egt_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.egt_email)).setText("kid2@example.com");
        BitmapUtils.lastClickTime = 0L;
        dialog.findViewById(R.id.btn_switch_desktop).performClick(); // the athlete's photo
        pickAndCropRedPhoto(main);
        // Pressing save before the upload sets avatarKey would send the athlete without the new
        // photo, so the test waits for it first.
        waitFor(() -> ((EditProfileDialog) dialog).avatarKey != null); // the uploaded photo's key
        BitmapUtils.lastClickTime = 0L;
        dialog.findViewById(R.id.btn_positive).performClick();

        // The changed email signals that the save reached the store; the name and photo are
        // checked after it.
        waitFor(() -> "kid2@example.com".equals(backend.store.athletes(signedIn()).get(0).get("email").getAsString()));
        assertEquals("Kid", backend.store.athletes(signedIn()).get(0).get("athlete").getAsString());
        assertCroppedRedSquare(backend.store.athletes(signedIn()).get(0).get("avatar").getAsString());
        // The list row must redraw with what the backend returned.
        waitFor(() -> "kid2@example.com".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_email)).getText().toString()));
    }

    @Test
    public void logOutReturnsToTheSplashAndClearsTheSession() throws Exception {
        MainActivity main = openProfile("leave@example.com", "secret1");
        // The session token is kept so the store can be asked afterwards whether it still knows
        // it.
        String token = ACache.get().getAsString("token");
        // Before sign-out, the Intercom client holds a registration for this user.
        assertNotNull(Intercom.client().getRegistration());
        click(main, R.id.tv_sign_out);
        ((PromptDialog) top(main)).getView().findViewById(R.id.btn_positive).performClick();
        // idle runs the sign-out's queued work before the screen's state is read.
        idle();

        assertTrue(main.isFinishing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The local token and the registration must be gone at once, while the server-side session
        // is waited for, since its removal travels over the network.
        assertNull(ACache.get().getAsString("token"));
        assertNull(Intercom.client().getRegistration());
        waitFor(() -> backend.store.userByToken(token) == null);
        // The splash screen is started from the very intent the app sent. Two seconds of looper
        // time let its delayed step run, and with no token left it must route to login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clubStaffOpenTheAthletesPortalWhosePhotoPickerCrops() throws Exception {
        holdAccount("staff@example.com", "secret1");
        // Setting customRole on the stored user before sign-in makes this a club staff account,
        // whose More list starts with the Athletes row.
        backend.store.login("staff@example.com", "secret1").customRole = "club_coach";
        MainActivity main = signIn("staff@example.com", "secret1");
        ((BottomBar) main.findViewById(R.id.bottom_bar)).setCurrentItem(MainFragment.MORE);
        RecyclerView rows = main.findFragment(MainFragment.class).findChildFragment(MoreFragment.class)
                .getView().findViewById(R.id.rv_more);
        // The More rows fill in after the tab shows, so the test waits for any row.
        waitFor(() -> rows.getChildCount() > 0);
        TextView first = (TextView) rows.getChildAt(0);
        assertEquals(main.getString(R.string.more_button_athletes), first.getText().toString());
        BitmapUtils.lastClickTime = 0L;
        first.performClick();
        waitFor(() -> top(main) instanceof AthletesFragment);
        WebView web = top(main).getView().findViewById(R.id.web);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // Robolectric's WebView loads nothing, so the URL is checked by prefix and the page itself
        // is fetched with page().
        assertTrue(url, url.startsWith(backend.baseUrl() + "web/club-staff?"));
        assertTrue(page(url).contains("Signed in as Holder"));

        // the page's file input: the picked photo comes back cropped
        Uri[][] chosen = new Uri[1][];
        // chosen is a one-element array so that the lambda, which can only capture an effectively
        // final variable, can store the URIs handed to the page's file input.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        pickAndCropRedPhoto(main);
        waitFor(() -> chosen[0] != null);
        // The returned URI is a file URI, and its bytes must be the cropped square.
        assertCroppedRedSquare(Files.readAllBytes(new File(chosen[0][0].getPath()).toPath()));
        // a crop left with Cancel answers the page's input with nothing, so the page can ask again
        chosen[0] = new Uri[0];
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        // Same steps as pickAndCropRedPhoto up to the crop screen, which here returns
        // RESULT_CANCELED with no data instead of being finished with Done.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Shadows.shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked())));
        idle();
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Shadows.shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> chosen[0] == null);
    }

    @Test
    public void headerAvatarOpensTheActivityDashboard() throws Exception {
        MainActivity main = signIn("dash@example.com", "secret1");
        BitmapUtils.lastClickTime = 0L;
        // The header avatar is looked up on the activity, not inside a fragment.
        main.findViewById(R.id.img_avatar).performClick();
        waitFor(() -> top(main) instanceof ActivityDashboardFragment);
        String url = Shadows.shadowOf((WebView) top(main).getView().findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "web/activity?"));
        assertTrue(page(url).contains("Signed in as Holder"));
        // img_back must take the dashboard off the top.
        click(main, R.id.img_back);
        waitFor(() -> !(top(main) instanceof ActivityDashboardFragment));
    }

    /** The page the backend serves at url (a WebView here loads nothing). */
    private static String page(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Answers the photo picker the app opened with an 800x600 red photo, then presses Done in the crop screen it opens next. */
    private static void pickAndCropRedPhoto(MainActivity main) throws Exception {
        // The picker is the next intent the activity started for a result, and answering under
        // that intent lets receiveResult route the photo to the code waiting for it.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Shadows.shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked())));
        // idle lets the app handle the photo and start the crop screen, which is read next.
        idle();
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // A real UCropActivity is built from the app's crop intent, so the crop follows the
        // options that intent carries.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Done is found by position: the content root's first child, that view's first child, then
        // its second child. A change to the crop screen's layout moves the button.
        ViewGroup page = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick(); // Done
        // The cropper's own result code and data are handed back under the crop intent, so the app
        // sees exactly what the crop screen set.
        Shadows.shadowOf(main).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(),
                Shadows.shadowOf(cropper).getResultIntent());
    }

    /** An 800x600 photo, all red. */
    private static File picked() throws Exception {
        // The same cache file is rewritten on every call.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            // PNG is lossless, so every pixel of the file stays pure red.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /** The backend's file at url is the picked photo cut square (its centre) and scaled to the 500 px the app asks for. */
    private static void assertCroppedRedSquare(String url) {
        // The store key is the text after "/files/", which is 7 characters long; for a URL ending
        // in /files/ab12 the key is ab12.
        assertCroppedRedSquare(backend.store.file(url.substring(url.indexOf("/files/") + 7)));
    }

    private static void assertCroppedRedSquare(byte[] held) {
        // decodeByteArray returns null for bytes that are not an image, and the getWidth call then
        // fails the test.
        Bitmap image = BitmapFactory.decodeByteArray(held, 0, held.length);
        assertEquals(500, image.getWidth());
        assertEquals(500, image.getHeight());
        // The centre pixel is checked within margins rather than for exact red, so small shifts
        // from re-encoding still pass.
        int pixel = image.getPixel(250, 250);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    /** Signs in through the app's login screen; the screen it opens, or null when it stays (its refusal shows on top). */
    static String login(String email, String password) {
        // A fresh login screen is built on every call, and idle lets its start-up work finish
        // before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // the page itself, under any prompt the old session's screens left on top
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        // Zeroed for the same reason as before every click in these tests.
        BitmapUtils.lastClickTime = 0L;
        login.findViewById(R.id.btn_sign_in).performClick();
        // Polls until the screen is finishing because it moved on, shows a refusal in text_view,
        // or SignedInApp.PATIENCE_MS runs out. Between checks it idles the looper and sleeps 20 ms
        // so that background answers can land.
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; !login.isFinishing()
                && login.findViewById(R.id.text_view) == null && System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test as an assertion.
                throw new AssertionError(e);
            }
        }
        Intent next;
        do {
            // Started intents without a component are skipped, so the first intent with one names
            // the screen the login went to.
            next = Shadows.shadowOf(login).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // a system permission request
        // null when no named screen started, which is how a refused login reads.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The profile page, opened from the More tab's profile row of a signed-in user. */
    static MainActivity openProfile(String email, String password) throws Exception {
        MainActivity main = signIn(email, password);
        // The More tab's fragment is a child of MainFragment.
        MoreFragment more = main.findFragment(MainFragment.class).findChildFragment(MoreFragment.class);
        // Calls the list's item handler statically with a null second argument, which here leads
        // to the profile page being pushed.
        MoreFragment.onItemClick(more, null);
        waitFor(() -> top(main) instanceof ProfileFragment);
        return main;
    }

    /** Signs in through the login screen and follows the welcome screen to the main screen. */
    static MainActivity signIn(String email, String password) throws Exception {
        try {
            backend.store.login(email, password); // held already by the test
        } catch (backend.Store.Failure absent) {
            // store.login throws Store.Failure when no such account exists, and the account is
            // then created.
            holdAccount(email, password);
        }
        LoginActivity login = openLogin();
        type(login, R.id.et_email, email);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_sign_in);
        // A successful login starts the welcome screen.
        assertStarted(login, WelcomeActivity.class);
        // Robolectric does not launch started activities, so the welcome screen is built by hand.
        // Two seconds of looper time then let its timed step start the main screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from that intent, as the app would launch it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
