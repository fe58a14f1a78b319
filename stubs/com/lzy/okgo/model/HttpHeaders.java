/*
 * Stand-in for OkGo's com.lzy.okgo.model.HttpHeaders (OkGo is not served by any registry): ordered request
 * headers, merged from OkGo's common headers and the request's own.
 */
package com.lzy.okgo.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HttpHeaders implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String HEAD_KEY_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String HEAD_KEY_USER_AGENT = "User-Agent";

    private static String acceptLanguage;
    private static String userAgent;

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null && headers.headersMap != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    public void clear() {
        headersMap.clear();
    }

    public Set<String> getNames() {
        return headersMap.keySet();
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    /** The Accept-Language sent with every request: the one set, else the default locale's. */
    public static String getAcceptLanguage() {
        // This stub builds the value again from the current default locale on every call, while
        // OkGo stores the first value it builds and returns that afterwards.
        if (acceptLanguage == null || acceptLanguage.isEmpty()) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            StringBuilder sb = new StringBuilder(language);
            if (!country.isEmpty()) {
                sb.append('-').append(country).append(',').append(language).append(";q=0.8");
            }
            return sb.toString();
        }
        return acceptLanguage;
    }

    public static void setAcceptLanguage(String language) {
        acceptLanguage = language;
    }

    /** The User-Agent sent with every request when one is set. */
    public static String getUserAgent() {
        // This stub gives null until setUserAgent is called, unlike OkGo, which builds a default
        // browser-style User-Agent when none is set and keeps it.
        return userAgent;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : headersMap.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
