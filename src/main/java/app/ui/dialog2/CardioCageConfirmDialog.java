/*
 * Dim-themed dialog with confirm, adjust and cancel controls. Each control reports to an optional
 * Listener and then closes the dialog. The constructor builds one click handler shared by all
 * three views, positions the dialog, looks up its views and attaches the handler. The listener
 * field is public and unset after construction, so clicks made before it is assigned just dismiss
 * the dialog.
 */
package app.ui.dialog2;

import app.listener.ViewClickListener;
import app.util2.AppUtils;
import app.views.ViewHelper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import me.yokeyword.fragmentation.SupportActivity;

public final class CardioCageConfirmDialog extends BaseDialog {
    public final Button confirmButton;
    public final Button adjustButton;
    public final TextView cancelView;
    public CardioCageConfirmDialog.Listener listener;

    public interface Listener {
        void onImDone();

        void onEnterAdjust();

        void onCancel();
    }

    public CardioCageConfirmDialog(SupportActivity supportActivity) {
        super(supportActivity, R.style.Theme_RoxsDialog_Dim);
        ViewClickListener viewClickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Dispatch is by the clicked view's id. Each matching branch calls the listener
                // before dismiss, so the callback runs before the dialog closes. Any id other than
                // the three controls falls through with no effect.
                int id = view.getId();
                if (id == R.id.adjust_button) {
                    if (CardioCageConfirmDialog.this.listener != null) {
                        CardioCageConfirmDialog.this.listener.onEnterAdjust();
                    }
                    CardioCageConfirmDialog.this.dismiss();
                } else if (id != R.id.btn_cardio_confirm) {
                    if (id == R.id.tv_cancel) {
                        if (CardioCageConfirmDialog.this.listener != null) {
                            CardioCageConfirmDialog.this.listener.onCancel();
                        }
                        CardioCageConfirmDialog.this.dismiss();
                    }
                } else {
                    if (CardioCageConfirmDialog.this.listener != null) {
                        CardioCageConfirmDialog.this.listener.onImDone();
                    }
                    CardioCageConfirmDialog.this.dismiss();
                }
            }
        };
        // 48 equals Android's Gravity.TOP, and the second argument is AppUtils.dpToPx applied to
        // 42 for this activity.
        setGravityOffset(48, AppUtils.dpToPx(supportActivity, 42.0f));
        ImageView imageView = (ImageView) findViewById(R.id.img_cardio);
        ImageView imageView2 = (ImageView) findViewById(R.id.img_rox);
        TextView textView = (TextView) findViewById(R.id.tv_dialog_text);
        this.confirmButton = (Button) findViewById(R.id.btn_cardio_confirm);
        this.adjustButton = (Button) findViewById(R.id.adjust_button);
        TextView textView2 = (TextView) findViewById(R.id.tv_cancel);
        this.cancelView = textView2;
        ViewHelper.styleCancelText(textView2);
        // All three views share the one handler above, which tells them apart only by view id.
        this.confirmButton.setOnClickListener(viewClickListener);
        this.adjustButton.setOnClickListener(viewClickListener);
        this.cancelView.setOnClickListener(viewClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_cardio_cage_confirm;
    }
}
