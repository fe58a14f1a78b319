/*
 * Handles a tap on a bottom bar tab by driving the MainFragment held by the bar's listener, and
 * does nothing when the bar has no listener. Tapping the tab that is already selected re-runs its
 * callback, shows its fragment and saves the position. Tapping a different tab also sets the
 * visibility of the top area, sets the notice type, may launch a walkthrough, and moves the
 * selected state from the old tab to the new one. The bar's selectedPosition is what separates the
 * two paths, so it must match the tab that is actually shown.
 */
package com.obdadex.roxs2.view.bottombar;

import android.view.View;

import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.MainFragment.MainFragmentTabListener;

import me.yokeyword.fragmentation.SupportFragment;

public final class TabClickListener implements View.OnClickListener {
    public final BottomBar bottomBar;
    public final BottomBarTab tab;

    public TabClickListener(BottomBar bottomBar, BottomBarTab bottomBarTab) {
        this.bottomBar = bottomBar;
        this.tab = bottomBarTab;
    }

    @Override
    public void onClick(View v) {
        BottomBar bottomBar = this.bottomBar;
        // Both paths cast tabListener to MainFragmentTabListener, so any other listener type fails
        // at the cast.
        if (bottomBar.tabListener == null) {
            return;
        }
        BottomBarTab bottomBarTab = this.tab;
        int tabPosition = bottomBarTab.getTabPosition();
        // Re-tap path: the fragment is shown again and its position saved, but the top area,
        // notice type, walkthrough and tab states are left as they are.
        if (bottomBar.selectedPosition == tabPosition) {
            MainFragment mainFragment = ((MainFragmentTabListener) bottomBar.tabListener).mainFragment;
            MainFragment.setCurrentSelectedPos(mainFragment, tabPosition);
            // The tab position indexes the fragments array directly, so tab order must match array
            // order.
            SupportFragment selectedFragment = MainFragment.getFragments(mainFragment)[tabPosition];
            // onTabSelected runs before showHideFragment, so the fragment is updated before it
            // becomes visible.
            if (selectedFragment instanceof MainFragment.TabSelectCallback) {
                ((MainFragment.TabSelectCallback) selectedFragment).onTabSelected();
            }
            mainFragment.showHideFragment(selectedFragment);
            MainFragment.persistSelectedPos(mainFragment, tabPosition);
            return;
        }
        MainFragment mainFragment = ((MainFragmentTabListener) bottomBar.tabListener).mainFragment;

        MainFragment.setCurrentSelectedPos(mainFragment, tabPosition);
        SupportFragment selectedFragment = MainFragment.getFragments(mainFragment)[tabPosition];
        if (selectedFragment instanceof MainFragment.TabSelectCallback) {
            ((MainFragment.TabSelectCallback) selectedFragment).onTabSelected();
        }
        mainFragment.showHideFragment(selectedFragment);

        MainFragment.persistSelectedPos(mainFragment, tabPosition);
        // Position 2 hides the top area; any other position shows it, calling setVisibility only
        // when it is not already visible.
        if (MainFragment.getCurrentSelectedPos(mainFragment) == 2) {
            MainFragment.getConsTop(mainFragment).setVisibility(View.GONE);
        } else if (MainFragment.getConsTop(mainFragment).getVisibility() != View.VISIBLE) {
            MainFragment.getConsTop(mainFragment).setVisibility(View.VISIBLE);
        }

        if (MainFragment.getCurrentSelectedPos(mainFragment) == 4) {
            // Position 4 uses notice type 2; every other position uses 1.
            MainFragment.applyNoticeType(mainFragment, 2);
        } else {
            MainFragment.applyNoticeType(mainFragment, 1);
        }

        // Positions 1 to 4 each launch a walkthrough under their own key; position 0 and any other
        // position launch none.
        switch (MainFragment.getCurrentSelectedPos(mainFragment)) {
            case 1:
                MainFragment.launchWalkThrough(mainFragment, "create", "create");
                break;
            case 2:
                MainFragment.launchWalkThrough(mainFragment, "setup", "setup");
                break;
            case 3:
                MainFragment.launchWalkThrough(mainFragment, "analytics", "analytics");
                break;
            case 4:
                MainFragment.launchWalkThrough(mainFragment, "more", "more");
                break;
        }
        bottomBarTab.setSelected(true);
        int previousPosition = bottomBar.selectedPosition;
        // A negative previous position means no tab was selected yet, so there is no tab to clear.
        if (previousPosition >= 0) {
            bottomBar.tabs.get(previousPosition).setSelected(false);
        }
        // Updated last, so the next tap on this same tab takes the re-tap path.
        bottomBar.selectedPosition = tabPosition;
    }
}
