/*
 * Extends the Flyco CommonTabLayout so that after each tab rebuild or tab change, every title view
 * gets the selected or unselected typeface according to its index.
 */
package com.obdadex.roxs2.view.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;

/**
 * The Create tab's strip: a FlycoTabLayout whose selected and unselected titles take their own
 * typefaces (either may be null to keep the layout's).
 */
public class CommonTabLayout2 extends CommonTabLayout {

    public Typeface selectedTypeface;
    /**
     * Setting either field applies nothing until the next notifyDataSetChanged or setCurrentTab.
     */
    public Typeface unselectedTypeface;

    public CommonTabLayout2(Context context) {
        super(context);
    }

    public CommonTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTabLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after super, so it acts on the title views that super left in place.
        applyTypefaces();
    }

    @Override
    public void setCurrentTab(int currentTab) {
        super.setCurrentTab(currentTab);
        applyTypefaces();
    }

    private void applyTypefaces() {
        int current = getCurrentTab();
        for (int i = 0; i < getTabCount(); i++) {
            TextView title = getTitleView(i);
            Typeface typeface = i == current ? selectedTypeface : unselectedTypeface;
            // A missing title view or a null typeface leaves that title untouched.
            if (title != null && typeface != null) {
                title.setTypeface(typeface);
            }
        }
    }
}
