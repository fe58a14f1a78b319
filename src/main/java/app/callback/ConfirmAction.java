package app.callback;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.obdadex.roxs2.view.dialog.LoadingDialog;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

/**
 * A {@link StringResponseCallback} for requests a screen waits on: it shows the loading dialog
 * while the request runs (on a FragmentActivity), and a failed or refused request shows its
 * message at the top of the screen unless the caller's onError handles it alone.
 * {@code windowDim} is the loading dialog's "window_dim" argument (true: no dimming, no text).
 */
public class ConfirmAction<T> extends StringResponseCallback<T> {

    private final Context context;
    private final boolean windowDim;
    private final boolean cancelable;
    private LoadingDialog loadingDialog;

    public ConfirmAction(Context context) {
        this(context, false, true);
    }

    public ConfirmAction(Context context, boolean windowDim, boolean cancelable) {
        this.context = context;
        this.windowDim = windowDim;
        this.cancelable = cancelable;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.args.putBoolean("window_dim", windowDim);
            loadingDialog = (LoadingDialog) builder.create();
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    @Override
    public void onFinish() {
        // The dialog's add may still be pending when a quick answer arrives; dismissing queues its
        // removal behind it, so the dialog never stays up over the screen.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        loadingDialog = null;
    }

    @Override
    public void onError(Response<T> response) {
        String message = errorMessage(response);
        if (!TextUtils.isEmpty(message)) {
            TopMessageHelper.show(message);
        }
        super.onError(response);
    }
}
