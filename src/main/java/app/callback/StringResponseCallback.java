package app.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.event.LoginInElsewhereEvent;
import com.obdadex.roxs2.utils.net.ResponseException;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * The app's OkGo callback: reads the body as text, or as JSON into the type the subclass names
 * (a {@link Result} envelope or any model). An envelope whose meta code is neither 200 nor missing
 * fails with a {@link ResponseException} and reaches onError with that envelope as its body; a 401
 * one means the token is no longer valid and posts {@link LoginInElsewhereEvent}. Both onSuccess
 * and onError (when there is a body) go on to {@link #onResponse}, so a caller that reads the meta
 * code itself overrides only that.
 */
public class StringResponseCallback<T> extends AbsCallback<T> {

    private static final Gson GSON = new Gson();

    public StringResponseCallback() {
    }

    /** The int the callers pass (always 0) selects nothing. */
    public StringResponseCallback(int mode) {
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        String text;
        try {
            text = body == null ? "" : body.string();
        } finally {
            response.close();
        }
        Type type = bodyType();
        if (type == String.class) {
            return (T) text;
        }
        T value = GSON.fromJson(text, type);
        if (value instanceof Result) {
            Result<?> result = (Result<?>) value;
            if (result.throwException()) {
                throw new ResponseException(result.getMessage(), result.getCode(), result);
            }
        }
        return value;
    }

    /** The T the subclass (or anonymous class) gives this class; String when it gives none. */
    private Type bodyType() {
        for (Class<?> cls = getClass(); cls != StringResponseCallback.class; cls = cls.getSuperclass()) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return String.class;
    }

    @Override
    public void onSuccess(Response<T> response) {
        onResponse(response);
    }

    @Override
    public void onError(Response<T> response) {
        if (response.exception instanceof ResponseException) {
            ResponseException refused = (ResponseException) response.exception;
            response.body = (T) refused.getResult();
            if (refused.isCode401()) {
                EventBus.getDefault().post(new LoginInElsewhereEvent(refused.getMessage(), refused.getResult().meta.error));
            }
        }
        Log.w("StringResponseCallback", "request failed: " + response.body, response.exception);
        if (response.body != null) {
            onResponse(response);
        }
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
        onCachedResponse(response);
    }

    /** Every response with a body, accepted or refused. */
    public void onResponse(Response<T> response) {
    }

    /** A body read from OkGo's cache (cache modes that deliver one). */
    public void onCachedResponse(Response<T> response) {
    }

    /** The message of a refused envelope or a failed request. */
    static String errorMessage(Response<?> response) {
        Throwable exception = response.exception;
        if (exception == null) {
            return null;
        }
        return exception.getMessage() != null ? exception.getMessage() : exception.toString();
    }
}
