/*
 * Shows each selected interest or goal key as a label: convert writes the string resolved for the
 * key by RoxsUtils.resolveStringResource into tv_text, and ProfileFragment refills the list it
 * holds in place.
 */
package com.obdadex.roxs2.fragment.tab.more;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.obdadex.roxs2.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.util3.RoxsUtils;

public final class TagsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TagsAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        String bean = item;
        helper.setText(R.id.tv_text, RoxsUtils.resolveStringResource(bean));
    }
}
