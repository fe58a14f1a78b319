package app.util3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.obdadex.roxs2.base.App;

/**
 * The app's version name and this device's id, as the user agent and uploads report them.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The installed version name, "" when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The device's Android id. */
    public static String getUdid() {
        String id = Settings.Secure.getString(App.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The key the settlement score code salts with (dash-separated parts). The shipped key is not in
     * the tree, so this is the app's package name.
     */
    public static String getKey() {
        return Utils.getApp().getPackageName();
    }
}
