package app.callback2;

import app.log.Logger3;
import app.post.PostedRunnable;

import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;

/**
 * Kind 0 needs a NewOtaDialogActivity.OtaCallback; any other kind ignores the code.
 */
public final class OtaNameCallback implements com.inuker.bluetooth.library.BleWriteResponse {
    public final int kind; public final Object target;
    public OtaNameCallback(int n, Object o) { this.kind = n; this.target = o; }
    @Override public final void onResponse(int code) {
        switch (kind) {
            case 0: {
                NewOtaDialogActivity.OtaCallback callback = (NewOtaDialogActivity.OtaCallback) target;
                Logger3.warn("文件名应答: 失败, 取消本次OTA, 重新发送文件名");
                NewOtaDialogActivity activity = callback.activity;
                NewOtaDialogActivity.getProgressText(activity).setText(String.format("%.2f %%", 0.01F));
                // Every call resets progress to "0.01 %" and schedules PostedRunnable 2 for two
                // seconds later, because code is not checked here.
                NewOtaDialogActivity.getHandler(activity).postDelayed(new PostedRunnable(2, callback), 2000L);
                break;
            }
            // No code builds another kind, and OtaFragment keeps no handler for this reply, so the
            // code is not used.
            default: break;
        }
    }
}
