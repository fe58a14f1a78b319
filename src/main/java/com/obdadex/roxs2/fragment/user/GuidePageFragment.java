/*
 * Shows one onboarding page: an image and a title taken from the arguments, and a "create account"
 * view that calls a listener supplied at creation time. newInstance puts the index, title and
 * image resource id in the arguments but sets the listener only as a field. initData copies the
 * arguments into fields, and initView applies them. The page is shown full screen with the system
 * bars hidden.
 */
package com.obdadex.roxs2.fragment.user;

import app.views.ViewHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.GuidePageActivity;
import com.obdadex.roxs2.base.BasePopFragment;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 进入APP后的引导页
 */
public class GuidePageFragment extends BasePopFragment {

    private ImageView mImgGuide;//引导图
    private TextView mTvTitle;//标题显示
    private TextView mTvContent;//内容
    private TextView mTvCreateAccount;//创建账户按钮
    private String mTitle;
    private int mImg;
    private int mIndex;
    /**
     * Held only in this field and not in the arguments, so a page re-created from its arguments
     * alone has no listener and its click does nothing.
     */
    private GuidePageActivity.OnCreateAccountListener onCreateAccount;


    public static GuidePageFragment newInstance(int index, String title, int imgResId, GuidePageActivity.OnCreateAccountListener onCreateAccount) {
        Bundle args = new Bundle();
        args.putInt("guide_index", index);
        args.putString("guide_title", title);
        args.putInt("guide_img", imgResId);
        GuidePageFragment fragment = new GuidePageFragment();
        fragment.setArguments(args);
        fragment.setOnCreateAccount(onCreateAccount);
        return fragment;
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            mIndex = getArguments().getInt("guide_index");
            mTitle = getArguments().getString("guide_title");
            mImg = getArguments().getInt("guide_img");
        }
    }

    @Override
    public void initImmersionBar() {
        // Full-screen mode with a transparent navigation bar and both system bars hidden.
        ImmersionBar.with(this)
                .fullScreen(true)
                .transparentNavigationBar()
                .hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_guide_page;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mImgGuide = (ImageView) view.findViewById(R.id.img_guide);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mTvCreateAccount = (TextView) view.findViewById(R.id.tv_create_account);

        // 0 is what getInt returns for a missing key, so no image is set and the layout's default
        // stays.
        if (mImg != 0) {
            mImgGuide.setImageResource(mImg);
        }
        if (!TextUtils.isEmpty(mTitle))
            mTvTitle.setText(mTitle);

        ViewHelper.applyStyle(mTvCreateAccount);

    }

    @Override
    public void setListener() {
        super.setListener();
        mTvCreateAccount.setOnClickListener(this::handleCreateAccount);
    }

    private void handleCreateAccount(View v) {
        // With no listener set, the click is ignored.
        if (onCreateAccount != null) {
            onCreateAccount.onCreateAccount();
        }
    }

    /** Click bridge for app.listeners.MainViewClickRouter (kind 7). */
    public static void onCreateAccountClick(GuidePageFragment fragment, View v) {
        // Static bridge that lets outside click routing reach the private handler for a given
        // page.
        fragment.handleCreateAccount(v);
    }

    public void setOnCreateAccount(GuidePageActivity.OnCreateAccountListener onCreateAccount) {
        this.onCreateAccount = onCreateAccount;
    }
}
