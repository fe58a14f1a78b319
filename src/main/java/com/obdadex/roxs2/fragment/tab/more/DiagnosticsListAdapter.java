/*
 * BaseQuickAdapter with raw types that writes each item, cast to String, into the text1 view of
 * the given layout. DiagnosticsFragment uses it with simple_list_item_1.
 */
package com.obdadex.roxs2.fragment.tab.more;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class DiagnosticsListAdapter extends BaseQuickAdapter {
    public DiagnosticsListAdapter(int android_R_layout_simple_list_item_1, List mRvData) {
        super(android_R_layout_simple_list_item_1, mRvData);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // An item that is not a String throws ClassCastException here.
        helper.setText(android.R.id.text1, (String) item);
    }
}
