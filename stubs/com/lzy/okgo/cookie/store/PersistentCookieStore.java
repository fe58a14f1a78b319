/*
 * Stand-in for OkGo's database-backed cookie store (com.lzy.okgo.cookie.store; OkGo is not served by any registry):
 * cookies per host in memory (keyed name@domain), written through to CookieDbManager; expired cookies are dropped.
 */
package com.lzy.okgo.cookie.store;

import com.lzy.okgo.cookie.SerializableCookie;
import com.lzy.okgo.db.CookieDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {
    public HashMap<String, ConcurrentHashMap<String, Cookie>> cookies = new HashMap<>();

    /** A store holding the cookies saved in the database (CookieDbManager.context must be set). */
    public static PersistentCookieStore load() {
        PersistentCookieStore store = new PersistentCookieStore();
        for (SerializableCookie item : CookieDbManager.getInstance().query(null, null)) {
            if (!store.cookies.containsKey(item.host)) {
                store.cookies.put(item.host, new ConcurrentHashMap<>());
            }
            Cookie cookie = item.getCookie();
            store.cookies.get(item.host).put(getCookieToken(cookie), cookie);
        }
        return store;
    }

    public static String getCookieToken(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> urlCookies) {
        for (Cookie cookie : urlCookies) {
            saveCookie(url, cookie);
        }
    }

    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        String host = url.host();
        if (!cookies.containsKey(host)) {
            cookies.put(host, new ConcurrentHashMap<>());
        }
        if (isExpired(cookie)) {
            removeCookie(url, cookie);
            return;
        }
        cookies.get(host).put(getCookieToken(cookie), cookie);
        CookieDbManager.getInstance().replace(new SerializableCookie(host, cookie));
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        ArrayList<Cookie> list = new ArrayList<>();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return list;
        }
        for (Cookie cookie : new ArrayList<>(hostCookies.values())) {
            if (isExpired(cookie)) {
                removeCookie(url, cookie);
            } else if (cookie.matches(url)) {
                list.add(cookie);
            }
        }
        return list;
    }

    public synchronized boolean removeCookie(HttpUrl url, Cookie cookie) {
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null || hostCookies.remove(getCookieToken(cookie)) == null) {
            return false;
        }
        CookieDbManager.getInstance().delete("host=? and name=? and domain=?",
                new String[]{url.host(), cookie.name(), cookie.domain()});
        return true;
    }

    public synchronized boolean removeAllCookie() {
        cookies.clear();
        CookieDbManager.getInstance().delete(null, null);
        return true;
    }
}
