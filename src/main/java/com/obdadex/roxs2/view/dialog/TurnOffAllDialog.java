/*
 * Fragment dialog showing the group icon of the SubRoxs passed as "sub_roxs", dimmed to half alpha
 * when its doze flag is set, with a positive and a negative button. bindViews finds the views.
 * setViews then applies the icon and attaches whichever listeners the fields hold at that moment,
 * so setPositiveButton and setNegativeButton take effect only if called before setViews. The
 * negative button defaults to closing the dialog; the positive one has no default. The builder
 * creates the dialog with its args bundle, which must carry "sub_roxs".
 */
package com.obdadex.roxs2.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.icon.ImageResolver;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.ble.model.SubRoxs;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class TurnOffAllDialog extends BaseCustomDialog {
    private Button mBtnNegative;
    private Button mBtnPositive;
    private ImageView mImgRox;
    private SubRoxs mSubRoxs;
    /**
     * Default negative action; setNegativeButton replaces it entirely, so a custom listener has to
     * dismiss the dialog itself if that is wanted.
     */
    private View.OnClickListener onNegativeListener = v -> invokeDismissDialog(this, v);
    /**
     * Held only in this field and not in the arguments, so a recreated fragment starts without it.
     */
    private View.OnClickListener onPositiveListener;

    // Entry point used by the default negative click listener
    public static void invokeDismissDialog(TurnOffAllDialog dialog, View view) {
        dialog.dismissDialog(view);
    }

    private void dismissDialog(View view) {
        // Allowing state loss lets the dialog close even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    public void bindViews(View view) {
        this.mImgRox = (ImageView) view.findViewById(R.id.img_rox);
        this.mBtnNegative = (Button) view.findViewById(R.id.btn_negative);
        this.mBtnPositive = (Button) view.findViewById(R.id.btn_positive);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mSubRoxs = (SubRoxs) arguments.getSerializable("sub_roxs");
        }
    }

    public void setNegativeButton(View.OnClickListener listener) {
        this.onNegativeListener = listener;
    }

    public void setPositiveButton(View.OnClickListener listener) {
        this.onPositiveListener = listener;
    }

    public void setViews() {
        this.mImgRox.setImageResource(ImageResolver.getGroupIcon(this.mSubRoxs.groupId));
        if (this.mSubRoxs.doze) {
            this.mImgRox.setAlpha(0.5f);
        }
        // A null positive listener leaves the button without a click action.
        this.mBtnPositive.setOnClickListener(this.onPositiveListener);
        this.mBtnNegative.setOnClickListener(this.onNegativeListener);
    }

    public int getLayoutResId() {
        return R.layout.dialog_turn_off;
    }

    public static final class TurnOffAllDialogBuilder extends BaseEasyDialog.Builder<TurnOffAllDialogBuilder> {
        public final Bundle args = new Bundle();

        public TurnOffAllDialogBuilder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public final EasyDialog createDialog() {
            BaseCustomDialog dialog = new TurnOffAllDialog();
            dialog.setArguments(this.args);
            return dialog;
        }
    }
}
