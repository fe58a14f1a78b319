package com.obdadex.roxs2.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tab bar: a row of BottomBarTab views. Each tab's click goes through
 * TabClickListener, which does the tab switch for the MainFragment held by the tab listener.
 */
public class BottomBar extends LinearLayout {
    public final List<BottomBarTab> tabs = new ArrayList<>();
    public OnTabSelectedListener tabListener;
    /** -1 while no tab is selected. */
    public int selectedPosition = -1;

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public BottomBar addItem(BottomBarTab tab) {
        tab.setTabPosition(tabs.size());
        tab.setOnClickListener(new TabClickListener(this, tab));
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(tab, params);
        tabs.add(tab);
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabListener = listener;
    }

    /** Selects the tab at position as a tap on it would; a position outside the tabs clears the selection. */
    public void setCurrentItem(final int position) {
        post(() -> {
            if (position >= 0 && position < tabs.size()) {
                tabs.get(position).performClick();
            } else {
                if (selectedPosition >= 0) {
                    tabs.get(selectedPosition).setSelected(false);
                }
                selectedPosition = -1;
            }
        });
    }
}
