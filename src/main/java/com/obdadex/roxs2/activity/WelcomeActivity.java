/*
 * Fades in a text image and fades and scales in the welcome text over 1.2 seconds with an
 * overshoot, then opens MainActivity and finishes. start opens it with no transition, following
 * the splash screen. A flag set on cancel stops the end handler from navigating when unRegister
 * cancels the animation.
 */
package com.obdadex.roxs2.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public class WelcomeActivity extends BaseContentActivity {

    public static void start(Activity act) {
        act.startActivity(new Intent(act, WelcomeActivity.class));
        // Passing 0 for both animations turns off the default activity transition.
        act.overridePendingTransition(0, 0);
    }

    @Override
    public String getPageName() {
        return "Splash Screen 2";
    }

    private ViewPropertyAnimator mAnimator;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .transparentNavigationBar()
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    @Override
    public int getNavigationBarColor() {
        // A dark background color for the navigation bar, used where the base class applies it.
        return R.color.color_welcome_dark_bg;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tv = this.findViewById(R.id.tv_welcome_to_roxs);
        ImageView iv = this.findViewById(R.id.iv_obdadex_text);
        // This animator is not stored and has no listener; only the text animator below drives
        // navigation.
        iv.animate()
                .alpha(1f)
                .setDuration(1200);


        mAnimator = tv.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(1200)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // Android also calls onAnimationEnd after a cancel, so this flag tells a
                    // cancelled run from a finished one.
                    private boolean mCancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mCancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mCancelled) {
                            return;
                        }
                        WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }

    @Override
    public void unRegister() {
        // Cancelling sets mCancelled first, so the end handler returns without opening
        // MainActivity.
        mAnimator.cancel();
    }
}
