/*
 * Stand-in for OkGo's cookie jar (com.lzy.okgo.cookie; OkGo is not served by any registry): hands okhttp's
 * cookies to and from the cookie store.
 */
package com.lzy.okgo.cookie;

import com.lzy.okgo.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarAdapter implements CookieJar {
    public PersistentCookieStore cookieStore;

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieStore != null) {
            cookieStore.saveCookie(url, cookies);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        if (cookieStore == null) {
            return java.util.Collections.emptyList();
        }
        return cookieStore.loadCookie(url);
    }
}
