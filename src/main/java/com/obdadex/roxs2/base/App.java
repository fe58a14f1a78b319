/*
 * Holds process-wide state as a singleton and, only when running in the app's main process, sets
 * up logging, the OkGo and EasyConfig HTTP stacks with persisted cookies, the LitePal database,
 * the WebView image cache and the activity lifecycle callbacks. `lifecycleListener` counts started
 * activities to detect when the app moves between foreground and background. When the last
 * activity stops, it schedules `backgroundTask` on `mainHandler` after 15 minutes. When an
 * activity starts again, every pending message on that handler is dropped. Other code reads and
 * writes the public fields (device lists, athlete maps, current game and exercise) through
 * `App.instance`, which is assigned at the top of `onCreate`. `loadClubAthletes` refreshes the
 * athlete maps asynchronously.
 */
package com.obdadex.roxs2.base;

import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.eventtrack.ActivityCreateLayout;
import com.obdadex.roxs2.eventtrack.ActivityResumeTracker;
import com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.http.model.RequestHandler;
import com.obdadex.roxs2.http.model.RequestServer;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.FwInfo;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.club.ClubAthlete;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.event.OnAppBackToSession;
import com.obdadex.roxs2.model.event.OnAppToForeground;
import com.obdadex.roxs2.model.game.Game;
import com.blankj.utilcode.util.ResourceUtils;
import com.hjq.http.EasyConfig;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.SerializableCookie;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

import okhttp3.Cookie;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.litepal.LitePal;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

import app.log.LogPrinter;
import app.log.LogFilePrinter;
import app.log.FileSizeRollPolicy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.cookie.CookieJarAdapter;
import app.log.CompositePrinter;
import com.bumptech.glide.Glide;
import app.json.JsonConverter;
import com.lzy.okgo.db.CookieDbManager;
import logging.FileLogFormatter;
import logging.ThreadLocalDateFormat;
import logging.LoggerProvider;

import com.lzy.okgo.model.Response;
import app.callback.StringResponseCallback;
import app.api.ApiUrls;
import tracking.ActivityTracker;
import app.log.LogConfig;
import app.log.Logger2;
import app.log.Logger3;
import app.log.PatternFormatter;
import app.log.ConsoleLogPrinter;
import app.log.ConsoleLogger;
import app.util3.AppPaths;

public class App extends Application {
    //启动时间
    public long startTime = System.currentTimeMillis();

    /**
     * Starts at -1 and is not changed in this file. `BaseActivity.onCreate` treats -1 as "not
     * initialised" and sends the user to the home activity instead of building its screen.
     */
    public static int initState=-1;
    /**
     * `startTime` is already stamped when the object is constructed, so it is zero only if other
     * code has reset it. In that case the current time is taken and kept.
     */
    public long getStartTime() {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }


    /**
     * The base context is wrapped before `super` is called, because the Application's resources
     * are bound to whatever context is attached here.
     */
    @Override
    public void attachBaseContext(Context base) {
        // the language picked on the Troubleshooting page
        super.attachBaseContext(DiagnosticsFragment.attachBaseContext(base));
    }

    /**
     * Assigned at the start of `onCreate`, before the main-process check, so it is non-null in
     * every process once `onCreate` has run, and null before that.
     */
    @SuppressLint("StaticFieldLeak")
    public static App instance;

    public boolean newSession;

    public long timestamp;

    /**
     * 15 * 60 * 1000 = 900,000 ms. This is the delay between the last activity stopping and
     * `backgroundTask` running.
     */
    public static final long BACKGROUND_MILLIS = 15 * 60 * 1000;    //15分钟超时

    /**
     * Posted by `onActivityStopped` when `activeCount` reaches 0. It is cancelled when any
     * activity starts again before the delay ends.
     */
    public final AppTimeoutExitTask backgroundTask = new AppTimeoutExitTask();

    /**
     * Each callback logs through an "event" tag builder with console and file output switched on.
     * `onActivityStarted` and `onActivityStopped` also keep `activeCount` in step to detect
     * foreground and background transitions.
     */
    public final ActivityLifecycleCallbacks lifecycleListener = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityCreated: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityStarted: " + activity.getClass().getSimpleName());
            // Only the 0 to 1 transition counts as returning to the foreground. For example: A
            // starts (count 1), B starts before A stops (count 2), then A stops (count 1). Neither
            // background nor foreground is signalled during this switch.
            if(++activeCount == 1) {
                Logger3.info("后台-->前台: " + activity.getClass().getSimpleName());
                EventBus.getDefault().post(new OnAppToForeground());

                //取消所有待执行的消息
                mainHandler.removeCallbacksAndMessages(null);
            }

            //检测是否需要回到某个页面
            if(sessionActive) {
                // Posted on every activity start while `sessionActive` is true, not only when the
                // app returns from the background.
                EventBus.getDefault().post(new OnAppBackToSession(activity.getClass()));
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityResumed: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityPaused: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityStopped: " + activity.getClass().getSimpleName());
            // Reaching 0 means no activity is started. Decrementing from an already-zero count
            // would go negative and never match here.
            if(--activeCount == 0){
                Logger3.info("前台-->后台: " + activity.getClass().getSimpleName());
                mainHandler.postDelayed(backgroundTask, BACKGROUND_MILLIS);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityDestroyed: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
            Logger2.Builder eventLog = Logger3.tag("event");
            eventLog.enabled = true;
            eventLog.consoleEnabled = true;
            eventLog.fileEnabled = true;
            eventLog.log("onActivityPostDestroyed: " + activity.getClass().getSimpleName());

            // `ActivityStack.activities` is filled by `BaseActivity.init` and emptied in
            // `BaseActivity.onDestroy`. Only `BaseActivity` subclasses that passed the `initState`
            // check are counted.
            int activityCount = ActivityStack.activities.size();
            Logger3.debug("onActivityPostDestroyed#: " + activityCount + " " + activity.getClass().getSimpleName());

            if(activityCount == 0) {
                // When the last tracked activity is gone, `CloseAllActivitiesTask` runs 200 ms
                // later. A new activity start in between removes it through the
                // `removeCallbacksAndMessages(null)` call above.
                mainHandler.postDelayed(new CloseAllActivitiesTask(), 200);
            }
        }
    };


    /**
     * Changed only by the lifecycle callbacks, which run on the main thread. It is never reset, so
     * it relies on start and stop callbacks being paired.
     */
    public int activeCount;
    public String processName;                    //当前进程名

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean sessionActive;

    public boolean sessionFlag;


    /**
     * Builds a new list each call by concatenating each host's available sub-devices in
     * `hostRoxsList` order. It is empty when there are no hosts.
     */
    public ArrayList<SubRoxs> collectSubRoxs(){
        ArrayList<SubRoxs> all = new ArrayList<>();
        for(HostRoxs item: hostRoxsList){
            all.addAll(item.getAvailableRoxsList());
        }
        return all;
    }

    public final ArrayList pendingList  = new ArrayList<>();
    public final HashSet<String> uidSet = new HashSet<>();
    public final ArrayList secondaryList = new ArrayList<>();

    public final ArrayList<HostRoxs> hostRoxsList = new ArrayList<>();
    public final ArrayList<RoxsGroup> roxsGroups = new ArrayList<>();

    public final HashMap<String, Integer> roxsCache = new HashMap<>();
    public final HashSet<String> roxsIdSet = new HashSet<>();
    public final HashMap<Integer, AssignResultsInfo> roxsMap = new HashMap<>();
    public final HashMap<Integer, HashMap<Integer, Object>> athleteCache = new HashMap<>();

    public final ArrayList<ClubAthlete> clubAthletes = new ArrayList<>();

    /**
     * `devSnToId`, `idToLevel` and `idToAthlete` are rebuilt together from `clubAthletes` in
     * `loadClubAthletes`, keyed by the athlete id as a string. If two athletes share a `dev_sn`,
     * the later one in the list wins.
     */
    public final HashMap<String, String> devSnToId = new HashMap<>();

    public final HashMap<String, Integer> idToLevel = new HashMap<>();

    public final HashMap<String, Athlete> idToAthlete = new HashMap<>();

    /**
     * `athleteCache` is cleared immediately on the calling thread. The athlete list and the three
     * id maps change only later, when the request's callback runs. With
     * `REQUEST_FAILED_READ_CACHE`, OkGo falls back to the cached response for this URL and
     * parameters if the network request fails.
     */
    public void loadClubAthletes(String xuid){
        athleteCache.clear();

        GetRequest getRequest = new GetRequest<>(ApiUrls.clubAthletesUrl)
                .params("exercise_uid", xuid).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);

        getRequest.execute(new StringResponseCallback<Result<ArrayList<ClubAthlete>>>(0){

            @Override
            public void onSuccess(Response<Result<ArrayList<ClubAthlete>>> response) {
                ArrayList<ClubAthlete> rs = response.body.data;
                // The list is replaced rather than merged, and each map is cleared before
                // refilling, so athletes missing from the new response disappear from every
                // lookup.
                clubAthletes.clear();
                clubAthletes.addAll(rs);
                devSnToId.clear();
                idToLevel.clear();
                idToAthlete.clear();
                for(ClubAthlete item : clubAthletes) {
                    devSnToId.put(item.dev_sn,String.valueOf(item.id));
                    idToLevel.put(String.valueOf(item.id),item.getLevel());
                    // Each `Athlete` is built from a `ClubAthletes` wrapper around the entry, with
                    // its three numeric arguments set to zero.
                    idToAthlete.put(String.valueOf(item.id),new Athlete(new ClubAthletes(item), 0, 0, 0));
                }
            }

            @Override
            public void onError(Response<Result<ArrayList<ClubAthlete>>> response) {
                //请求失败时按缓存数据处理
                if (response.body != null && response.body.data != null) {
                    // The success path is reused only when the failed response still carries a
                    // body with data. Otherwise `clubAthletes` and the maps keep their previous
                    // contents.
                    onSuccess(response);
                }
                Logger3.error("获取 Athlete 列表失败, 使用缓存数据");
            }
        });
    }

    public String deviceCode = "0101C804";

    public FwInfo fwInfo = null;

    /**
     * Parses `assets/fw/fw_info.json` on the first call and caches the result. Later calls return
     * the same object until `fwInfo` is set back to null.
     */
    public FwInfo getFwInfo() {
        if (fwInfo == null) {
            String str = ResourceUtils.readAssets2String("fw/fw_info.json");
            fwInfo = (FwInfo) JsonConverter.instance.fromJson(FwInfo.class, str);
        }

        return fwInfo;
    }

    public Exercise exercise;

    public int selectedIndex;

    public Exercise.Athlete athlete;
    public int exerciseLevel;


    public final ArrayList itemList = new ArrayList<>();

    public final ArrayList taskQueue = new ArrayList<>();

    /**
     * Set while a game runs from a remote start; its id goes with the uploaded game events.
     */
    public boolean remoteStart;
    public long remoteStartId;

    public Game game;
    /**
     * fromCard: 是否通过程序卡启动
     */
    public void setGame(Game game,boolean fromCard) {
        // Passing null clears the current game. `fromCard` is applied only to a non-null game.
        this.game = game;

        if(game != null) {
            game.setStartByProgramCard(fromCard);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger3.warn("onConfigurationChanged: " + newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Finds this process's name by matching the pid among the running app processes. If
        // nothing matches, `processName` stays null, `TextUtils.equals` returns false, and none of
        // the setup below runs.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        //只在主进程中初始化
        if(TextUtils.equals(processName, getPackageName())) {
            // Exceptions that Fragmentation reports to its handler are routed to the error log.
            Fragmentation.builder().stackViewMode(0).debug(false).handleException(new ExceptionHandler() {
                @Override
                public void onException(Exception e) {
                    Logger3.error(">>>>>>>>>>>Fragmentation>>>>>>>>>>>>", e);
                }
            }).install();

            LogConfig.Builder builder = new LogConfig.Builder();
            builder.logLevel = Integer.MAX_VALUE;
            builder.tag = "a-champs";
            builder.enabled = true;
            builder.consoleEnabled = true;
            builder.fileEnabled = true;
            builder.interceptor = null;
            builder.stackDepth = 1;
            LogConfig config = builder.build();

            ConsoleLogPrinter consolePrinter = new ConsoleLogPrinter(1);

            // Log files go to `AppPaths.getLogDir()`. File names come from a `FileLogFormatter`,
            // which is given its own `ThreadLocalDateFormat`.
            String path = AppPaths.getLogDir();
            LogFilePrinter.Builder filePrinterBuilder = new LogFilePrinter.Builder(path);
            FileLogFormatter fileLogFormatter = new FileLogFormatter();
            fileLogFormatter.dateFormat = new ThreadLocalDateFormat();
            filePrinterBuilder.fileNameGenerator = fileLogFormatter;

            // Each `{...}` group in this pattern becomes one filler. The loop below turns its text
            // into a `DateFiller`, `LevelFiller`, `TagFiller` or `MessageFiller` in the order it
            // appears.
            String pattern = "{d yyyy-MM-dd HH:mm:ss.SSS}|{l}|{t}|{m}";
            PatternFormatter patternFormatter = new PatternFormatter();
            patternFormatter.pattern = pattern;
            //解析格式中的 {...} 参数
            ArrayList<String> parameters = new ArrayList<>(4);
            Matcher matcher = PatternFormatter.PARAMETER_REGEX.matcher(pattern);
            while (matcher.find()) {
                parameters.add(matcher.group(1));
            }
            ArrayList<PatternFormatter.ParameterFiller> fillers = new ArrayList<>(parameters.size());
            for (String parameter : parameters) {
                // The braces are added back so each filler holds the exact placeholder text it
                // replaces in the pattern.
                String wrapped = "{" + parameter + "}";
                String trimmed = parameter.trim();
                PatternFormatter.ParameterFiller filler = null;
                // "d " followed by a format uses that format. For example, "d yyyy-MM-dd
                // HH:mm:ss.SSS" gives a `DateFiller` with "yyyy-MM-dd HH:mm:ss.SSS". A bare "d"
                // gets the same default format. "l" and "L" differ only in the boolean passed to
                // `LevelFiller`. Any other group is dropped.
                if (trimmed.startsWith("d ") && trimmed.length() > 2) {
                    filler = new PatternFormatter.DateFiller(wrapped, trimmed.substring(2));
                } else if (trimmed.equals("d")) {
                    filler = new PatternFormatter.DateFiller(wrapped, "yyyy-MM-dd HH:mm:ss.SSS");
                } else if (trimmed.equals("l")) {
                    filler = new PatternFormatter.LevelFiller(wrapped, false);
                } else if (trimmed.equals("L")) {
                    filler = new PatternFormatter.LevelFiller(wrapped, true);
                } else if (trimmed.equals("t")) {
                    filler = new PatternFormatter.TagFiller(wrapped);
                } else if (trimmed.equals("m")) {
                    filler = new PatternFormatter.MessageFiller(wrapped);
                }
                if (filler != null) {
                    fillers.add(filler);
                }
            }
            patternFormatter.parameterFillers = fillers;
            // This throws from `onCreate`, so a pattern with no recognised group would stop app
            // startup.
            if (fillers.size() == 0) {
                throw new IllegalArgumentException("No recognizable parameter found in the pattern " + pattern);
            }
            filePrinterBuilder.flattener = patternFormatter;

            FileSizeRollPolicy rollPolicy = new FileSizeRollPolicy();
            // 10485760 bytes = 10 * 1024 * 1024, so each log file is capped at 10 MiB.
            rollPolicy.maxSize = 10485760L;
            rollPolicy.mode = 0;
            filePrinterBuilder.backupStrategy(rollPolicy);
            // The file printer is published through `LoggerProvider`. The `CompositePrinter` built
            // below wraps only the console printer.
            LoggerProvider.filePrinter = filePrinterBuilder.build();

            LogPrinter[] printers = {consolePrinter};
            // Re-initialising only logs a warning. The static configuration below is still
            // overwritten.
            if (Logger3.initialized) {
                ConsoleLogger.instance.warn("XLog is already initialized, do not initialize again");
            }
            Logger3.initialized = true;
            Logger3.config = config;
            CompositePrinter printer = new CompositePrinter(1, printers);
            Logger3.printer = printer;
            // The default `Logger2` shares the same config and printer objects as the `Logger3`
            // statics, so both log the same way.
            Logger2 logger = new Logger2();
            logger.config = config;
            logger.printer = printer;
            Logger3.logger = logger;

            final HttpHeaders headers = new HttpHeaders();
            headers.put("X-User-Agent", AppPaths.getUserAgent());

            final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // All three timeouts are 30,000 ms, which is 30 s.
            clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            Dispatcher dispatcher = new Dispatcher();
            // OkHttp's dispatcher then runs at most 3 requests to the same host at once, and
            // queues the rest.
            dispatcher.setMaxRequestsPerHost(3);
            clientBuilder.dispatcher(dispatcher);

            PersistentCookieStore cookieStore = new PersistentCookieStore();
            // This must be set before CookieDbManager.getInstance() below.
            CookieDbManager.context = this;
            // Rebuilds the in-memory store from each saved cookie as a map from host to cookie
            // token to cookie. Cookies for the same host share one inner map, and a later row with
            // the same token replaces the earlier one.
            HashMap<String, ConcurrentHashMap<String, Cookie>> cookies = new HashMap<>();
            cookieStore.cookies = cookies;
            //从数据库恢复已保存的cookie, 按host分组
            for (SerializableCookie item : (ArrayList<SerializableCookie>) CookieDbManager.getInstance().query(null, null)) {
                if (!cookies.containsKey(item.host)) {
                    cookies.put(item.host, new ConcurrentHashMap<>());
                }
                Cookie cookie = item.getCookie();
                cookies.get(item.host).put(PersistentCookieStore.getCookieToken(cookie), cookie);
            }
            CookieJarAdapter cookieJar = new CookieJarAdapter();
            cookieJar.cookieStore = cookieStore;
            clientBuilder.cookieJar(cookieJar);

            // The defaults set here are no caching, a cache time of -1 and 3 retries. Individual
            // requests can override the cache mode, as `loadClubAthletes` does.
            OkGo globalConfig = OkGo.getInstance();
            globalConfig.context = this;
            globalConfig.okHttpClient = clientBuilder.build();
            globalConfig.cacheMode = CacheMode.NO_CACHE;
            globalConfig.cacheTime = -1L;
            globalConfig.retryCount = 3;
            // The common headers are created only if absent, then the `X-User-Agent` header is
            // merged in.
            if (globalConfig.commonHeaders == null) {
                globalConfig.commonHeaders = new HttpHeaders();
            }
            globalConfig.commonHeaders.put(headers);

            LitePal.initialize(this);
            // Opens or creates the database at startup rather than on first use.
            LitePal.getDatabase();

            Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

            WebViewCacheInterceptor.Builder webViewCache = new WebViewCacheInterceptor.Builder(this);
            CacheExtensionConfig config2 = new CacheExtensionConfig();
            // The extension set is emptied first, so only the seven image extensions added below
            // are served from the WebView cache.
            config2.clearAll();


            config2.addExtension("png");
            config2.addExtension("jpg");
            config2.addExtension("jpeg");
            config2.addExtension("gif");
            config2.addExtension("bmp");
            config2.addExtension("svg");
            config2.addExtension("webp");

            File file = new File(this.getCacheDir(), "RoxWebCache");
            // The cache lives in `RoxWebCache` under the app cache directory. Its size is
            // 1048576000 bytes = 1000 * 1024 * 1024, which is 1000 MiB, and its connect and read
            // timeouts are 60 s.
            webViewCache.setCachePath(file)
                    .setCacheExtensionConfig(config2)
                    .setCacheSize(1048576000L)
                    .setConnectTimeoutSecond(60L)
                    .setReadTimeoutSecond(60L);
            webViewCache.setDebug(false);
            WebViewCacheInterceptorInst.getInstance().init(webViewCache);

            //监听APP前后台切换
            registerActivityLifecycleCallbacks(ActivityTracker.Holder.instance);

            //统一字体不放大
            Resources res = getResources();
            // `setToDefaults` resets every field, including `fontScale` to 1. Applying it to the
            // app resources keeps text from following the system font size setting.
            Configuration config3 = new Configuration();
            config3.setToDefaults();//设置默认
            res.updateConfiguration(config3, res.getDisplayMetrics());
            // Lifecycle callbacks are called in the order they are registered: `ActivityTracker`
            // first, then `lifecycleListener`, then the two event-tracking callbacks.
            registerActivityLifecycleCallbacks(lifecycleListener);
            // Event tracking: the touch overlay on each new screen and the page record on each resume.
            registerActivityLifecycleCallbacks(new ActivityCreateLayout());
            registerActivityLifecycleCallbacks(new ActivityResumeTracker());

            // This second client has the same 30 s timeouts but no cookie jar and no custom
            // dispatcher. Requests made through EasyConfig do not share cookies or the per-host
            // limit with the OkGo client.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build();

            // `into()` applies the settings. After that, EasyConfig requests use `RequestServer`
            // for server settings and `RequestHandler` for handling, and retry up to 3 times.
            EasyConfig.with(httpClient)
                    // 是否打印日志
                    .setLogEnabled(false)
                    // 设置服务器配置
                    .setServer(new RequestServer())
                    // 设置请求处理策略
                    .setHandler(new RequestHandler(this))
                    // 设置请求重试次数
                    .setRetryCount(3)
                    .into();
        }
    }

    public boolean paused;

    public boolean ready;


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory bitmap cache to free memory.
        Glide.get(this).clearMemory();
        Logger3.warn("onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger3.warn("onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI has just been hidden, the whole Glide memory cache is cleared. Glide is then
        // asked to trim for the given level regardless.
        if(level == TRIM_MEMORY_UI_HIDDEN){
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }
}
