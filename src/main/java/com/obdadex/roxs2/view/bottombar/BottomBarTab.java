/*
 * A vertical tab view whose selected state switches between two icon resources and between white
 * and gray title text. BottomBar assigns the tab's index through setTabPosition when the tab is
 * added.
 */
package com.obdadex.roxs2.view.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab of the BottomBar: an icon over a title; the selected state swaps in the second icon. */
public class BottomBarTab extends LinearLayout {
    private final ImageView icon;
    private final TextView title;
    private final int iconRes;
    private final int selectedIconRes;
    /**
     * Stays -1 until the tab is added to a BottomBar.
     */
    private int tabPosition = -1;

    public BottomBarTab(Context context, int iconRes, int selectedIconRes, CharSequence title) {
        super(context);
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        this.icon = new ImageView(context);
        this.icon.setImageResource(iconRes);
        addView(this.icon);
        this.title = new TextView(context);
        this.title.setText(title);
        this.title.setGravity(Gravity.CENTER);
        this.title.setTextColor(Color.GRAY);
        addView(this.title);
    }

    @Override
    public void setSelected(boolean selected) {
        // Sets the View selected flag first, then makes the icon and title colour follow it; the
        // constructor starts both in the unselected look.
        super.setSelected(selected);
        icon.setImageResource(selected ? selectedIconRes : iconRes);
        title.setTextColor(selected ? Color.WHITE : Color.GRAY);
    }

    public void setTabPosition(int position) {
        tabPosition = position;
    }

    public int getTabPosition() {
        return tabPosition;
    }
}
