package app.callback;

import android.content.Context;

/** The {@link ConfirmAction} that DiagnosisFragment names for its log upload. */
public class LoadingCallback<T> extends ConfirmAction<T> {

    public LoadingCallback(Context context, boolean windowDim, boolean cancelable) {
        super(context, windowDim, cancelable);
    }
}
