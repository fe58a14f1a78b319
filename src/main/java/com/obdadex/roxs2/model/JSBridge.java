/*
 * Lets a WebView page call Java methods marked @JavascriptInterface and sends results back by
 * running JavaScript functions in that page. Page calls reach app state such as the cache, log
 * files, the Bluetooth client, the status bar and find-in-page, and every reply goes through the
 * four-argument eval, which builds a javascript: call and posts it to the WebView. Construction
 * registers the instance with the default EventBus, so connection-status and RFID events reach the
 * page as they arrive. Only the WebView-taking constructor sets mWebView; without it eval returns
 * early, and methods that use mWebView directly need it set.
 */
package com.obdadex.roxs2.model;

import app.ble.HostRoxsHelper;
import app.hex.HexUtils;
import com.inuker.bluetooth.library.BluetoothClient;
import logging.CodeLogger;
import app.json.JsonParser;
import app.blelog.BleLogger;
import app.log.Logger2;
import app.log.Logger3;
import app.stats.PageTimeTracker;
import app.util3.AppPaths;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.model.event.LoginInElsewhereEvent;
import com.obdadex.roxs2.model.event.RfidMsgReceived;
import com.obdadex.roxs2.utils.cache.ACache;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {

    private WebView mWebView;
    /**
     * Bluetooth client fetched once when the instance is created; requestConnectionPriority, write
     * and read forward to it.
     */
    private final BluetoothClient mClient = HostRoxsHelper.getManager();

    public JSBridge() {
        EventBus.getDefault().register(this);
    }

    public JSBridge(WebView webView) {
        this();
        mWebView = webView;
    }

    /**
     * 把All ROX变化结果通过js接口传给web
     */
    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange event) {
        // The event's contents are ignored: the whole current host list is serialized with Gson
        // and sent as text, so the page always receives a full snapshot.
        List<?> als = App.instance.hostRoxsList;
        String stringJson = JsonParser.GSON.toJson(als);
        eval("onConnectionStatusChange", stringJson, true, JSBridge::logConnectionStatus);
    }

    @JavascriptInterface
    public void getAllROX() {
        // Lets the page pull the same snapshot on demand by feeding a fresh event to the
        // subscriber.
        onConnectionStatusChange(new ConnectionStatusChange());
    }

    /**
     * 把rfid触发结果通过js接口传给web。
     */
    @Subscribe
    public void onRfidReceived(RfidMsgReceived event) {
        // The page receives whatever text RfidMsgReceived.toString produces, passed in text mode.
        eval("onRfidReceived", event.toString(), true, JSBridge::logRfidReceived);
    }

    @JavascriptInterface
    public void devData(String status, String param) {
        Logger3.info("devData() called with: type = [" + status + "], data = [" + param + "]");
        // Only the ATHLETE_RFID_SN type is handled; any other type is logged and ignored.
        if ("ATHLETE_RFID_SN".equals(status)) {
            try {
                // Parsing first rejects malformed JSON, which is logged and not stored. Valid
                // input is stored re-serialized under a cache key taken from the cached "uid"
                // value rather than under a fixed key.
                JSONObject json = new JSONObject(param);
                String key = ACache.getInstance().getAsString("uid");
                ACache.getInstance().put(key, json.toString());
            } catch (JSONException e) {
                Logger3.error("devData() called with: type = [" + status + "], data = [" + param + "]", e);
            }

        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Builds a one-off logger tagged "js" that writes to file with stack trace and thread
        // info, then logs the page's message at VERBOSE level.
        Logger2.Builder builder = Logger3.tag("js");
        builder.fileEnabled = true;
        builder.withStackTrace = true;
        builder.withThread = true;
        String constructMessage = CodeLogger.concat("log(JSBridge) called with: message = \n", message);
        builder.build().log(Log.VERBOSE, constructMessage);
    }

    @JavascriptInterface
    public void n2w(int countNum) {
        // Calls the page's n2w countNum + 1 times with "i,countNum" as raw arguments: countNum 2
        // gives n2w(0,2), n2w(1,2), n2w(2,2); a negative countNum sends nothing.
        for (int i = 0; i <= countNum; i++) {
            eval("n2w", i + "," + countNum);
        }
    }

    @JavascriptInterface
    public void w2n(int a, int targetNum) {
        // Echoes targetNum back to the page's w2n only when a equals it; a mismatch sends nothing.
        if (a == targetNum) {
            eval("w2n", String.valueOf(targetNum));
        }
    }

    @JavascriptInterface
    public void getLongText() {
        Random random = new Random();
        // 2 MiB of random bytes encode with Base64 NO_WRAP to 4 × ceil(2097152 / 3) = 2,796,204
        // characters on one line; Base64 output has no backslash, backtick or dollar, so eval's
        // escaping leaves it unchanged.
        byte[] bytes = new byte[2 * 1024 * 1024];
        random.nextBytes(bytes);
        String renderBase64Img = Base64.encodeToString(bytes, Base64.NO_WRAP);

        String sourceString = "getLongText";
        eval(sourceString, renderBase64Img, true);
    }

    @JavascriptInterface
    public void pagePath(String projectName, String className, String actionName) {
        // Forwards the page's project, class and action names unchanged to PageTimeTracker.
        PageTimeTracker.getInstance().handleLifecycleEvent(projectName, className, actionName);
    }

    @JavascriptInterface
    public void shareLog(String jsonFileArrayString) {
        // mWebView must be set here; a null context or an empty argument only logs a warning.
        Context context = mWebView.getContext();
        boolean checkContext = context != null;
        boolean checkJSON = !TextUtils.isEmpty(jsonFileArrayString);
        if (checkContext && checkJSON) {
            List<File> files = new ArrayList<>();
            try {
                // Expects a JSON array of file names relative to the log directory. Each name is
                // joined to that directory, and names that resolve outside it, such as "../x", are
                // skipped. Malformed JSON logs an error and starts no zip.
                JSONArray ja = new JSONArray(jsonFileArrayString);
                for (int i = 0; i < ja.length(); i++) {
                    String subJsonFileName = ja.getString(i);
                    String subPath = PathUtils.join(AppPaths.getLogDir(), subJsonFileName);
                    if (!isInLogDir(subPath)) {
                        Logger3.warn("shareLog() skipped file outside log dir: " + subJsonFileName);
                        continue;
                    }
                    File file = new File(subPath);
                    files.add(file);
                }
                // Zipping and sharing run in ZipTask on an IO thread, so this method returns
                // before the archive exists.
                ThreadUtils.executeByIo(new ZipTask(files, context));
            } catch (JSONException e) {
                Logger3.error("shareLog() called with: fileNames = [" + jsonFileArrayString + "]", e);
            }
        } else {
            Logger3.warn("shareLog() called with: fileNames = [" + jsonFileArrayString + "]");
        }
    }

    @JavascriptInterface
    public void getLogList() {
        // Keeps only names starting with "ble---" or "app---", which also ensures the "---"
        // separator that toLogInfo splits on; the zips ZipTask writes lack these prefixes and are
        // not listed.
        List<File> files = FileUtils.listFilesInDirWithFilter(AppPaths.getLogDir(), new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                return name.startsWith("ble---") || name.startsWith("app---");
            }
        });
        List<Map> logInfos = files.stream().map(JSBridge::toLogInfo).collect(Collectors.toList());

        // The list is sent in text mode, so the page receives a JSON string to parse; the page's
        // return value is only logged.
        eval("getLogList", JsonParser.GSON.toJson(logInfos), true, JSBridge::onLogListResult);
    }

    /**
     * @see JSBridge#eval(String, String, boolean, ValueCallback)
     */
    @JavascriptInterface
    public void getLatestLogContent() {
        // The name comes from BleLogger rather than the page, so no log-dir check is made
        // here.
        String fileName = BleLogger.fileName;
        String path = PathUtils.join(AppPaths.getLogDir(), fileName);
        // If the read yields null or an empty string, the length is logged as 0 and eval calls the
        // page function with no argument.
        String diagsInfo = FileIOUtils.readFile2String(FileUtils.getFileByPath(path));
        String sourceString = "getLatestLogContent";
        Logger3.info("getLatestLogContent() called, length = " + (diagsInfo == null ? 0 : diagsInfo.length()));

        eval(sourceString, diagsInfo, true, JSBridge::onLatestLogContentResult);
    }

    /**
     * 返回给前端的json形如:
     * <pre class="prettyprint lang-java-fail">
     * {
     * name: '',
     * type: '',
     * length: '',
     * ts: ''
     * }
     * </pre>
     */
    static Map toLogInfo(File file) {
        // All values are strings, and ts is the text between the first and second "---":
        // "ble---123.log" gives type "ble" and ts "123.log". Any name without the "ble---" prefix
        // is typed "app". Requires text after "---" in the name; getLogList's filter supplies the
        // separator.
        Map<String, String> result = new HashMap<>();
        String fileName = file.getName();
        result.put("name", fileName);
        result.put("type", fileName.startsWith("ble---") ? "ble" : "app");
        result.put("length", String.valueOf(file.length()));
        result.put("ts", fileName.split("---")[1]);
        return result;
    }

    /**
     * @see JSBridge#eval(String, String, boolean, ValueCallback)
     */
    @JavascriptInterface
    public void getLogContent(String fileNameWithSuffix) {
        // Same log-dir check as shareLog: a name that escapes the directory logs a warning, and
        // the page gets no reply.
        String path = PathUtils.join(AppPaths.getLogDir(), fileNameWithSuffix);
        if (!isInLogDir(path)) {
            Logger3.warn("getLogContent() called with file outside log dir: " + fileNameWithSuffix);
            return;
        }
        String diagsInfo = FileIOUtils.readFile2String(FileUtils.getFileByPath(path));
        String sourceString = "getLogContent";
        Logger3.info("getLogContent() called, length = " + (diagsInfo == null ? 0 : diagsInfo.length()));
        eval(sourceString, diagsInfo, true, JSBridge::onLogContentResult);
    }

    @JavascriptInterface
    public void back() {
        if (null == mWebView) {
            return;
        }
        Context context = mWebView.getContext();
        if (null == context) {
            return;
        }

        // Only a SupportActivity host handles back; any other context, or a missing WebView or
        // context, makes this a no-op.
        boolean valid = context instanceof SupportActivity;
        if (valid) {
            ((SupportActivity) context).onBackPressedSupport();
        }
    }

    @JavascriptInterface
    public void findAll(String findKey) {
        boolean valid = false == TextUtils.isEmpty(findKey);
        if (valid) {
            // WebView methods must run on its UI thread, while JavascriptInterface calls arrive on
            // another thread, so the search is posted; an empty key is ignored.
            mWebView.post(() -> doFindAll(findKey));
        }
    }

    @JavascriptInterface
    public void findNext(boolean forward) {
        // Moves to the next match (forward true) or the previous one from the last findAll search,
        // on the UI thread.
        mWebView.post(() -> mWebView.findNext(forward));
    }

    @JavascriptInterface
    public void setFindListener() {
        Logger3.info("setFindListener() called");
        // Matches from findAll reach the page only after this listener is installed.
        mWebView.post(() -> installFindListenerInternal());
    }

    @JavascriptInterface
    public void onError(int errorCode, String token, String tokenError, String message) {

        Logger3.warn("onError() called with: [code, token, message, error] = [" + errorCode + ", "
                + token + ", " + tokenError + ", " + message + "]");

        if (errorCode == 401) {// 身份认证错误

            // token有内容并且与本地token相同，说明在其他浏览器上登录陆了！
            String currentToken = ACache.getInstance().getAsString("token");
            // A null cached token never matches, so nothing is posted when no local token exists;
            // a differing token is only logged.
            if (currentToken != null && currentToken.equals(token)) {
                LoginInElsewhereEvent loginInElsewhereEvent = new LoginInElsewhereEvent(tokenError, message);
                EventBus.getDefault().post(loginInElsewhereEvent);
            }
        }
    }

    @JavascriptInterface
    public void changeStatusBarColor(String color) {
        if (null == mWebView) {
            return;
        }
        Context context = mWebView.getContext();
        if (null == context) {
            return;
        }
        if (context instanceof SupportActivity) {
            // Only the top fragment is recoloured, and only when it is an androidx Fragment,
            // because ImmersionBar.with is given a Fragment; the change is posted to the UI
            // thread.
            ISupportFragment fragment = ((SupportActivity) context).getTopFragment();

            if (fragment instanceof Fragment) {
                Runnable task = () -> applyStatusBarColor(fragment, color);
                mWebView.post(task);
            }
        }
    }

    @JavascriptInterface
    public void athleteChange() {
        Logger3.info("athleteChange() called");
        App app = App.instance;
        // Asks App to reload club athletes, passing null as its argument.
        app.loadClubAthletes(null);
    }

    /** ----------------------------- ble ----------------------------*/
    @JavascriptInterface
    public void requestConnectionPriority(String bluetoothDeviceAddress, int lowPower) {
        // Forwards the address and the int value unchanged to the Bluetooth client.
        mClient.requestConnectionPriority(bluetoothDeviceAddress, lowPower);
    }

    @JavascriptInterface
    public void write(String bluetoothDeviceAddress, String serviceUUIDString, String characteristicUUIDString, String payload) {
        // A malformed UUID string makes UUID.fromString throw IllegalArgumentException before
        // anything is written. The payload is a hex string that HexUtils turns into bytes, and the
        // write status is only logged, never sent to the page.
        UUID service = UUID.fromString(serviceUUIDString);
        UUID characteristic = UUID.fromString(characteristicUUIDString);

        byte[] data = HexUtils.hexToBytes(payload);
        mClient.write(bluetoothDeviceAddress, service, characteristic, data, status -> onWriteResult(status));
    }

    @JavascriptInterface
    public void read(String bluetoothDeviceAddress, String serviceUUIDString, String characteristicUUIDString, String func) {
        UUID service = UUID.fromString(serviceUUIDString);
        UUID characteristic = UUID.fromString(characteristicUUIDString);
        // The read result is only logged as a status and a byte count; the page receives nothing
        // back.
        mClient.read(bluetoothDeviceAddress, service, characteristic, (status, value) -> onReadResult(status, value));
    }

    /**
     * The shorter overloads fill in defaults: no argument, raw (non-text) mode and no callback.
     */
    private void eval(String functionName) {
        eval(functionName, null);
    }

    private void eval(String functionName, String argument) {
        eval(functionName, argument, false, null);
    }

    private void eval(String functionName, String argument, boolean isText) {
        eval(functionName, argument, isText, null);
    }

    private void eval(String functionName, String argument, boolean isText, ValueCallback<String> callback) {
        // A missing WebView or an empty function name drops the call silently.
        boolean valid = null != mWebView && false == TextUtils.isEmpty(functionName);
        if (false == valid) {
            return;
        }

        String sourceString = "";
        // A null or empty argument yields name(). Otherwise, text mode wraps the argument in a
        // backtick template literal and raw mode inserts it as a JavaScript expression, so raw
        // callers must pass valid JS such as JSON or "0,2".
        if (TextUtils.isEmpty(argument)) {
            sourceString = "javascript:" + functionName + "()";
        } else {
            if (isText) {
                // 转义模板字符串中的特殊字符，使文本原样传给web
                String escaped = argument.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
                sourceString = "javascript:" + functionName + "(`" + escaped + "`)";
            } else {
                sourceString = "javascript:" + functionName + "(" + argument + ")";
            }
        }
        final String finalSource = sourceString;

        // evaluateJavascript must run on the UI thread, hence the post; any callback receives the
        // page function's return value as a JSON string.
        mWebView.post(() -> mWebView.evaluateJavascript(finalSource, callback));
    }

    private static boolean isInLogDir(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String base = new File(AppPaths.getLogDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator requires a true child path, so the log dir itself and a
            // sibling such as "log2" next to "log" both fail; an IOException during resolution
            // also returns false.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * These static methods serve as ValueCallback targets and only log what the page function
     * returned.
     */
    static void logConnectionStatus(String msg) {
        Logger3.info("onConnectionStatusChange#: " + msg);
    }

    static void logRfidReceived(String msg) {
        Logger3.info("onRfidReceived#: " + msg);
    }

    static void onLogListResult(String msg) {
        Logger3.info("getLogList#: " + msg);
    }

    static void onLatestLogContentResult(String msg) {
        Logger3.info("getLatestLogContent#: " + msg);
    }

    static void onLogContentResult(String msg) {
        Logger3.info("getLogContent#: " + msg);
    }

    /**
     * Logs only the status and the length, not the bytes read; a null value counts as length 0.
     */
    static void onReadResult(int status, byte[] value) {
        Logger3.info("read#: status = " + status + ", length = " + (value == null ? 0 : value.length));
    }

    public static void onWriteResult(int status) {
        Logger3.info("write#: status = " + status);
    }

    private static void applyStatusBarColor(ISupportFragment fragment, String color) {
        String finalColor = color;

        // The cast relies on the instanceof Fragment check in changeStatusBarColor.
        ImmersionBar.with((Fragment) fragment)
                // 状态栏或导航栏初始化时的颜色
                .barColor(finalColor)
                // 状态栏字体和导航栏内容自动变色，必须指定状态栏颜色才可以自动变色
                .autoDarkModeEnable(true)
                .init();
    }

    private void doFindAll(String findKey) {
        // Results come back only through a FindListener installed by setFindListener.
        mWebView.findAllAsync(findKey);
    }

    private void installFindListenerInternal() {
        mWebView.setFindListener(new WebView.FindListener() { // android 4.1+
            @Override
            public void onFindResultReceived(int numberOfTimesFoundSubString, int zeroIndexPositionOfTotalMatched, boolean nowStopAtFirstMatchedSubString) {
                String msg = "onFindResultReceived() called with: position = ["
                        + numberOfTimesFoundSubString + "], all = [" + zeroIndexPositionOfTotalMatched
                        + "], b = [" + nowStopAtFirstMatchedSubString + "]";
                Logger3.info(msg);

                HashMap postMap = new HashMap<>();

                // CodeLogger.putPair fills postMap with the keys "position" and "all" and the
                // first two values; the map is then sent in raw mode, so the page receives an
                // object, not a string.
                CodeLogger.putPair(numberOfTimesFoundSubString, postMap, "position", zeroIndexPositionOfTotalMatched, "all");

                String msgInfo = JsonParser.GSON.toJson(postMap);

                String sourceString = "onFindResultReceived";
                Object postData = msgInfo;
                eval(sourceString, (String) postData);
            }
        });
    }

    /**
     * Background task that zips the chosen log files into the log directory and then opens a share
     * chooser for the archive.
     */
    private static class ZipTask extends ThreadUtils.SimpleTask<String> {

        private List<File> mFiles; // 日志文件
        private Context mContext;

        public ZipTask(List<File> files, Context context) {
            mFiles = files;
            mContext = context;
        }

        @Override
        public String doInBackground() throws Throwable {
            // The name is the current local time, with hyphens in the time part, plus ".log.zip",
            // so two shares within the same second use the same file name.
            String fileName = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")
                    .format(new Date().getTime());
            String logDir = AppPaths.getLogDir();
            String zipName = PathUtils.join(logDir, fileName + ".log.zip");
            File zip = new File(zipName);
            // An empty result tells onSuccess to show nothing; it stays empty when mFiles is null
            // or zipFiles returns false.
            String result = "";
            if (mFiles != null) {
                if (ZipUtils.zipFiles(mFiles, zip)) {
                    result = zip.getPath();
                }
            }
            return result;
        }

        @Override
        public void onSuccess(String result) {
            boolean valid = false == TextUtils.isEmpty(result);
            if (valid) {
                File file = new File(result);
                // The authority must match a FileProvider declared as the package name plus
                // ".provider", otherwise getUriForFile throws IllegalArgumentException.
                String authority = App.instance.getPackageName() + ".provider";
                Uri uri = FileProvider.getUriForFile(mContext, authority, file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(shareIntent, "Share log file"));
            }
        }
    }
}
