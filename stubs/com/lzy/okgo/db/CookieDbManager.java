/*
 * Stand-in for OkGo's cookie database manager (com.lzy.okgo.db; OkGo is not served by any registry): the
 * SerializableCookie rows kept in the SQLite database "okgo.db", keyed by host, name and domain; where clauses
 * take their values as SQL parameters. Set context before the first getInstance().
 */
package com.lzy.okgo.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.cookie.SerializableCookie;

import java.util.ArrayList;
import java.util.List;

public final class CookieDbManager extends SQLiteOpenHelper {
    private static final String TABLE = "cookie";

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    private static CookieDbManager instance;

    private CookieDbManager(Context context) {
        super(context, "okgo.db", null, 1);
    }

    public static synchronized CookieDbManager getInstance() {
        if (instance == null) {
            if (context == null) {
                throw new IllegalStateException("CookieDbManager.context is not set");
            }
            instance = new CookieDbManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (host TEXT, name TEXT, domain TEXT, cookie BLOB, PRIMARY KEY (host, name, domain))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The cookies matching the where clause (all when it is null). */
    public synchronized List<SerializableCookie> query(String where, String[] whereArgs) {
        ArrayList<SerializableCookie> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"cookie"}, where, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                try {
                    list.add(SerializableCookie.decodeCookie(cursor.getBlob(0)));
                } catch (Exception e) {
                    // an unreadable row is skipped
                }
            }
        }
        return list;
    }

    /** Inserts the cookie, replacing the row with the same host, name and domain. */
    public synchronized boolean replace(SerializableCookie cookie) {
        ContentValues values = new ContentValues();
        values.put("host", cookie.host);
        values.put("name", cookie.name);
        values.put("domain", cookie.domain);
        try {
            values.put("cookie", SerializableCookie.encodeCookie(cookie));
        } catch (Exception e) {
            return false;
        }
        return getWritableDatabase().replace(TABLE, null, values) != -1;
    }

    public synchronized int delete(String where, String[] whereArgs) {
        return getWritableDatabase().delete(TABLE, where, whereArgs);
    }
}
