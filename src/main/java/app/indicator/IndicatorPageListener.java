package app.indicator;

import androidx.viewpager.widget.ViewPager;

import com.obdadex.roxs2.view.viewpager.ViewPagerIndicator;

/** Moves a ViewPagerIndicator's current dot to the page the pager settles on. */
public class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {
    private final ViewPagerIndicator indicator;

    public IndicatorPageListener(ViewPagerIndicator indicator) {
        this.indicator = indicator;
        // the screens make one with each new adapter, which opens on its first page without a page-selected call
        indicator.setPosition(0);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setPosition(position);
    }
}
