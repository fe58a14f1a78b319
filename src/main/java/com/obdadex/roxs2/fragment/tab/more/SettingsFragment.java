/*
 * Settings pop-up that lists four text rows in a ListView. initView finds the views, sets the
 * title and builds the list. OptionsAdapter colors each row white and attaches an
 * ActionClickListener carrying the row's position, and setListener wires the back button.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;

import java.util.Arrays;

import app.listeners2.ActionClickListener;

import java.util.List;

import app.adapter.GroupViewHolder;
import app.adapter.FragmentHolder;

import app.color.ColorResolver;

public class SettingsFragment extends BasePopFragment {
    private TextView mTvTitle;
    private ImageButton mImgbBack;
    private ListView mLvDevTool;

    private void initLv() {
        // The array order fixes the positions handed to the click listener: 0 support, 1 send log
        // (upper-cased), 2 app version, 3 about us.
        final String[] settings = new String[]{getString(R.string.mai_support), getString(R.string.send_log_to_developer).toUpperCase(), getString(R.string.app_version), getString(R.string.about_us)};
        mLvDevTool.setAdapter(new OptionsAdapter(this, Arrays.asList(settings)));
    }

    /** The settings rows; ActionClickListener (kind 1) opens the screen of the clicked row. */
    public static final class OptionsAdapter extends FragmentHolder<String> {
        /**
         * Gives convert access to the fragment's activity for the color lookup.
         */
        public final SettingsFragment this$0;

        public OptionsAdapter(SettingsFragment fragment, List<String> data) {
            // The fragment's _mActivity is the adapter's context, and initLv, which builds this
            // adapter, runs only from initView.
            super(R.layout.lv_settings, fragment._mActivity, data);
            this$0 = fragment;
        }

        @Override
        public void convert(GroupViewHolder helper, String data, int position) {
            helper.setText(R.id.tv_content, data);
            final int colorValue = ColorResolver.getColor(this$0._mActivity, R.color.BG_COLOR_WHITE);
            final TextView textView = (TextView) helper.getView(R.id.tv_content);
            textView.setTextColor(colorValue);
            // A new listener is made on every bind, so a recycled row always carries the position
            // it currently shows.
            helper.setOnClickListener(R.id.tv_content, new ActionClickListener(this, position, 1));
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public String getPageName() {
        return "Settings";
    }

    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTvTitle = view.findViewById(R.id.tv_title);
        mImgbBack = view.findViewById(R.id.imgb_back);
        mLvDevTool = view.findViewById(R.id.lv_dev_tool);

        mTvTitle.setText(R.string.dialog_settings);

        initLv();
    }

    @Override
    public void setListener() {
        super.setListener();
        super.addBackListener(mImgbBack);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_settings;
    }
}
