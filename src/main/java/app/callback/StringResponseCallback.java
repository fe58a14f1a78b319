package app.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
 * fails with a {@link ResponseException} and reaches onError; a 401 one means the token is no
 * longer valid and posts {@link LoginInElsewhereEvent}. onSuccess goes on to {@link #onResponse};
 * so does onError with the refused envelope as the body where the subclass takes a {@link Result}
 * (its caller reads the meta code itself). A text body is refused by the same rule but reaches
 * only onError: its callers take onSuccess and onResponse as the server's acceptance.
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
        T value = type == String.class ? (T) text : GSON.fromJson(text, type);
        // a text body that is the backend's envelope is refused by its meta code too
        Object envelope = type == String.class ? envelope(text) : value;
        if (envelope instanceof Result) {
            Result<?> result = (Result<?>) envelope;
            if (result.throwException()) {
                throw new ResponseException(result.getMessage(), result.getCode(), result);
            }
        }
        return value;
    }

    /** The text read as a {data, meta} envelope; null when it is no JSON object. */
    private static Result<?> envelope(String text) {
        try {
            return text.trim().startsWith("{") ? GSON.fromJson(text, Result.class) : null;
        } catch (JsonParseException e) {
            return null;
        }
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
            if (bodyType() != String.class) {
                response.body = (T) refused.getResult();
            }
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

    /** An accepted response; also a refused one where the body is a {@link Result}. */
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
