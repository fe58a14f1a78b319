package app.callback;

import android.content.Context;

import com.lzy.okgo.model.Response;

/**
 * A {@link ConfirmAction} whose callers take the accepted response in {@link #handleSuccess}
 * and can pass a response they judge failed to {@link #handleError}.
 */
public class JsonCallback<T> extends ConfirmAction<T> {

    public JsonCallback(Context context) {
        super(context);
    }

    public JsonCallback(Context context, boolean windowDim, boolean cancelable) {
        super(context, windowDim, cancelable);
    }

    @Override
    public void onSuccess(Response<T> response) {
        handleSuccess(response);
        super.onSuccess(response);
    }

    public void handleSuccess(Response<T> response) {
    }

    /** The error path for a response: its message is shown. */
    public void handleError(Response<T> response) {
        onError(response);
    }
}
