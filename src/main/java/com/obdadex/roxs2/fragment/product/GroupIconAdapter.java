/*
 * Binds each sub device in the grouping grid to its group's icon, resolved from groupId. The item
 * layout id is supplied by the caller, and only the icon view is set.
 */
package com.obdadex.roxs2.fragment.product;

import app.icon.ImageResolver;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class GroupIconAdapter extends BaseQuickAdapter<SubRoxs, BaseViewHolder> {

    public GroupIconAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, SubRoxs roxs) {
        baseViewHolder.setImageResource(R.id.imgv_roxs_icon, ImageResolver.getGroupIcon(roxs.groupId));
    }

}
