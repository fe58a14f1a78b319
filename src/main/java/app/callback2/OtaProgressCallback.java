/*
 * Handles the reply to an OTA file-name write for one of two dialogs, chosen by selector. Selector
 * 0 takes the new dialog from its OtaCallback and sends the file name at once, whatever the code.
 * Any other selector logs a warning, resets the old dialog's progress text and resends the file
 * name two seconds later through UiTaskRunnable case 0.
 */
package app.callback2;

import app.log.Logger3;

import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;

public final class OtaProgressCallback implements com.inuker.bluetooth.library.BleWriteResponse {
    public final int selector;
    public final app.response.OtaListener target;
    public OtaProgressCallback(app.response.OtaListener listener, int selector) { this.selector = selector; this.target = listener; }
    @Override public final void onResponse(int code) {
        switch (selector) {
            case 0: {
                NewOtaDialogActivity activity = ((NewOtaDialogActivity.OtaCallback) target).activity;
                NewOtaDialogActivity.sendFileName(activity);
                // Formatting 0.01F with "%.2f %%" shows "0.01 %" in a locale that uses a dot as
                // the decimal mark.
                NewOtaDialogActivity.getProgressText(activity).setText(String.format("%.2f %%", 0.01F));
                break;
            }
            default: {
                OldOtaDialogActivity.OtaCallback callback = (OldOtaDialogActivity.OtaCallback) target;
                Logger3.warn("文件名应答: 失败, 取消本次OTA, 重新发送文件名");
                OldOtaDialogActivity activity = callback.activity;
                OldOtaDialogActivity.getProgressText(activity).setText(String.format("%.2f %%", 0.01F));
                OldOtaDialogActivity.getHandler(activity).postDelayed(new UiTaskRunnable(0, callback), 2000L);
                break;
            }
        }
    }
}
