/*
 * Stand-in for OkGo's com.lzy.okgo.callback.FileCallback (OkGo is not served by any registry): writes the
 * response body to a file (the given folder and name, else the external downloads folder and the name from
 * the headers or the URL), reporting downloadProgress on the main thread, and delivers the file.
 */
package com.lzy.okgo.callback;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private String destFileName;

    public FileCallback() {
        this(null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String url = response.request().url().toString();
        String dir = destFileDir;
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        }
        String name = destFileName;
        if (TextUtils.isEmpty(name)) {
            name = fileNameOf(response, url);
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs() && !folder.isDirectory()) {
            throw new IOException("cannot create folder " + folder);
        }
        File file = new File(folder, name);
        ResponseBody body = response.body();
        // A missing body fails the download here with an IOException, whereas OkGo's own file
        // converter returns null for it.
        if (body == null) {
            throw new IOException("empty response body for " + url);
        }
        final Progress progress = new Progress();
        progress.url = url;
        progress.folder = folder.getAbsolutePath();
        progress.fileName = name;
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = body.contentLength();
        progress.status = Progress.LOADING;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (progress.advance(len)) {
                    final Progress snapshot = copy(progress);
                    OkGo.getInstance().getDelivery().post(() -> downloadProgress(snapshot));
                }
            }
            out.flush();
        } finally {
            response.close();
        }
        progress.status = Progress.FINISH;
        progress.fraction = 1f;
        final Progress last = copy(progress);
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(last));
        return file;
    }

    private static Progress copy(Progress p) {
        Progress c = new Progress();
        c.url = p.url;
        c.folder = p.folder;
        c.fileName = p.fileName;
        c.filePath = p.filePath;
        c.totalSize = p.totalSize;
        c.currentSize = p.currentSize;
        c.fraction = p.fraction;
        c.speed = p.speed;
        c.status = p.status;
        return c;
    }

    private static String fileNameOf(okhttp3.Response response, String url) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int i = disposition.toLowerCase().indexOf("filename=");
            if (i >= 0) {
                String name = disposition.substring(i + 9).replace("\"", "").trim();
                int end = name.indexOf(';');
                name = end >= 0 ? name.substring(0, end) : name;
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download_" + System.currentTimeMillis() : name;
    }
}
