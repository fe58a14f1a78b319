/*
 * Confirmation dialog built on BaseDialog with the default dialog theme and the dialog_confirm
 * layout, so it opens centred and cancellable; it exposes two button fields and a listener field.
 */
package com.obdadex.roxs2.view.dialog;

import android.widget.Button;

import com.obdadex.roxs2.R;

import me.yokeyword.fragmentation.SupportActivity;

public final class ConfirmDialog extends BaseDialog {
    public Button firstButton;
    public OnConfirmListener listener;
    public Button secondButton;

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_confirm;
    }

    public interface OnConfirmListener {
    }

    public ConfirmDialog(SupportActivity activity) {
        super(activity);
    }
}
