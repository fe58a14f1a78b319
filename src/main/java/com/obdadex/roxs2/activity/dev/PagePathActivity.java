/*
 * Shows the recorded page path, one row per entry in PageTimeLogger.pageTimeRecords, in a vertical
 * list drawn by PagePathAdapter. initAdapter builds the adapter before initView runs
 * initRecyclerView, which attaches it. The list is taken as it stands when initAdapter runs, and
 * nothing here reloads it later.
 */
package com.obdadex.roxs2.activity.dev;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.PagePathItem;
import app.stats.PageTimeLogger;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PagePathActivity extends BaseContentActivity {
    private CustomNavigatorBar mNavBar;
    private RecyclerView mRvPagePath;

    private BaseQuickAdapter<PagePathItem,BaseViewHolder> mAdapter;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_page_path_record;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter gets the logger's shared record list directly rather than a copy made here.
        mAdapter = new PagePathAdapter(R.layout.content_adapter_page_path_item,PageTimeLogger.pageTimeRecords);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mNavBar = findViewById(R.id.nav_bar);
        mRvPagePath = findViewById(R.id.rv_page_path);

        addBackListener(mNavBar.getLeftImageView());

        initRecyclerView();
    }

    private void initRecyclerView(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvPagePath.setAdapter(mAdapter);
        mRvPagePath.setLayoutManager(manager);
    }
}
