/*
 * Fragment base whose back action finishes the hosting Activity instead of popping this fragment.
 */
package com.obdadex.roxs2.base;

public abstract class BaseBackFragment extends BasePopFragment {

    @Override
    public abstract int getLayoutResId();

    /**
     * Overrides BasePopFragment.back, so views wired through addBackListener close the whole
     * Activity.
     */
    @Override
    public void back() {
        // 关闭当前 Activity
        _mActivity.finish();
    }

}
