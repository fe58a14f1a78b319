/*
 * Root fragment base that needs two back presses within WAIT_TIME milliseconds before it finishes
 * the Activity.
 */
package com.obdadex.roxs2.base;

/**
 * 基类Fragment
 */
public abstract class BaseMainFragment extends BaseFragment {

    private static final long WAIT_TIME = 2000L;
    private long TOUCH_TIME = 0;

    @Override
    public abstract int getLayoutResId();

    @Override
    public boolean onBackPressedSupport() {
        // TOUCH_TIME starts at 0, so a press at t=5000 only stores 5000. A second press at t=6500
        // gives 1500 < 2000 and finishes the Activity. Back is always consumed.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            _mActivity.finish();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
        }
        return true;
    }

}
