/*
 * Keeps one cached holder per preferences file in a static map, created on first request by get,
 * which every static factory alias calls. Every write opens an editor, sets one value and calls
 * apply, so the change is visible in memory at once while the disk write happens in the
 * background. Reads go straight to the underlying SharedPreferences.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One holder per preferences file; a blank name means the app's default file. Integer setters take
 * the value first and the key second, as all their callers pass them.
 */
public final class PrefsHolder {

    private static final String DEFAULT_NAME = "spUtils";
    /**
     * Only touched inside the synchronized get, which keeps lookup and insert atomic.
     */
    private static final Map<String, PrefsHolder> HOLDERS = new HashMap<>();

    public final SharedPreferences prefs;
    /**
     * The same object as prefs.
     */
    public final SharedPreferences preferences;

    private PrefsHolder(SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
    }

    public static synchronized PrefsHolder get(String name) {
        // A null, empty or whitespace-only name maps to the default file, so all three share one
        // holder.
        String fileName = name == null || name.trim().isEmpty() ? DEFAULT_NAME : name;
        PrefsHolder holder = HOLDERS.get(fileName);
        if (holder == null) {
            holder = new PrefsHolder(Utils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE));
            HOLDERS.put(fileName, holder);
        }
        return holder;
    }

    public static PrefsHolder getInstance(String name) {
        return get(name);
    }

    public static PrefsHolder of(String name) {
        return get(name);
    }

    public static PrefsHolder getPrefs(String name) {
        return get(name);
    }

    public static PrefsHolder forName(String name) {
        return get(name);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * The key comes second, the reverse of the other setters.
     */
    public void putInt(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    public void saveInt(int value, String key) {
        putInt(value, key);
    }

    public void save(int value, String key) {
        putInt(value, key);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
