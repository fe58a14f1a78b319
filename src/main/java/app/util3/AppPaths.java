/*
 * Builds path strings for folders under the app's internal files directory, and for temp its cache
 * directory, plus a user-agent string. Every method reads App.instance.
 */
package app.util3;

import android.os.Build;

import com.obdadex.roxs2.base.App;

public final class AppPaths {
    public static String getAudioDir() {
        return App.instance.getFilesDir().getPath() + "/audio";
    }

    public static String getLogDir() {
        return App.instance.getFilesDir().getPath() + "/log";
    }

    public static String getFirmwareDir() {
        return App.instance.getFilesDir().getPath() + "/fw";
    }

    /**
     * Unlike the other getters, this one makes sure its folder exists before returning the path. The rest
     * only build strings under the files or cache directory.
     */
    public static String getTempDir() {
        String pathStr = App.instance.getCacheDir().getPath() + "/temp";
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(com.blankj.utilcode.util.FileUtils.getFileByPath(pathStr));
        return pathStr;
    }

    public static String getTestDir() {
        return App.instance.getFilesDir().getPath() + "/test";
    }

    public static String getUserAgent() {
        String appVersion = AppInfo.getVersionName(App.instance);
        String udid = AppInfo.getUdid();
        // getInstance creates the shared Singleton if none exists yet; the returned value is not
        // kept.
        Singleton.getInstance().getClass();
        String systemVersion = Build.VERSION.RELEASE;
        Singleton.getInstance().getClass();
        // With version 2.1, udid u1, release 13 and model M this gives "example_app/android 2.1:
        // c=, udid=u1, sv=13, cb=M". The c field is always empty.
        return "example_app/android " + appVersion + ": c=, udid=" + udid + ", sv=" + systemVersion + ", cb=" + Build.MODEL;
    }

    public static String getVideoDir() {
        return App.instance.getFilesDir().getPath() + "/video";
    }
}
