/*
 * Stand-in for Fragmentation's SupportActivity (library not served): an AppCompatActivity that
 * holds a stack of SupportFragments (see TransactionDelegate). A back press goes to the shown
 * fragments first (deepest first); when none takes it, onBackPressedSupport pops the stack or,
 * with only the root left, finishes the activity.
 */
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadRootFragment(@IdRes int containerId, ISupportFragment toFragment) {
        TransactionDelegate.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public ISupportFragment getTopFragment() {
        return (ISupportFragment) TransactionDelegate.top(getSupportFragmentManager(), 0);
    }

    /** Runs the action on the main thread after what is already queued there. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (TransactionDelegate.dispatchBackPressed(TransactionDelegate.top(getSupportFragmentManager(), 0))) {
            return;
        }
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            TransactionDelegate.pop(fm);
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
