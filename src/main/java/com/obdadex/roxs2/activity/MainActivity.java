/*
 * Main screen activity that sets up per-user state and sends locally stored data to the server.
 * initPre needs a cached uid, otherwise it opens login; with one it selects the user's LitePal
 * database, starts the session's log files in initLog, registers the user with Intercom and copies
 * bundled firmware and mp3 assets when their version changes. doAction then uploads logs and
 * page-path files from earlier sessions, along with offline data, deciding by comparing the
 * timestamp in each file name with mLogInitTs. register and unRegister pair the EventBus
 * subscription, the network listener and the shared handler. Bluetooth permission leads to a BLE
 * scan and then a GPS check that can open location settings.
 */
package com.obdadex.roxs2.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiUrls;

import app.blelog.BleLogger;
import app.blelog.LogFlattener;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.http.api.dingtalk.DingtalkNotification;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.AthleteList;
import com.obdadex.roxs2.model.FilesUploadToken;
import com.obdadex.roxs2.model.FwInfo;
import com.obdadex.roxs2.model.OkResult;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.UploadAthletesResultsStats;
import com.obdadex.roxs2.model.datacollection.DataCollection;
import com.obdadex.roxs2.model.datacollection.DataItem;
import com.obdadex.roxs2.model.datacollection.UsersUsed;
import com.obdadex.roxs2.model.datacollection.WorkoutBrowse;
import com.obdadex.roxs2.model.datacollection.WorkoutPlayed;
import com.obdadex.roxs2.model.db.AthletesResultsStats;
import com.obdadex.roxs2.model.event.AthleteIdToTableEvent;
import com.obdadex.roxs2.model.event.AthletesResultsUpload;
import com.obdadex.roxs2.model.event.LoginInElsewhereEvent;
import com.obdadex.roxs2.model.event.NetworkConnected;
import com.obdadex.roxs2.model.event.OnAppToForeground;
import com.obdadex.roxs2.model.event.PermissionLose;
import com.obdadex.roxs2.model.event.UnlockPro;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import app.util3.AppPaths;
import app.util3.RoxsUtils;

import app.brightness.PromptDialogClickListener;



import floatview.FloatView;
import floatview.FloatViewManager;
import floatview.FloatViewRemover;
import floatview.MagnetViewListener;

import app.callback.StringResponseCallback;


import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.json.JsonParser;

import app.listeners.ConfirmClickListener;
import app.listeners.DialogButtonRouter;
import app.listeners.FileListFilter;
import app.listeners.MainViewClickRouter;
import app.listeners.PromptDismissClickListener;
import app.listeners.ViewClickRouter;

import app.log.LogBackupStrategy;

import app.log.LogCleanStrategy;


import app.log.Logger3;

import app.format.UnavailableValue;

import app.log.LogFilePrinter;

import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.LitePalDB;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.PermissionUtils;
import com.hjq.permissions.XXPermissions;

import app.prefs.PrefsHolder;

import app.notifications.CallbackAdapter;

import app.recycler.RecyclerUtils;

import app.roxlog.RoxLog;

import app.task.BackgroundTaskRunnable;

import app.stats.PageTimeLogger;
import app.stats.PathLogFileFilter;



import tracking.ActivityTracker;

import app.validation.CompetitionValidator;

public class MainActivity extends BaseContentActivity {
    public static final int REQUEST_CODE = 200;
    /**
     * Same value as the literal 400 that openLocationSettings passes to startActivityForResult and
     * that onActivityResult checks.
     */
    private static final int REQUEST_CODE_LOCATION_SETTING = 400;
    /**
     * Static, so it is shared by every instance; unRegister removes all of its pending callbacks,
     * which also drops the delayed task posted by doAction.
     */
    private static final Handler sHandler = new Handler();
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();
    /**
     * Set by handleIntent when the intent carries extra_int equal to 1.
     */
    public boolean isFromDisconnectionFeedback = false;
    /**
     * Time of the last login-elsewhere dialog, used to show at most one such dialog within 5000
     * ms.
     */
    private long mLastPopTime;
    /**
     * Registered only between register and unRegister; each reconnect retries the offline-data
     * upload and then broadcasts NetworkConnected.
     */
    private NetworkUtils.OnNetworkStatusChangedListener mNetworkStatusChangedListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public final void onDisconnected() {
            Logger3.info("Network disconnected");
        }

        @Override
        public final void onConnected(NetworkUtils.NetworkType networkType) {
            Logger3.info("Network connected: " + networkType);
            MainActivity.this.uploadOfflineData();
            EventBus.getDefault().post(new NetworkConnected());
        }
    };
    /**
     * Set at the start of initLog; the log and path files of this session get timestamps at or
     * after it, so only files of earlier sessions compare lower and get uploaded. If initLog has
     * not run it stays 0 and no positive timestamp qualifies.
     */
    private long mLogInitTs;

    /**
     * These static methods pass their arguments unchanged to the matching instance or static
     * method below, giving code outside the class a way to reach the private ones.
     */
    public static void callDismissGoSettingDialog(PromptDialog promptDialog, View view) {
        dismissGoSettingDialog(promptDialog, view);
    }

    public static void callOpenLoginActivity(AppCompatActivity appCompatActivity, View view) {
        openLoginActivity(appCompatActivity, view);
    }

    public static void callDismissAuthFailedDialog(PromptDialog promptDialog, View view) {
        dismissAuthFailedDialog(promptDialog, view);
    }

    public static void openLocationSettings(MainActivity activity, PromptDialog promptDialog, View view) {
        activity.openLocationSettings(promptDialog, view);
    }

    public static void retryPermissionRequest(MainActivity activity, PromptDialog promptDialog, View view) {
        activity.retryPermissionRequest(promptDialog, view);
    }

    public static boolean callIsCrashLogFile(List list, File file) {
        return isCrashLogFile(list, file);
    }

    public static void onIntercomTokenReady(MainActivity activity, Task<String> task) {
        activity.onIntercomTokenReady(task);
    }

    public static void callDismissAuthDeniedDialog(PromptDialog promptDialog, View view) {
        dismissAuthDeniedDialog(promptDialog, view);
    }

    public static void invokeRefreshAthleteAndStats(MainActivity activity) {
        activity.fetchAthleteAndUploadStats();
    }

    public static void dismissAuthDeniedDialog(PromptDialog promptDialog, View view) {
        promptDialog.dismissAllowingStateLoss();
    }

    public static void dismissAuthFailedDialog(PromptDialog promptDialog, View view) {
        promptDialog.dismissAllowingStateLoss();
    }

    public static void dismissGoSettingDialog(PromptDialog promptDialog, View view) {
        promptDialog.dismissAllowingStateLoss();
    }

    /**
     * True only when the name starts with "app---", does not end with "bak" and contains at least
     * one string from the list. With list ["abc"], "app---abc.log" gives true and "app---abc.bak"
     * gives false, and an empty list always gives false. The list is scanned before the prefix
     * check, whatever the name.
     */
    public static boolean isCrashLogFile(List<String> list, File file) {
        boolean matched;
        String name = file.getName();
        Iterator<String> it = list.iterator();
        boolean result = false;
        while (true) {
            if (!it.hasNext()) {
                matched = false;
                break;
            } else if (name.contains(it.next())) {
                matched = true;
                break;
            }
        }
        if (name.startsWith("app---") && !name.endsWith("bak") && matched) {
            result = true;
        }
        return result;
    }

    /**
     * Starts LoginActivity with the same two flags that initPre uses when no uid is cached.
     */
    public static void openLoginActivity(AppCompatActivity appCompatActivity, View view) {
        Intent intent = new Intent(appCompatActivity, LoginActivity.class);
        intent.addFlags(32768);
        intent.addFlags(268435456);
        appCompatActivity.startActivity(intent);
    }

    /**
     * Takes the first ten characters of the name and turns underscores into hyphens, so
     * "ab_cd_efghij.txt" becomes "ab-cd-efgh". A name shorter than ten characters makes substring
     * throw.
     */
    private static String toDatePrefix(File file) {
        return file.getName().substring(0, 10).replace("_", "-");
    }

    /**
     * The view is created at most once, under the manager's lock, and is added only when the
     * manager already has a container. The listener is set outside the lock on every call,
     * replacing the previous one.
     */
    public void addFloatView() {
        FloatViewManager manager = FloatViewManager.getInstance();
        Context applicationContext = getApplicationContext();
        synchronized (manager) {
            if (manager.floatView == null) {
                FloatView floatView = manager.floatView = new FloatView(applicationContext.getApplicationContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = 8388661;
                params.setMargins(params.leftMargin, 200, 20, params.bottomMargin);
                floatView.setLayoutParams(params);
                FloatView addedView = manager.floatView;
                ViewGroup container = manager.container;
                if (container != null) {
                    container.addView(addedView);
                }
            }
        }
        manager.floatView.setMagnetViewListener(new MagnetViewListener() {
        });
    }

    /**
     * Shown from onDenied when Bluetooth permission was refused without never-ask-again; the two
     * buttons are handled by separate listener classes.
     */
    private void authorizationDenied() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.ble_no_allow));
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.ensure), new ConfirmClickListener(this, 1, promptDialog));
        promptDialog.setNegativeButton(getString(R.string.cancel), new PromptDismissClickListener(promptDialog, 1));
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * Shown when permission was refused with never-ask-again. Confirm closes the dialog and opens
     * the system permission page for the refused permissions.
     */
    private void authorizationFailed(List<String> list) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.set_auth));
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setPositiveButton(getString(R.string.ensure),
                view -> openPermissionSettings(promptDialog, list, view));
        promptDialog.setNegativeButton(getString(R.string.cancel), new PromptDialogClickListener(promptDialog, 1));
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * Fetches the athlete list and passes only the first athlete that reports itself as the
     * default to getDefAthleteSuccess; an empty list or no default athlete does nothing.
     */
    private void getAthlete() {
        ((GetRequest) new GetRequest<Result<AthleteList>>(ApiUrls.athleteUrl).tag(this)).execute(new StringResponseCallback<Result<AthleteList>>(0) {
            @Override
            public final void onSuccess(Response<Result<AthleteList>> httpResponse) {
                List<Athlete> list = httpResponse.body.data.athlete_list;
                if (!CollectionUtils.isEmptyList(list)) {
                    for (Athlete athlete : list) {
                        if (athlete.isDefAthlete()) {
                            MainActivity.this.getDefAthleteSuccess(athlete);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the default athlete as JSON in prefs, then gives every stats row still holding
     * athlete_id -1 this athlete's id. uploadStatsResults only selects athlete_id >= 0, so the
     * reassignment is what makes those rows eligible for upload.
     */
    private void getDefAthleteSuccess(Athlete athlete) {
        if (athlete != null) {
            PrefsHolder.getPrefs("").putString("athlete_def", JsonParser.gson.toJson(athlete));
        }
        List find = LitePal.where("athlete_id = ?", String.valueOf(-1)).find(AthletesResultsStats.class);
        if (!CollectionUtils.isEmptyList(find)) {
            Iterator it = find.iterator();
            while (it.hasNext()) {
                ((AthletesResultsStats) it.next()).athlete_id = athlete.id;
            }
            LitePal.saveAll(find);
        }
    }

    /**
     * Asks for an upload token for the zip path with file_use "app_log", then hands the token
     * together with the original log file to uploadLogByToken, so that both files can be deleted
     * after the upload.
     */
    private void getFilesUploadToken(String filePath, File logFile) {
        ((GetRequest) ((GetRequest) ((GetRequest) new GetRequest<Result<FilesUploadToken>>(ApiUrls.filesTokenUrl).tag(this)).params("file_path", filePath, new boolean[0])).params("file_use", "app_log", new boolean[0])).execute(new StringResponseCallback<Result<FilesUploadToken>>(0) {
            @Override
            public final void onSuccess(Response<Result<FilesUploadToken>> httpResponse) {
                FilesUploadToken filesUploadToken = httpResponse.body.data;
                MainActivity.this.uploadLogByToken(filesUploadToken, logFile);
            }
        });
    }

    /**
     * The dialog can't be cancelled, so the user must press one of its two buttons to close it.
     */
    private void goSettingLocation() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage2(getString(R.string.ble_scan_locate));
        PromptDialog promptDialog = (PromptDialog) builder.create();
        promptDialog.setCancelable(false);
        promptDialog.setPositiveButton(getString(R.string.ensure), new ViewClickRouter(this, 0, promptDialog));
        promptDialog.setNegativeButton(getString(R.string.cancel), new DialogButtonRouter(promptDialog, 0));
        promptDialog.show(getSupportFragmentManager());
    }

    /**
     * A link with scheme "app", authority "roxs_pro.jump" and action "UnlockPro" posts a sticky
     * UnlockPro, so a subscriber that registers later still receives it. When the URI lacks a
     * scheme or authority the method returns early and the extra_int check is skipped; when the
     * intent has no URI at all, the check still runs.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String authority = data.getAuthority();
                if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(authority)) {
                    return;
                }
                if ("app".equals(scheme) && "roxs_pro.jump".equals(authority)) {
                    String queryParameter = data.getQueryParameter("action");
                    if ("UnlockPro".equals(queryParameter)) {
                        EventBus.getDefault().postSticky(new UnlockPro());
                    }
                }
            }
            if (intent.getIntExtra("extra_int", 0) == 1) {
                this.isFromDisconnectionFeedback = true;
                DisconnectionFeedbackActivity.start(this, 2);
            }
        }
    }

    /**
     * Builds two file printers in filesDir/log named "rox---<millis>---<key>" and
     * "ble---<millis>---<key>"; this three-part form is what uploadLog splits on "---". Both
     * millis are read after mLogInitTs, so this session's files never compare lower and are not
     * uploaded while still in use.
     */
    private void initLog() {
        this.mLogInitTs = System.currentTimeMillis();
        String storedKey = RoxsUtils.getStoredKey();
        LogFilePrinter.Builder roxBuilder = new LogFilePrinter.Builder(App.instance.getFilesDir().getPath() + "/log");
        roxBuilder.fileNameGenerator = new UnavailableValue("rox---" + System.currentTimeMillis() + "---" + storedKey, 0);
        roxBuilder.backupStrategy(new LogBackupStrategy(0));
        roxBuilder.cleanStrategy = new LogCleanStrategy(1);
        roxBuilder.flattener = new LogFlattener();
        RoxLog.printer = roxBuilder.build();
        // Page path files created before the key was known carry "unknown" in their name
        boolean endsWith = PageTimeLogger.logFile.getName().endsWith("unknown");
        String dir = PageTimeLogger.logDir;
        if (endsWith) {
            File file = new File(dir, "path---" + System.currentTimeMillis() + "---" + storedKey);
            // On success the logger is pointed at the renamed file, so later page-path writes go
            // to the new name. The new timestamp is not below mLogInitTs, so uploadPagePath skips
            // it in this session.
            if (FileUtils.rename(PageTimeLogger.logFile, file.getName())) {
                Logger3.debug("newFileWriter: " + file.getName());
                PageTimeLogger.logFile = file;
            } else {
                Logger3.error("newFileWriter: failed to rename file");
            }
        }
        // Older path files keep their timestamp and only have "unknown" replaced by the key, so
        // "path---123---unknown" becomes "path---123---k". Every occurrence of "unknown" in the
        // name is replaced.
        for (File file : (ArrayList<File>) FileUtils.listFilesInDirWithFilter(dir, new PathLogFileFilter())) {
            if (FileUtils.getFileName(file).split("---").length == 3) {
                if (FileUtils.rename(file, file.getName().replace("unknown", storedKey))) {
                    Logger3.debug("newFileWriter: " + file.getName());
                } else {
                    Logger3.error("newFileWriter: failed to rename file");
                }
            }
        }
        Context context = App.instance;
        BleLogger.fileName = "ble---" + System.currentTimeMillis() + "---" + storedKey;
        LogFilePrinter.Builder bleBuilder = new LogFilePrinter.Builder(context.getFilesDir().getPath() + "/log");
        bleBuilder.fileNameGenerator = new UnavailableValue(BleLogger.fileName, 0);
        bleBuilder.backupStrategy(new LogBackupStrategy(0));
        bleBuilder.cleanStrategy = new LogCleanStrategy(1);
        bleBuilder.flattener = new LogFlattener();
        BleLogger.printer = bleBuilder.build();
    }

    /**
     * Sends the uid as user id and the stored key as email, along with an app-name attribute, and
     * then requests the push token.
     */
    private void intercomUpdateUser(String userId) {
        String storedKey = RoxsUtils.getStoredKey();
        HashMap hashMap = new HashMap();
        hashMap.put("App name", getString(R.string.intercom_company_name));
        Intercom.client().updateUser(new UserAttributes.Builder().withUserId(userId).withEmail(storedKey).withCustomAttributes(hashMap).build());
        sendTokenToIntercom();
    }

    /**
     * True when either the gps or the network location provider is enabled.
     */
    private boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) getSystemService("location");
        boolean isProviderEnabled = locationManager.isProviderEnabled("gps");
        boolean isProviderEnabled2 = locationManager.isProviderEnabled("network");
        if (isProviderEnabled || isProviderEnabled2) {
            return true;
        }
        return false;
    }

    private void openPermissionSettings(PromptDialog promptDialog, List list, View view) {
        promptDialog.dismissAllowingStateLoss();
        XXPermissions.startPermissionActivity(this, list);
    }

    /**
     * The two requests run independently, so rows that getAthlete's reply moves off -1 are only
     * picked up by a later uploadStatsResults call.
     */
    private void fetchAthleteAndUploadStats() {
        getAthlete();
        uploadStatsResults();
    }

    /**
     * The settings screen returns to onActivityResult, which scans again.
     */
    private void openLocationSettings(PromptDialog promptDialog, View view) {
        promptDialog.dismissAllowingStateLoss();
        startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 400);
    }

    /**
     * A failed token request is only logged; a successful one forwards the token to Intercom
     * through the push client.
     */
    private void onIntercomTokenReady(Task<String> task) {
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            Logger3.init();
            Logger3.logger.log(6, exception);
            return;
        }
        String result = (String) task.getResult();
        RecyclerUtils.logCalled("onComplete() called with: token = [", result, "]");
        this.intercomPushClient.sendTokenToIntercom(getApplication(), result);
    }

    /**
     * Marks each row as expired and saves them all in one call; the "expire = 0" condition in
     * uploadStatsResults then leaves them out of later uploads.
     */
    private void markStatsExpire(List<AthletesResultsStats> list) {
        for (AthletesResultsStats athletesResultsStats : list) {
            athletesResultsStats.setExpire(true);
        }
        LitePal.saveAll(list);
    }

    /**
     * Adds each permission of the Bluetooth group that is not already listed, then requests them
     * all. Only full approval starts the scan; partial approval is just logged, and a denial leads
     * to one of the two dialogs depending on never-ask-again.
     */
    private void requestPermission() {
        XXPermissions permissionRequest = new XXPermissions(this);
        ArrayList resolvePermissions = new ArrayList<>(Arrays.asList(Permission.Group.BLUETOOTH));
        if (!resolvePermissions.isEmpty()) {
            Iterator it = resolvePermissions.iterator();
            while (it.hasNext()) {
                String permission = (String) it.next();
                if (!PermissionUtils.containsPermission(permissionRequest.permissions, permission)) {
                    permissionRequest.permissions.add(permission);
                }
            }
        }
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public final void onGranted(List<String> arrayList, boolean allGranted) {
                if (allGranted) {
                    Logger3.warn("Permission.BLUETOOTH Granted: " + arrayList);
                    MainActivity.this.searchBle();
                    return;
                }
                Logger3.warn("Permission.BLUETOOTH \u90e8\u5206\u6743\u9650\u672a\u6388\u4e88: " + arrayList);
            }

            @Override
            public final void onDenied(List<String> arrayList, boolean neverAskAgain) {
                if (neverAskAgain) {
                    Logger3.warn("Permission.BLUETOOTH Denied with Do not ask again");
                    MainActivity.this.authorizationFailed(arrayList);
                    return;
                }
                Logger3.warn("Permission.BLUETOOTH Denied");
                MainActivity.this.authorizationDenied();
            }
        });
    }

    private void retryPermissionRequest(PromptDialog promptDialog, View view) {
        promptDialog.dismissAllowingStateLoss();
        requestPermission();
    }

    /**
     * The scan starts before the GPS check, so it runs even when location is off; the dialog only
     * asks the user to turn location on.
     */
    private void searchBle() {
        BleSearchManager.getInstance().startScan();
        if (!isGpsEnable()) {
            goSettingLocation();
        }
    }

    /**
     * Asks Firebase Messaging for the push token; the completion listener receives the resulting
     * task.
     */
    private void sendTokenToIntercom() {
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        Task<String> task = instance.getToken();
        task.addOnCompleteListener(new CallbackAdapter(2, this));
    }

    /**
     * Each .txt file in the crash folder is handed to its own IO-thread task that reads it and
     * reports it. The first ten characters of each crash file name, with underscores turned into
     * hyphens, then select the matching files in the log folder.
     */
    private void uploadCrashLog() {
        ArrayList crashFiles = (ArrayList) FileUtils.listFilesInDirWithFilter(App.instance.getFilesDir().getPath() + "/crash", new TxtFileFilter());
        for (File file : (ArrayList<File>) crashFiles) {
            ThreadUtils.executeByIo(new FileDeleteTask(file));
        }
        if (!CollectionUtils.isEmptyList(crashFiles)) {
            ArrayList datePrefixes = new ArrayList();
            for (File file : (ArrayList<File>) crashFiles) {
                datePrefixes.add(toDatePrefix(file));
            }
            ArrayList logFiles = (ArrayList) FileUtils.listFilesInDirWithFilter(AppPaths.getLogDir(), new FileListFilter(datePrefixes));
            new DingtalkNotification(logFiles);
        }
    }

    /**
     * Uploads each ble or rox log whose name has three parts and a timestamp before mLogInitTs.
     * With mLogInitTs at 500, "ble---123---k" qualifies because 123 < 500. A middle part that is
     * not a number makes parseLong throw and ends the loop.
     */
    private void uploadLog() {
        for (File logFile : (ArrayList<File>) FileUtils.listFilesInDirWithFilter(App.instance.getFilesDir().getPath() + "/log", new BleRoxLogFilter())) {
            String[] split = FileUtils.getFileName(logFile).split("---");
            if (split.length == 3 && Long.parseLong(split[1]) < this.mLogInitTs) {
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                    @Override
                    public final Object doInBackground() throws Throwable {
                        // The zip is written beside the log as "<path>.zip"; BleRoxLogFilter
                        // rejects names ending in .zip, so the archive is never treated as a log.
                        File zipFile = new File(logFile.getPath() + ".zip");
                        return ZipUtils.zipFile(logFile, zipFile) ? zipFile.getPath() : "";
                    }

                    @Override
                    public final void onSuccess(Object obj) {
                        String zipPath = (String) obj;
                        // An empty path means zipping failed; the log then stays for the next
                        // doAction.
                        if (!TextUtils.isEmpty(zipPath)) {
                            MainActivity.this.getFilesUploadToken(zipPath, logFile);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns without doing anything when the token or its fields are missing. Otherwise it posts
     * the eight signed form fields plus the zip named by file_path in the reply to the URL in the
     * token, and LogUploadCallback later deletes the log and the zip.
     */
    private void uploadLogByToken(FilesUploadToken filesUploadToken, File file) {
        FilesUploadToken.TokenBean tokenBean = filesUploadToken.token;
        if (tokenBean != null && tokenBean.fields != null) {
            FilesUploadToken.TokenBean.FieldsBean fieldsBean = filesUploadToken.token.fields;
            HashMap hashMap = new HashMap(8);
            hashMap.put("Content-Type", fieldsBean.ContentType);
            hashMap.put("acl", fieldsBean.acl);
            hashMap.put("key", fieldsBean.key);
            hashMap.put("policy", fieldsBean.policy);
            hashMap.put("x-amz-algorithm", fieldsBean.xamzalgorithm);
            hashMap.put("x-amz-credential", fieldsBean.xamzcredential);
            hashMap.put("x-amz-date", fieldsBean.xamzdate);
            hashMap.put("x-amz-signature", fieldsBean.xamzsignature);
            File zipFile = new File(filesUploadToken.file_path);
            ((PostRequest) ((PostRequest) ((PostRequest) new PostRequest<>(filesUploadToken.token.url).tag(this)).params(hashMap)).params("file", zipFile)).execute(new LogUploadCallback(file, zipFile));
        }
    }

    private void uploadOfflineData() {
        uploadOfflineData("WorkoutPlayed---", ApiUrls.workoutPlayedUrl, WorkoutPlayed.class);
        uploadOfflineData("WorkoutBrowse---", ApiUrls.workoutBrowseUrl, WorkoutBrowse.class);
        uploadOfflineData("UsersUsed---", ApiUrls.usersUsedUrl, UsersUsed.class);
    }

    /**
     * Returns null when the path is not a regular file. Lines are joined with the platform line
     * separator and no separator is added at the end. The separator is only added once the builder
     * is non-empty, so leading blank lines vanish: lines "", "a" give "a". IOException is rethrown
     * as RuntimeException.
     */
    public String readFileToString(File file) {
        StringBuilder sb = new StringBuilder();
        if (!file.isFile()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                if (!"".equals(sb.toString())) {
                    sb.append(System.getProperty("line.separator"));
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            return sb.toString();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    throw new RuntimeException("IOException occurred. ", e2);
                }
            }
        }
    }

    /**
     * Uploads path files from earlier sessions, using the same three-part name and timestamp rule
     * as uploadLog, and sends the third part of the name as email.
     */
    private void uploadPagePath() {
        for (File logFile : (ArrayList<File>) FileUtils.listFilesInDirWithFilter(App.instance.getFilesDir().getPath() + "/log", new PagePathLogFilter())) {
            String[] split = FileUtils.getFileName(logFile).split("---");
            if (split.length == 3 && Long.parseLong(split[1]) < this.mLogInitTs) {
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                    @Override
                    public final Object doInBackground() throws Throwable {
                        return MainActivity.this.readFileToString(logFile);
                    }

                    @Override
                    public final void onSuccess(Object obj) {
                        String content = (String) obj;
                        if (!CollectionUtils.isEmptyString(content)) {
                            // The last character of the content is dropped before it is wrapped in
                            // brackets, so content "a,b," gives path_list [a,b].
                            String json = "{\"path_list\":[" + content.substring(0, content.length() - 1) + "],\"email\":\"" + split[2] + "\"}";
                            Logger3.verbose(json);
                            ((PostRequest) new PostRequest<>(ApiUrls.pagePathUrl).upJson(json)).execute(new FileDeleteCallback(logFile));
                        }
                    }
                });
            }
        }
    }

    /**
     * Selects the rows that are not expired and have a real athlete id, so rows still at -1 are
     * left out. After a successful post they are marked expired so they are not sent again. If
     * JSON conversion fails, the error is logged and no request is sent.
     */
    private void uploadStatsResults() {
        List find = LitePal.where("expire = ? and athlete_id >= ?", "0", "0").find(AthletesResultsStats.class);
        if (!CollectionUtils.isEmptyList(find)) {
            UploadAthletesResultsStats uploadAthletesResultsStats = new UploadAthletesResultsStats(find);
            try {
                ((PostRequest) new PostRequest<>(ApiUrls.statsUploadUrl).upJson(new JSONObject(JsonParser.gsonNoNulls.toJson(uploadAthletesResultsStats)))).execute(new StringResponseCallback<Result<OkResult>>(0) {
                    @Override
                    public final void onSuccess(Response<Result<OkResult>> httpResponse) {
                        RecyclerUtils.logCalled("onSuccess() called with: response = [", httpResponse, "]");
                        MainActivity.this.markStatsExpire(find);
                    }
                });
            } catch (JSONException e) {
                Logger3.exception("uploadStatsResults() called with: statsList = [" + find + "]", e);
            }
        } else {
            Logger3.warn("uploadStatsResults() No need to upload the data");
        }
    }

    /**
     * Starts the three upload passes, then after 5000 ms posts a background runnable on the shared
     * handler; unRegister before then cancels it.
     */
    @Override
    public void doAction() {
        super.doAction();
        uploadLog();
        uploadPagePath();
        uploadOfflineData();
        sHandler.postDelayed(new BackgroundTaskRunnable(1, this), 5000);
    }

    /**
     * Without a cached uid the method opens login and returns, so the database, the logs and
     * Intercom are never set up and mLogInitTs stays 0. LitePal.use switches to the database named
     * after the uid, and this must happen before any LitePal query.
     */
    @Override
    public void initPre() {
        String uid = ACache.getInstance().getString("uid");
        if (uid == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(32768);
            intent.addFlags(268435456);
            startActivity(intent);
            return;
        }
        List<String> list = RoxsUtils.modelNames;
        LitePal.use(LitePalDB.fromDefault(uid));
        initLog();
        Registration registration = Registration.create().withUserId(uid);
        Intercom.client().registerIdentifiedUser(registration);
        intercomUpdateUser(uid);
        FwInfo fwInfo = App.instance.getFwInfo();
        // The firmware assets are copied only when the saved version differs from the bundled one,
        // and the version is saved only after a successful copy, so a failed copy is retried on
        // the next launch. putInt takes the value first and the key second.
        if (PrefsHolder.getPrefs("").prefs.getInt("fw_info_ver", -1) != fwInfo.ver && ResourceUtils.copyFileFromAssets("fw", AppPaths.getFirmwareDir())) {
            PrefsHolder.getPrefs("").putInt(fwInfo.ver, "fw_info_ver");
        }
        String mp3Version = ResourceUtils.readAssets2String("mp3/ver");
        int savedMp3Version = PrefsHolder.getPrefs("").prefs.getInt("mp3_info_ver", -1);
        int versionCode = CompetitionValidator.getVersionCode(0, mp3Version);
        // The same rule applies to the mp3 assets, whose version comes from the bundled "mp3/ver"
        // file.
        if (versionCode != savedMp3Version && ResourceUtils.copyFileFromAssets("mp3", App.instance.getFilesDir().getPath() + "/mp3")) {
            PrefsHolder.getPrefs("").putInt(CompetitionValidator.getVersionCode(0, mp3Version), "mp3_info_ver");
        }
    }

    @Override
    public void initView(Bundle bundle) {
        // The check avoids adding a second MainFragment when the activity is recreated and the
        // fragment already exists.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.main_content, MainFragment.newInstance());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scan restarts after returning from location settings, whatever the result code.
        if (requestCode == 400) {
            searchBle();
        }
    }

    /**
     * Each return to the foreground checks GPS again and asks for location if it is off.
     */
    @Subscribe
    public void onAppToForeground(OnAppToForeground onAppToForeground) {
        if (!isGpsEnable()) {
            goSettingLocation();
        }
    }

    @Subscribe
    public void onAthleteIdAddedToTablesEvent(AthleteIdToTableEvent athleteIdToTableEvent) {
        getAthlete();
    }

    @Subscribe
    public void onAthletesResultsUpload(AthletesResultsUpload athletesResultsUpload) {
        uploadStatsResults();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    /**
     * The launching intent is handled here, and later intents are handled in onNewIntent.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatViewManager manager = FloatViewManager.getInstance();
        // Removal of the floating view is posted to the main looper rather than done inline.
        new Handler(Looper.getMainLooper()).post(new FloatViewRemover(0, manager));
    }

    /**
     * The cached token file is deleted on every event, but the dialog appears at most once per
     * 5000 ms. With mLastPopTime 0, events at 10000 and 12000 show one dialog, because 2000 is not
     * above 5000. The dialog is built on the activity the tracker reports as current, which may
     * not be this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInElsewhereEvent(LoginInElsewhereEvent loginInElsewhereEvent) {
        Logger3.info("异地登录");
        ACache.getInstance().cacheManager.getFile("token").delete();
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.mLastPopTime > 5000) {
            this.mLastPopTime = currentTimeMillis;
            String message = loginInElsewhereEvent.getMessage();
            Reference activityRef = ActivityTracker.Holder.instance.currentActivityRef;
            AppCompatActivity appCompatActivity = (AppCompatActivity) (activityRef != null ? (Activity) activityRef.get() : null);
            PromptDialog.Builder builder = new PromptDialog.Builder(appCompatActivity);
            if (message == null) {
                message = getString(R.string.login_in_elsewhere);
            }
            builder.setMessage2(message);
            builder.setButtonColor(1);
            PromptDialog promptDialog = (PromptDialog) builder.create();
            promptDialog.setCancelable(false);
            promptDialog.setPositiveButton(getString(R.string.ensure), new MainViewClickRouter(1, appCompatActivity));
            promptDialog.show(appCompatActivity.getSupportFragmentManager());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Subscribe
    public void onPermissionLose(PermissionLose permissionLose) {
        requestPermission();
    }

    /**
     * Registers for events, tries a BLE scan right away and starts listening for network changes;
     * unRegister undoes all three.
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        searchBle();
        NetworkUtils.OnNetworkStatusChangedListener listener = this.mNetworkStatusChangedListener;
        if (listener != null) {
            NetworkUtils.registerNetworkStatusChangedListener(listener);
        }
    }

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);
        sHandler.removeCallbacksAndMessages(null);
        NetworkUtils.OnNetworkStatusChangedListener listener = this.mNetworkStatusChangedListener;
        if (listener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(listener);
        }
    }

    /**
     * Posts each three-part file with the given prefix to the URL after converting its lines to
     * JSON for the given item class, and deletes the file once the post succeeds. An empty
     * conversion returns from the whole method, so the remaining files for this prefix wait for
     * the next call.
     */
    private void uploadOfflineData(String prefix, String url, Class<? extends DataItem> itemClass) {
        for (File file : (ArrayList<File>) FileUtils.listFilesInDirWithFilter(App.instance.getFilesDir().getPath() + "/log", new PrefixFileFilter(prefix))) {
            if (FileUtils.getFileName(file).split("---").length == 3) {
                String json = DataCollection.toJson(FileIOUtils.readFile2List(file), itemClass);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                ((PostRequest) new PostRequest<>(url).upJson(json)).execute(new FileDeleteCallback(file));
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }
}
