/*
 * Formats each page-path record as a single numbered line with its page name, parent name and time
 * in milliseconds.
 */
package com.obdadex.roxs2.activity.dev;

import app.stats.PagePathItem;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class PagePathAdapter extends BaseQuickAdapter<PagePathItem,BaseViewHolder> {
    public PagePathAdapter(int layoutResId, @Nullable List<PagePathItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PagePathItem item) {
        // Numbering starts at 1 from the adapter position. For example, position 0 with page
        // "Home", parent "Main" and time 120 shows "1.  Home / Main  (120ms)".
        helper.setText(R.id.tv_page_path,String.valueOf(helper.getAdapterPosition()+1) +
                ".  " + item.pageName + " / " + item.parentName + "  ("+item.pageTime + "ms)");
        final TextView tv = helper.getView(R.id.tv_page_path);
        tv.setGravity(Gravity.START);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        // setPadding takes pixels, so the 10 vertical padding is not scaled by density like the
        // 14dip text size.
        tv.setPadding(0,10,0,10);
    }
}
