package com.obdadex.roxs2.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ble.HostRoxsHelper;
import app.ble.SubRoxsManager;

import app.api.ApiUrls;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.inuker.bluetooth.library.BleConnectOptions;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.tab.create.ProgramsFragment;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.game.Game;
import cache.GameCache;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

import pods.Hub;
import pods.PodAir;

/**
 * Runs a program as a user reaches it: one hub with its sub pods in the pods stand-in, connected
 * through the app's BLE client with the app's notify listeners, the hub list the search would
 * build, the program's card picked, then each screen the app opens in turn.
 */
public final class GameRig {
    /** One backend for the JVM: the app's URLs are read once, when ApiUrls loads. */
    private static BackendServer shared;
    public final BackendServer backend;
    public final Hub hub;
    public Activity screen;

    public GameRig(int gameId, int subs) throws Exception {
        if (shared == null) {
            // an earlier test class may have loaded ApiUrls already: serve on the port it names
            shared = BackendServer.startForApp();
            register(shared);
        }
        backend = shared;
        signIn();
        PodAir.reset();
        hub = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
        HostRoxs host = new HostRoxs(hub.mac, "11");
        for (int i = 1; i <= subs; i++) {
            host.addSubRoxs(new SubRoxs(hub.mac, hub.addSub(String.format("C0:FF:EE:00:01:%02X", i)).mac, "11", i));
        }
        SubRoxsManager.getInstance().listenToMacs(Collections.singleton(hub.mac));
        HostRoxsHelper.getManager().connect(hub.mac, new BleConnectOptions(), (code, data) -> { });
        App.initState = 0; // as SplashActivity sets it on a start from the launcher
        App.instance.hostRoxsList.clear();
        App.instance.hostRoxsList.add(host);
        new ProgramsFragment();
        for (Object o : GameCache.proGames) {
            Game game = (Game) o;
            if (game.getId() == gameId) {
                App.instance.setGame(game, true);
            }
        }
        LitePal.deleteAll(GameEvent.class);
        idle(100);
        open(new Intent(App.instance, ChooseGroupNewActivity.class));
    }

    /** A registered account, signed in through the app's HTTP client (its cookie jar keeps the token). */
    private static void register(BackendServer backend) {
        String code = backend.store.newCaptcha("rig", 4);
        backend.store.verifyCaptcha("rig", code);
        JsonObject body = new JsonObject();
        body.addProperty("nickname", "coach");
        body.addProperty("email", "coach@example.com");
        body.addProperty("password", "secret1");
        body.addProperty("code", code);
        backend.store.register("rig", body);
    }

    private void signIn() throws Exception {
        RequestBody form = new FormBody.Builder().add("email", "coach@example.com").add("password", "secret1").build();
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(ApiUrls.loginUrl).post(form).build()).execute().close();
    }

    public void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screen = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for the given time and follows the screen the app opened last. */
    public Activity idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (screen != null) {
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(App.instance).getNextStartedActivity();
            }
            if (next != null) {
                open(next);
            }
        }
        return screen;
    }

    public void click(String idName) {
        try {
            click(R.id.class.getField(idName).getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no id " + idName, e);
        }
    }

    public void click(int id) {
        View view = screen.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + screen.getClass().getSimpleName());
        }
        view.performClick();
        idle(50);
    }

    /** The GameEvent rows of one type the app saved, in order. */
    public List<GameEvent> events(int type) {
        return LitePal.where("event_type = ?", String.valueOf(type)).find(GameEvent.class);
    }

    /** Runs the main looper second by second, as the game's timers tick. */
    public void seconds(int n) {
        for (int i = 0; i < n; i++) {
            idle(1000);
        }
    }

    /** The usage report of this program the backend took (the app posts it in the background). */
    public JsonObject used(int gameId) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JsonObject record : backend.store.records("users-used")) {
                JsonObject used = record.getAsJsonArray("data").get(0).getAsJsonObject();
                if (used.get("game_id").getAsInt() == gameId) {
                    return used;
                }
            }
            Thread.sleep(20);
            idle(0);
        }
        throw new AssertionError("no usage report for game " + gameId);
    }
}
