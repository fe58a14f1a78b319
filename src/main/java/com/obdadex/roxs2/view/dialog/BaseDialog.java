/*
 * Base for window-backed dialogs whose subclass supplies the layout id. The constructor first
 * takes the window and its attribute object, then inflates the layout. It then applies defaults:
 * cancellable by back press and outside touch, centred, and the base animation. Subclass
 * constructors run afterwards and may replace these. The setters change the shared layoutParams in
 * place and push it back to the window.
 */
package com.obdadex.roxs2.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import app.util3.ScreenUtils;

import me.yokeyword.fragmentation.SupportActivity;
import com.obdadex.roxs2.R;

public abstract class BaseDialog extends Dialog {
    /**
     * Same object the window returned from getAttributes; it stays null when there is no window,
     * which turns every setter into a no-op.
     */
    public WindowManager.LayoutParams layoutParams;
    public final Window window;

    /**
     * Called from the base constructor before subclass fields are initialised, so implementations
     * must return a constant without reading instance state.
     */
    public abstract int getLayoutResId();

    public final void setDismissible(boolean dismissible) {
        super.setCancelable(dismissible);
        super.setCanceledOnTouchOutside(dismissible);
    }

    public final void setGravity(int gravity) {
        if (this.layoutParams != null) {
            this.layoutParams.gravity = gravity;
            super.onWindowAttributesChanged(this.layoutParams);
        }
    }

    public final void setGravityOffset(int gravity, int offsetY) {
        if (this.layoutParams != null) {
            this.layoutParams.gravity = gravity;
            this.layoutParams.y = offsetY;
            super.onWindowAttributesChanged(this.layoutParams);
        }
    }

    public final void setFullWidth() {
        if (this.window != null && this.layoutParams != null) {
            // The 1.0 multiplier keeps the full screen width, e.g. 1080 px stays 1080.
            this.layoutParams.width = (int) (((float) ScreenUtils.getScreenWidth()) * 1.0f);
            this.window.setAttributes(this.layoutParams);
        }
    }

    public BaseDialog(SupportActivity activity) {
        this(activity, R.style.Theme_RoxsDialog);
    }

    public BaseDialog(Context context, int style) {
        super(context, style);
        this.window = super.getWindow();
        if (window != null) {
            this.layoutParams = window.getAttributes();
        }
        super.setContentView(getLayoutResId());
        setDismissible(true);
        // 17 is Gravity.CENTER.
        setGravity(17);
        if (window != null) {
            window.setWindowAnimations(R.style.BaseDialogAnimation);
        }
    }
}
