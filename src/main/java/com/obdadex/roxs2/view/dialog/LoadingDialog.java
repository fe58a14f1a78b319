/*
 * Displays an animated loading indicator with a text label, optionally over a transparent,
 * undimmed window. onCreate reads the boolean argument "window_dim", and setViews uses it to
 * decide how the window is dressed. bindViews starts the image animation and binds the label that
 * setViews may hide. The dialog is dismissed each time it is paused.
 */
package com.obdadex.roxs2.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class LoadingDialog extends BaseCustomDialog {

    private TextView mTvLoading;
    /**
     * Read from the "window_dim" argument. When true, the window is made transparent with no
     * dimming and the label is hidden; when false or absent, the background is half dimmed.
     */
    private boolean isWindowDim;

    @Override
    public void bindViews(View rootView) {
        ImageView imageView = rootView.findViewById(R.id.img_loading);
        mTvLoading = rootView.findViewById(R.id.tv_loading);
        Drawable drawable = imageView.getBackground();

        // A background that implements Animatable runs its own animation, a plain bitmap is driven
        // by the animator resource instead, and any other drawable stays still.
        if (drawable instanceof Animatable) {
            Animatable anim = (Animatable) drawable;
            anim.start();
        } else if (drawable instanceof BitmapDrawable) {
            Animator animator = AnimatorInflater.loadAnimator
                    (getContext(), R.animator.animator_loading);
            animator.setTarget(imageView);
            animator.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isWindowDim = bundle.getBoolean("window_dim", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Because of this dismissal, with state loss allowed, the loading dialog is gone once the
        // screen pauses and must be shown again if it is still needed.
        dismissAllowingStateLoss();
    }

    @Override
    public void setViews() {
        Window dialogWindow = getDialog().getWindow();

        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

            if (isWindowDim) {
                // Transparent window without dimming behind it
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layoutParams.dimAmount = 0.0f;
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // Only the transparent variant hides the label; the dimmed variant keeps the
                // layout's text visible.
                if (mTvLoading != null) {
                    mTvLoading.setVisibility(View.GONE);
                }
            } else {
                layoutParams.dimAmount = 0.5f;
            }
            // Writing the parameters back is what applies the new dimAmount to the window.
            dialogWindow.setAttributes(layoutParams);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_custom_loading;
    }

    public static final class Builder extends BaseEasyDialog.Builder<Builder> {
        public final Bundle args = new Bundle();

        public Builder(Context ctx) {
            super(ctx);
        }

        @Override
        public final EasyDialog createDialog() {
            LoadingDialog dialog = new LoadingDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

}
