/*
 * Lists rox test results as expandable rows. Each StarNetTestRox row shows its toString text and
 * toggles its children on tap. Each StarNetTestData child shows the sent and received strings,
 * with the received line coloured by whether anything came back.
 */
package com.obdadex.roxs2.adapter;

import app.util.AppHelper;

import android.text.TextUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.starnet.StarNetTestData;
import com.obdadex.roxs2.model.starnet.StarNetTestRox;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ExpandableRoxTestResultAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public ExpandableRoxTestResultAdapter(List<MultiItemEntity> data) {
        super(data);
    }

    public ExpandableRoxTestResultAdapter() {
        super(null);
        throw new NullPointerException();
    }


    @Override
    public final void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case 0:
                StarNetTestRox roxs = (StarNetTestRox) item;
                helper.setText(R.id.text2, roxs.toString());
                helper.itemView.setOnClickListener(v -> {
                    // The adapter position is read at click time, so the toggle follows the row
                    // after rows above it expand or collapse.
                    if (roxs.isExpanded()) collapse(helper.getAdapterPosition()); else expand(helper.getAdapterPosition());
                });
                break;

            case 1:
                StarNetTestData child = (StarNetTestData) item;
                BaseViewHolder childHolder = helper.setText(R.id.text_send, "  ↓ " + child.send)
                        .setText(R.id.text_receive, "  ↑ " + child.receive);
                // TextUtils.isEmpty is true for null or an empty string, so no received text shows
                // link_failed and any text shows link_success.
                childHolder.setTextColor(R.id.text_receive, AppHelper.getColorFromResource(TextUtils.isEmpty(child.receive) ? R.color.link_failed : R.color.link_success));
                break;

        }
    }
}
