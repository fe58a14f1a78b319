/*
 * Stand-in for OkGo's com.lzy.okgo.cache.CacheEntity (OkGo is not served by any registry): one stored response
 * (code, message, content type, body), kept as a file in the app's cache folder under its request's cache key.
 */
package com.lzy.okgo.cache;

import android.content.Context;

import com.lzy.okgo.OkGo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

public final class CacheEntity {
    public String key;
    public long localExpire;
    public int code;
    public String message;
    public String contentType;
    public byte[] data;

    /**
     * Entries are kept as files named by the MD5 of their key in the app's cache folder, where
     * OkGo keeps its cache in a SQLite database table.
     */
    private static File fileFor(String key) {
        Context context = OkGo.getInstance().getContext();
        if (context == null || key == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            File dir = new File(context.getCacheDir(), "okgo_cache");
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The entry stored under key, or null when there is none or it is older than cacheTime ms (-1: never old). */
    public static synchronized CacheEntity read(String key, long cacheTime) {
        File file = fileFor(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            CacheEntity entity = new CacheEntity();
            entity.key = in.readUTF();
            entity.localExpire = in.readLong();
            entity.code = in.readInt();
            entity.message = in.readUTF();
            entity.contentType = in.readUTF();
            entity.data = new byte[in.readInt()];
            in.readFully(entity.data);
            if (!key.equals(entity.key)) {
                return null;
            }
            if (cacheTime != -1 && entity.localExpire + cacheTime < System.currentTimeMillis()) {
                return null;
            }
            return entity;
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void write(String key, int code, String message, String contentType, byte[] data) {
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeUTF(key);
            out.writeLong(System.currentTimeMillis());
            out.writeInt(code);
            out.writeUTF(message == null ? "" : message);
            out.writeUTF(contentType == null ? "" : contentType);
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            file.delete();
        }
    }

    public static synchronized boolean remove(String key) {
        File file = fileFor(key);
        return file != null && file.delete();
    }

    /** The stored response as an okhttp response to the given request. */
    public okhttp3.Response toResponse(okhttp3.Request request) {
        // The rebuilt response carries no headers, since none are stored, whereas OkGo's
        // CacheEntity keeps the response headers with the body.
        MediaType type = contentType == null || contentType.isEmpty() ? null : MediaType.parse(contentType);
        return new okhttp3.Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message(message == null ? "" : message)
                .body(ResponseBody.create(type, data))
                .build();
    }
}
