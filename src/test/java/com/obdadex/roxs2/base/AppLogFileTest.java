package com.obdadex.roxs2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.util3.AppPaths;

import com.obdadex.roxs2.activity.dev.PagePathActivity;
import com.obdadex.roxs2.eventtrack.EventTrackPrivate;
import com.obdadex.roxs2.model.event.OnAppToForeground;
import com.obdadex.roxs2.view.CustomNavigatorBar;

import logging.LoggerProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * App.onCreate's logger set-up: a line that a pod logger (LoggerProvider, as the BLE layer uses it) logs lands in
 * the log directory, in the pattern App gives the file printer. App's lifecycle housekeeping (foreground events, the
 * exit after 15 minutes in the background, closing all after the last screen) and the event trackers it registers
 * (the page shown, and a tap found by the overlay on the screen).
 * Time runs on Robolectric's clock; System.exit is refused while the app asks for it, so the asks are counted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogFileTest {

    @Before
    public void pastTheSplash() {
        com.obdadex.roxs2.activity.SignedInApp.signedIn();
        ActivityStack.activities.clear(); // static: the screens of an earlier test in this JVM, and the one the sign-in left
    }

    @Test
    public void loggedLineLandsInTheLogFileAsDateLevelTagMessage() throws Exception {
        LoggerProvider.getLogger("read_battery").log(4, "probe line 42");
        StringBuilder all = new StringBuilder();
        File[] files = new File(AppPaths.getLogDir()).listFiles();
        assertTrue("no log file written", files != null && files.length > 0);
        for (File file : files) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        String text = all.toString();
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\|I\\|read_battery\\|.*probe line 42.*"));
        assertEquals("the line is written once", text.indexOf("probe line 42"), text.lastIndexOf("probe line 42"));
    }

    /** Counts App's foreground events. */
    public static final class ForegroundEvents {
        int count;

        @Subscribe
        public void onForeground(OnAppToForeground event) {
            count++;
        }
    }

    @Test
    public void fifteenMinutesInTheBackgroundFinishesTheScreensAndExitsUnlessTheAppComesBack() {
        ForegroundEvents events = new ForegroundEvents();
        EventBus.getDefault().register(events);
        ActivityController<PagePathActivity> screen = Robolectric.buildActivity(PagePathActivity.class).setup();
        assertEquals(1, events.count);
        screen.pause().stop(); // home: the app goes to the background
        assertTrue(exitsDuring(() -> ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES)).isEmpty());
        screen.restart().resume(); // back within 15 minutes: the exit is called off
        assertEquals(2, events.count);
        screen.pause().stop();
        assertTrue(exitsDuring(() -> ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES)).isEmpty());
        assertFalse(screen.get().isFinishing());

        List<Integer> exits = exitsDuring(() -> ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES));
        assertEquals(0, (int) exits.get(0));
        assertTrue(screen.get().isFinishing());
        assertTrue(ActivityStack.activities.isEmpty());
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void closingTheLastScreenExits200MsLaterButClosingAnEarlierOneDoesNot() {
        ActivityController<PagePathActivity> first = Robolectric.buildActivity(PagePathActivity.class).setup();
        ActivityController<PagePathActivity> last = Robolectric.buildActivity(PagePathActivity.class).setup();

        first.pause().stop().destroy();
        assertTrue(exitsDuring(() -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)).isEmpty());
        last.pause().stop().destroy();
        assertTrue(exitsDuring(() -> ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS)).isEmpty());
        assertEquals(List.of(0), exitsDuring(() -> ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)));
    }

    @Test
    public void eachScreenShownAndEachTapOnItAreTrackedAndTheTapStillWorks() {
        EventTrackPrivate.list.clear(); // static: an earlier test's screens
        PagePathActivity screen = Robolectric.buildActivity(PagePathActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View back = ((CustomNavigatorBar) screen.findViewById(com.obdadex.roxs2.R.id.nav_bar)).getLeftImageView();
        int[] at = new int[2];
        back.getLocationOnScreen(at);
        float x = at[0] + back.getWidth() / 2f;
        float y = at[1] + back.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = screen.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        assertTrue("the tap reaches the back button under the overlay", screen.isFinishing());
        assertEquals(List.of("page:PagePathActivity", "click:left_image"), EventTrackPrivate.list);
    }

    /** Runs the step with System.exit refused and returns the statuses asked for (the app's exit stops the step). */
    private static List<Integer> exitsDuring(Runnable step) {
        List<Integer> statuses = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
        } catch (RuntimeException refused) {
            if (statuses.isEmpty()) {
                throw refused;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return statuses;
    }
}
