/*
 * Stand-in for Fragmentation's SupportFragment (library not served): an androidx Fragment that
 * starts other fragments above itself (start, startForResult), pops the stack (pop, popTo),
 * shows and hides sibling fragments, hands results back to the fragment that asked for them, and
 * tells when it becomes visible to the user or stops being (shown, resumed and inside a visible
 * parent).
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected SupportActivity _mActivity;

    private boolean supportVisible;
    private SupportFragment resultTarget;
    private int requestCode;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        TransactionDelegate.start(this, toFragment, launchMode);
    }

    /** Starts the fragment; when it is popped, onFragmentResult gets requestCode and its result. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        // Only a SupportFragment learns its requester here, so any other ISupportFragment started
        // this way never reports a result; Fragmentation keeps the request code in the started
        // fragment's arguments, which works for every ISupportFragment.
        if (toFragment instanceof SupportFragment) {
            SupportFragment to = (SupportFragment) toFragment;
            to.resultTarget = this;
            to.requestCode = requestCode;
        }
        start(toFragment, STANDARD);
    }

    public void pop() {
        TransactionDelegate.pop(getParentFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        TransactionDelegate.popTo(getParentFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    public void loadMultipleRootFragment(@IdRes int containerId, int showPosition, ISupportFragment... toFragments) {
        TransactionDelegate.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment) {
        TransactionDelegate.showHide(showFragment, null);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        TransactionDelegate.showHide(showFragment, hideFragment);
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** Runs the action on the main thread after what is already queued there. */
    public void post(Runnable runnable) {
        if (_mActivity != null) {
            _mActivity.post(runnable);
        }
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        // A fixed no-animation animator in this stub, unlike Fragmentation, where a fragment by
        // default uses its activity's animator (vertical unless the activity overrides it).
        return new DefaultNoAnimator();
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = getView();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public final boolean isSupportVisible() {
        return supportVisible;
    }

    private boolean shouldBeVisible() {
        Fragment parent = getParentFragment();
        // Visibility here depends only on resumed, hidden and the parent's visibility, while
        // Fragmentation also honours the user-visible hint that a ViewPager sets.
        return isResumed() && !isHidden()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible);
    }

    private void updateVisibility(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    SupportFragment fragment = (SupportFragment) child;
                    fragment.updateVisibility(visible && fragment.shouldBeVisible());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility(shouldBeVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden && shouldBeVisible());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Popped (removed, not destroyed with its activity): the asking fragment gets the result.
        SupportFragment target = resultTarget;
        if (target != null && isRemoving() && target.isAdded() && !target.isRemoving()) {
            resultTarget = null;
            target.onFragmentResult(requestCode, resultCode, resultData);
        }
    }
}
