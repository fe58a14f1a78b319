package com.obdadex.roxs2.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.obdadex.roxs2.base.App;
import cache.GameCache;
import com.obdadex.roxs2.fragment.tab.create.ProgramsFragment;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.game.Game;

import org.litepal.LitePal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

import pods.ConnectedPods;
import pods.Hub;

/**
 * Test helper: the backend stand-in running, the user signed in on the app's login screen, one hub
 * with its sub pods (three unless given) in the pods stand-in, found and connected by the app's own
 * search, and a program picked as ProgramsFragment picks it. Screens are then opened and followed
 * as the app starts them.
 */
public final class GameRun {
    private static BackendServer last;
    public final BackendServer backend;
    public final Hub hub;
    public Activity screen;

    public GameRun(int gameId) throws Exception {
        this(gameId, 3);
    }

    /** The run with this many sub pods on the hub (its pods 1 to subs). */
    public GameRun(int gameId, int subs) throws Exception {
        // ApiUrls reads the base URL once per JVM: an earlier test's port is taken up again
        if (last != null) {
            last.stop(); // a failed run may have left its server up
        }
        backend = BackendServer.startForApp();
        last = backend;
        String code = backend.store.newCaptcha("test", 4);
        backend.store.verifyCaptcha("test", code);
        JsonObject account = new JsonObject();
        account.addProperty("nickname", "coach");
        account.addProperty("email", "coach@example.com");
        account.addProperty("password", "secret1");
        account.addProperty("code", code);
        account.add("interest", new JsonArray());
        account.add("goals", new JsonArray());
        backend.store.register("test", account);
        com.obdadex.roxs2.activity.SignedInApp.signIn("coach@example.com", "secret1");
        LitePal.deleteAll(GameEvent.class); // the database outlives a test in this JVM
        hub = ConnectedPods.connect(1, subs)[0];
        App app = (App) RuntimeEnvironment.getApplication();
        seen = new int[subs + 1];
        idle(200);
        new ProgramsFragment();
        for (Object entry : GameCache.proGames) {
            Game game = (Game) entry;
            if (game.getId() == gameId) {
                app.setGame(game, true);
            }
        }
    }

    public void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        screen = controller.get();
        return screen;
    }

    public Activity open(Class<? extends Activity> type) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen the current one started; null when it started none. */
    public Activity follow() throws Exception {
        idle(100);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    public void click(String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View view = screen.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + screen.getClass().getSimpleName());
        }
        view.performClick();
    }

    private final int[] seen;

    /**
     * The common path of a program: "all ROX" on the grouping screen, the setup screen with its
     * defaults changed by {@code setup}, "next", the place-pods screen and its start; returns on
     * the game screen.
     */
    public Activity startGame(java.util.function.Consumer<Object> setup) throws Exception {
        return startGame("btnStartRound", setup);
    }

    /** The common path, for a place-pods screen whose start button has the given id. */
    public Activity startGame(String startButton, java.util.function.Consumer<Object> setup) throws Exception {
        open(com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity.class);
        click("rlAllRox");
        follow();
        click("btn_next_page");
        setup.accept(com.obdadex.roxs2.base.App.instance.game.getGameModel());
        follow();
        mark();
        click(startButton);
        return follow();
    }

    /**
     * Plays a program with a time goal: two rounds of {@code seconds} each, one second of rest,
     * every pod lit as a target tapped 150 ms later. Returns the screen the game opened at its end.
     */
    public Activity playTimedRounds(int gameId, int seconds) throws Exception {
        startGame(model -> {
            try {
                model.getClass().getField("rounds_set").setInt(model, 2);
                model.getClass().getField("rest_time").setInt(model, 1);
                model.getClass().getField("mins").setInt(model, seconds);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        tapLitPods("80", 150, 20000, 100);
        Activity end = follow();
        idle(100);
        return end;
    }

    /** Runs the main looper until the condition holds (HTTP answers come on real threads), at most PATIENCE_MS. */
    public boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + com.obdadex.roxs2.activity.SignedInApp.PATIENCE_MS; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** The usage reports the backend stand-in received. */
    public int usageReports() throws InterruptedException {
        until(() -> !backend.store.records("users-used").isEmpty());
        return backend.store.records("users-used").size();
    }

    /** The usage report of this program the backend took. */
    public JsonObject used(int gameId) throws InterruptedException {
        usageReports();
        for (JsonObject record : backend.store.records("users-used")) {
            JsonObject used = record.getAsJsonArray("data").get(0).getAsJsonObject();
            if (used.get("game_id").getAsInt() == gameId) {
                return used;
            }
        }
        throw new AssertionError("no usage report for game " + gameId);
    }

    public static long events(int type) {
        return LitePal.where("event_type = ?", String.valueOf(type)).count(GameEvent.class);
    }

    /** The GameEvent rows of one type the app saved, in order. */
    public static List<GameEvent> eventRows(int type) {
        return LitePal.where("event_type = ?", String.valueOf(type)).find(GameEvent.class);
    }

    /** Marks what the pods received so far; tapLitPods answers only packets that come later. */
    public void mark() {
        seen[0] = hub.received.size();
        for (int i = 1; i < seen.length; i++) {
            seen[i] = hub.sub(i).received.size();
        }
    }

    /**
     * Plays as the athlete: each time a pod gets a packet of the given kind (80: lit as a target
     * with sound; 0a: armed for a tap) it is tapped after the given reaction time, until the game screen opens the next screen or
     * the time runs out. Returns the number of taps given.
     */
    public int tapLitPods(String kind, long reactionMs, long maxMs, int maxTaps) throws Exception {
        int taps = 0;
        for (long t = 0; t < maxMs && taps < maxTaps; t += 50) {
            for (int i = 0; i < seen.length; i++) {
                if (litSinceLastLook(i, kind)) {
                    tap(i, reactionMs); // the tap arrives now, not after the next pod's wait
                    taps++;
                }
            }
            idle(50);
            if (Shadows.shadowOf(screen).peekNextStartedActivity() != null) {
                break;
            }
        }
        return taps;
    }

    /** Waits until a pod gets a packet of the given kind (read as tapLitPods reads them): its index (0: the hub), or -1. */
    public int nextLit(String kind, long maxMs) {
        for (long t = 0; t < maxMs; t += 50) {
            for (int i = 0; i < seen.length; i++) {
                if (litSinceLastLook(i, kind)) {
                    return i;
                }
            }
            idle(50);
        }
        return -1;
    }

    /** Whether pod i got a packet of the given kind since the last look (or mark()), and marks what it got. */
    private boolean litSinceLastLook(int i, String kind) {
        // the hub is a pod too (index 0): its writes are all in hub.received, its own end with 00 and the kind
        List<String> got = i == 0 ? hub.received : hub.sub(i).received;
        boolean lit = false;
        for (int n = seen[i]; n < got.size(); n++) {
            lit |= got.get(n).endsWith(i == 0 ? "00" + kind : kind);
        }
        seen[i] = got.size();
        return lit;
    }

    /** The athlete taps pod i (0: the hub) after the given reaction time. */
    public void tap(int i, long reactionMs) throws InterruptedException {
        react(reactionMs);
        if (i == 0) {
            hub.podEvent(2);
        } else {
            hub.sub(i).tap();
        }
        idle(10);
    }

    /** The view's centre in its window, where a finger presses it. */
    private static float[] centreInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger on the view's centre: down and up on its window, as a touch reaches it. */
    public void touch(View view) {
        float[] centre = centreInWindow(view);
        float x = centre[0], y = centre[1];
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /**
     * A finger drawn from the view's centre by dy (up when negative) in ten steps on its window; it
     * rests before it lifts, so nothing flings (Robolectric draws no frames to end a fling).
     */
    public void drag(View view, float dy) {
        float[] centre = centreInWindow(view);
        float x = centre[0], y = centre[1];
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(20);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        idle(300);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 500, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(100);
    }

    /** Runs the main looper in 50 ms steps until the game state holds, at most the given looper time. */
    public boolean within(long ms, java.util.function.BooleanSupplier condition) {
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t >= ms) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** Runs the looper until the screen starts the next one (at most the given seconds), then opens it. */
    public Activity waitNext(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && Shadows.shadowOf(screen).peekNextStartedActivity() == null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        return follow();
    }

    /** The app times reactions with the wall clock, so the athlete's reaction passes on both clocks. */
    private void react(long ms) throws InterruptedException {
        Thread.sleep(ms);
        idle(ms);
    }

    /** The screens this run opened: stop() closes them, so that a next test in this JVM meets none of them. */
    private final List<org.robolectric.android.controller.ActivityController<? extends Activity>> opened = new java.util.ArrayList<>();

    public void stop() {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself
            }
            if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(controller.get())) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(controller.get());
            }
        }
        backend.stop();
    }
}
