/*
 * Runs a paged walkthrough for one section, or with type "all" chains sections in the order
 * explore, setup, create, analytics, more. Each section fills the ViewPager with one fragment per
 * text and a background image array of the same length. The "got it" button advances one page and,
 * past the last page, stores the section as seen in the "OOBE" prefs. In single mode it then
 * finishes; in all mode setUI rebuilds the pager for the next section, and the last section also
 * sets the global skip flag.
 */
package com.obdadex.roxs2.activity;

import app.adapter.FragmentListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.fragment.tab.more.WalkThroughFragment;
import com.obdadex.roxs2.view.viewpager.ViewPagerIndicator;

import app.indicator.IndicatorPageListener;
import app.prefs.PrefsHolder;
import app.views.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WalkThroughActivity extends BaseContentActivity {

    public static final String ALL = "all";
    public static final String EXPLORE = "explore";
    public static final String CREATE = "create";
    public static final String SETUP = "setup";
    public static final String ANALYTICS = "analytics";
    public static final String MORE = "more";

    /**
     * Section currently shown; becomes the next section in all mode and selects the switch
     * branches in getFragments and handleNextClick.
     */
    private String mType;
    private ViewPager mViewPager;
    private ImageView mImgBg;
    private FragmentListAdapter mAdapter;
    /**
     * Shared by the swipe listener and the click handler; indexes mImages and goes back to 0 when
     * a section ends.
     */
    private int mCurrentPosition;
    /**
     * Filled by getFragments as a side effect, one background per fragment.
     */
    private int[] mImages;
    private TextView mTvGotIt;
    private ViewPagerIndicator mIndicator;
    private boolean isAll;

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, WalkThroughActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Left empty without calling super, so back presses are swallowed here and the button is the
     * way out.
     */
    @Override
    public void onBackPressedSupport() {
    }

    @Override
    public String getPageName() {
        return "WalkThrough";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_walk_through;
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {
            mType = getIntent().getStringExtra("type");
            // "all" starts the chain at the explore section, with isAll remembering that more
            // sections follow.
            if (ALL.equals(mType)) {
                isAll = true;
                mType = EXPLORE;
            }
        }


    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mImgBg = findViewById(R.id.iv_main_bg);
        mViewPager = findViewById(R.id.vp_walk_through);
        mIndicator = findViewById(R.id.vi_indicator);
        mTvGotIt = findViewById(R.id.tv_got_it);
        ViewHelper.applyStyle(mTvGotIt);
        // setUI needs mImgBg and mViewPager found above, since getFragments sets the background
        // directly.
        setUI();
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvGotIt.setOnClickListener(v -> handleNextClick(v));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the position in step with swipes, so the next button press continues from
                // the visible page.
                mCurrentPosition = position;
                mImgBg.setImageResource(mImages[mCurrentPosition]);
            }
        });
    }

    /** Click bridge for app.listeners.ViewClickRouter2 (kind 1). */
    public static void onNextClick(WalkThroughActivity activity, View v) {
        // Forwards to the same handler the button's click listener uses.
        activity.handleNextClick(v);
    }

    private void handleNextClick(View v) {
        // Example for explore with 4 images: a press on page 3 makes the position 4, equal to the
        // length, so the section-end branch runs and resets the position to 0.
        mCurrentPosition++;
        if (mCurrentPosition < mImages.length) {
            mViewPager.setCurrentItem(mCurrentPosition);
        } else if (mCurrentPosition == mImages.length) {
            mCurrentPosition = 0;

            switch (mType) {
                case EXPLORE:
                    PrefsHolder.get("OOBE").putBoolean(EXPLORE, true);
                    if (isAll) {
                        // In all mode explore is followed by setup, not create; the order is set
                        // by these assignments, not by the constant order.
                        mType = SETUP;
                        setUI();
                    }

                    break;
                case CREATE:
                    PrefsHolder.get("OOBE").putBoolean(CREATE, true);
                    if (isAll) {
                        mType = ANALYTICS;
                        setUI();
                    }

                    break;
                case SETUP:
                    PrefsHolder.get("OOBE").putBoolean(SETUP, true);
                    if (isAll) {
                        mType = CREATE;
                        setUI();
                    }

                    break;
                case ANALYTICS:
                    PrefsHolder.get("OOBE").putBoolean(ANALYTICS, true);
                    if (isAll) {
                        mType = MORE;
                        setUI();
                    }

                    break;
                case MORE:
                    PrefsHolder.get("OOBE").putBoolean(MORE, true);
                    if (isAll) {
                        // Set only when the full chain reaches its end, alongside all five section
                        // flags.
                        PrefsHolder.get("").putBoolean("walk_through_skip_1", true);

                        PrefsHolder prefs = PrefsHolder.get("OOBE");
                        prefs.putBoolean(EXPLORE, true);
                        prefs.putBoolean(CREATE, true);
                        prefs.putBoolean(SETUP, true);
                        prefs.putBoolean(ANALYTICS, true);
                        prefs.putBoolean(MORE, true);
                        // The all-mode chain finishes only here, after the more section.
                        finish();
                    }

                    break;
            }
            // In single mode any section finishes the activity once its flag is stored.
            if (!isAll) {
                finish();
            }
        }
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        switch (mType) {
            case EXPLORE:
                mImages = new int[]{
                        R.drawable.img_walkthrough_bg1,
                        R.drawable.img_walkthrough_bg2,
                        R.drawable.img_walkthrough_bg3,
                        R.drawable.img_walkthrough_bg4};
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.we_have_latest)));
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.it_will_never_end)));
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.reduce_down_time)));
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.you_will_get)));
                break;
            case CREATE:
                mImages = new int[]{
                        R.drawable.img_walkthrough_bg6,
                        R.drawable.img_walkthrough_bg5,
                        R.drawable.img_walkthrough_bg7};
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.with_simple)));
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.easy_character)));
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.you_get_contextual)));
                break;
            case SETUP:
                mImages = new int[]{R.drawable.img_walkthrough_bg8};
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.easily_synch)));
                break;
            case ANALYTICS:
                mImages = new int[]{R.drawable.img_walkthrough_bg9};
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.get_samples)));
                break;
            case MORE:
                mImages = new int[]{R.drawable.img_walkthrough_bg10};
                fragments.add(WalkThroughFragment.newInstance(getString(R.string.above_all_roxs)));
                break;
        }
        // Shows the first background at once, since mCurrentPosition is 0 for a new activity and
        // after each section end.
        mImgBg.setImageResource(mImages[mCurrentPosition]);
        return fragments;
    }

    private void setUI() {
        mAdapter = new FragmentListAdapter(getSupportFragmentManager(), getFragments());
        mViewPager.setAdapter(mAdapter);
        // The indicator's page count comes from the new adapter, so it matches the section's
        // fragment count.
        mIndicator.pageCount = mViewPager.getAdapter().getCount();
        // Moves the indicator as pages change.
        mViewPager.addOnPageChangeListener(new IndicatorPageListener(mIndicator));
    }
}
