/*
 * Part of the Fragmentation stand-in (library not served): the fragment transactions behind
 * SupportActivity and SupportFragment, run with androidx FragmentManagers. Each fragment is added
 * under its class name as tag and back stack name; a started fragment is added above the one
 * that started it, which is hidden, and the transaction goes on the back stack so that a pop shows
 * it again.
 */
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class TransactionDelegate {
    private TransactionDelegate() {
    }

    static String tag(Object fragment) {
        return fragment.getClass().getName();
    }

    static void commit(FragmentManager fm, FragmentTransaction ft) {
        if (fm.isStateSaved()) {
            Fragmentation.getDefault().handle(new IllegalStateException(
                    "Can not perform this action after onSaveInstanceState"));
        }
        ft.commitAllowingStateLoss();
    }

    /** A container's first fragment; it is on the back stack so that popTo can reach it. */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment root) {
        Fragment fragment = (Fragment) root;
        FragmentTransaction ft = fm.beginTransaction().add(containerId, fragment, tag(fragment)).addToBackStack(tag(fragment));
        commit(fm, ft);
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            ft.add(containerId, fragment, tag(fragment));
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        commit(fm, ft);
    }

    /** Shows one fragment of a FragmentManager and hides the given one, or all others when null. */
    static void showHide(ISupportFragment show, ISupportFragment hide) {
        Fragment showFragment = (Fragment) show;
        FragmentManager fm = showFragment.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show(showFragment);
        if (hide == null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != showFragment && fragment instanceof ISupportFragment) {
                    ft.hide(fragment);
                }
            }
        } else if (hide != show) {
            ft.hide((Fragment) hide);
        }
        commit(fm, ft);
    }

    static void start(Fragment from, ISupportFragment toFragment, int launchMode) {
        Fragment to = (Fragment) toFragment;
        FragmentManager fm = from.getParentFragmentManager();
        int containerId = from.getId();
        if (launchMode == ISupportFragment.SINGLETOP) {
            Fragment top = top(fm, containerId);
            if (top != null && top.getClass() == to.getClass()) {
                return;
            }
        } else if (launchMode == ISupportFragment.SINGLETASK) {
            if (fm.findFragmentByTag(tag(to)) != null) {
                popTo(fm, to.getClass(), false);
                return;
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (to instanceof SupportFragment) {
            FragmentAnimator animator = ((SupportFragment) to).onCreateFragmentAnimator();
            if (animator != null) {
                ft.setCustomAnimations(animator.enter, animator.exit, animator.popEnter, animator.popExit);
            }
        }
        ft.add(containerId, to, tag(to)).hide(from).addToBackStack(tag(to));
        commit(fm, ft);
    }

    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            if (fm.isStateSaved()) {
                Fragmentation.getDefault().handle(new IllegalStateException(
                        "Can not perform this action after onSaveInstanceState"));
                return;
            }
            fm.popBackStack();
        }
    }

    static void popTo(FragmentManager fm, Class<?> target, boolean includeTarget) {
        if (fm.isStateSaved()) {
            Fragmentation.getDefault().handle(new IllegalStateException(
                    "Can not perform this action after onSaveInstanceState"));
            return;
        }
        fm.popBackStack(target.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    /** The last added, shown fragment of a container (any container when containerId is 0). */
    static Fragment top(FragmentManager fm, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded() && !fragment.isHidden()
                    && (containerId == 0 || fragment.getId() == containerId)) {
                return fragment;
            }
        }
        return null;
    }

    /** Offers a back press to the shown fragment's shown children first, then to the fragment. */
    static boolean dispatchBackPressed(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        if (dispatchBackPressed(top(fragment.getChildFragmentManager(), 0))) {
            return true;
        }
        return ((ISupportFragment) fragment).onBackPressedSupport();
    }
}
