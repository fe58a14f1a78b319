package com.obdadex.roxs2.http.model;

import android.app.Application;

import com.google.gson.Gson;
import com.hjq.http.config.IRequestHandler;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.utils.net.ResponseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * EasyHttp's response handling, the same rules as the app's OkGo callbacks: text for String, else
 * JSON into the requested type; an envelope whose meta code is neither 200 nor missing fails with a
 * {@link ResponseException}, and an HTTP error status fails too.
 */
public final class RequestHandler implements IRequestHandler {

    private static final Gson GSON = new Gson();

    private final Application application;

    public RequestHandler(Application application) {
        this.application = application;
    }

    @Override
    public Object requestSucceed(Response response, Type type) throws Exception {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (type == String.class) {
            return text;
        }
        Object value = GSON.fromJson(text, type);
        if (value instanceof Result && ((Result<?>) value).throwException()) {
            Result<?> result = (Result<?>) value;
            throw new ResponseException(result.getMessage(), result.getCode(), result);
        }
        return value;
    }

    @Override
    public Exception requestFail(Exception e) {
        return e;
    }
}
