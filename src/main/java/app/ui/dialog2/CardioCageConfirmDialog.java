package app.ui.dialog2;

import app.listener.ViewClickListener;
import app.util2.AppUtils;
import app.views.ViewHelper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.view.dialog.BaseDialog;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Top-anchored dialog that offers confirm, adjust and cancel for the cardio cage setup.
 */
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
        super(supportActivity, 2132018366);
        ViewClickListener viewClickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                int id = view.getId();
                if (id == 2131361982) {
                    if (CardioCageConfirmDialog.this.listener != null) {
                        CardioCageConfirmDialog.this.listener.onEnterAdjust();
                    }
                    // Closes whether or not a listener is set.
                    CardioCageConfirmDialog.this.dismiss();
                } else if (id != 2131361999) {
                    if (id == 2131363393) {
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
        // 48 is Gravity.TOP, with a 42dp offset converted to pixels.
        setGravityOffset(48, AppUtils.dpToPx(supportActivity, 42.0f));
        ImageView imageView = (ImageView) findViewById(2131362497);
        ImageView imageView2 = (ImageView) findViewById(2131362587);
        TextView textView = (TextView) findViewById(2131363735);
        this.confirmButton = (Button) findViewById(2131361999);
        this.adjustButton = (Button) findViewById(2131361982);
        TextView textView2 = (TextView) findViewById(2131363393);
        this.cancelView = textView2;
        ViewHelper.styleCancelText(textView2);
        this.confirmButton.setOnClickListener(viewClickListener);
        this.adjustButton.setOnClickListener(viewClickListener);
        this.cancelView.setOnClickListener(viewClickListener);
    }

    @Override
    public int getLayoutResId() {
        return 2131558523;
    }
}
