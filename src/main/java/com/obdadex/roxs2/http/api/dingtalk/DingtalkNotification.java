/*
 * Holds the two fields Gson turns into the JSON body. The send method POSTs that body with OkHttp
 * to EasyHttp's host and path plus robot/send. onHttpStart is posted first, then the call is
 * enqueued. A success is parsed into a String by the configured handler; a failure goes through
 * the handler's requestFail. In both cases onHttpEnd follows the result on the main thread.
 */
package com.obdadex.roxs2.http.api.dingtalk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.listener.OnHttpListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A robot-webhook text message ({"msgtype": "text", "text": {"content": ...}}) sent through
 * EasyHttp's settings: its client, its server (the app's backend) and its response handler. The
 * listener hears the outcome on the main thread.
 */
public final class DingtalkNotification {

    /**
     * Joined to the host and path with no separator added.
     */
    private static final String API = "robot/send";

    public String msgtype;
    public Text text;

    public static final class Text {
        public String content;
    }

    /**
     * Sends nothing; the fields stay null until set.
     */
    public DingtalkNotification() {
    }

    /** Sends the given log files (each name and its text) at once. */
    public DingtalkNotification(ArrayList<File> logFiles) {
        StringBuilder content = new StringBuilder("ROX Pro logs\n");
        for (File file : logFiles) {
            content.append("\n").append(file.getName()).append("\n");
            try {
                content.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A file that cannot be read adds the exception's text in place of its contents,
                // and the other files still go out.
                content.append(e);
            }
        }
        msgtype = "text";
        text = new Text();
        text.content = content.toString();
        // Sending starts from the constructor, and HttpCallBack only logs the outcome.
        send(new com.obdadex.roxs2.http.api.HttpCallBack<>());
    }

    public void send(final OnHttpListener<String> listener) {
        final EasyConfig config = EasyConfig.getInstance();
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(config.getServer().getHost() + config.getServer().getPath() + API)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(this)))
                .build();
        // Posted before the call is enqueued, so on the main thread it runs ahead of the success
        // or failure callbacks, which are posted to the same handler.
        main.post(() -> listener.onHttpStart(this));
        config.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = (String) config.getHandler().requestSucceed(response, String.class);
                    main.post(() -> {
                        listener.onHttpSuccess(result);
                        listener.onHttpEnd(DingtalkNotification.this);
                    });
                } catch (Exception e) {
                    // An exception from requestSucceed goes to failed, the same as a network
                    // failure.
                    failed(e);
                } finally {
                    // Closed in every case, after the result has been read or the failure handed
                    // off.
                    response.close();
                }
            }

            private void failed(Exception e) {
                // The listener receives the exception that requestFail returns, not the raw one;
                // it is worked out on OkHttp's callback thread before the post.
                Exception failure = config.getHandler().requestFail(e);
                main.post(() -> {
                    listener.onHttpFail(failure);
                    listener.onHttpEnd(DingtalkNotification.this);
                });
            }
        });
    }
}
