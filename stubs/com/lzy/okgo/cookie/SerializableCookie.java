/*
 * Stand-in for OkGo's com.lzy.okgo.cookie.SerializableCookie (OkGo is not served by any registry): an okhttp
 * cookie with the host it came from, serializable so the cookie database can keep it.
 */
package com.lzy.okgo.cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;

    public String host;
    public String name;
    public String domain;
    private transient Cookie cookie;

    public SerializableCookie(String host, Cookie cookie) {
        this.cookie = cookie;
        this.host = host;
        this.name = cookie.name();
        this.domain = cookie.domain();
    }

    public Cookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String cookieName = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String cookieDomain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder().name(cookieName).value(value).expiresAt(expiresAt).path(path);
        builder = hostOnly ? builder.hostOnlyDomain(cookieDomain) : builder.domain(cookieDomain);
        if (secure) {
            builder.secure();
        }
        if (httpOnly) {
            builder.httpOnly();
        }
        cookie = builder.build();
    }

    public static byte[] encodeCookie(SerializableCookie cookie) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cookie);
        }
        return bytes.toByteArray();
    }

    public static SerializableCookie decodeCookie(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (SerializableCookie) in.readObject();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SerializableCookie)) {
            return false;
        }
        SerializableCookie that = (SerializableCookie) o;
        return equal(host, that.host) && equal(name, that.name) && equal(domain, that.domain);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return 31 * result + (domain != null ? domain.hashCode() : 0);
    }
}
