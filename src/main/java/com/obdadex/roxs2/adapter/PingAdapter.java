/*
 * Lists ping results as expandable rows. Each PingItem shows its IP and a tick or cross taken from
 * state, and toggles its PingDetail children on tap. Each detail row shows its message.
 */
package com.obdadex.roxs2.adapter;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.diagnosis.PingDetail;
import com.obdadex.roxs2.model.diagnosis.PingItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class PingAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public PingAdapter(List<MultiItemEntity> data) {
        super(data);
    }

    public PingAdapter() {
        super(null);
        throw new NullPointerException();
    }

    @Override
    public final void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case 0:
                PingItem pingItem = (PingItem) item;
                helper.setText(R.id.text2, pingItem.ip);
                helper.setText(R.id.indexRtStateT, pingItem.state ? "√" : "×");
                // The adapter position is read at click time, so expanding or collapsing rows
                // above this one does not send the toggle to a stale index.
                helper.itemView.setOnClickListener(v -> {
                    if (pingItem.isExpanded()) collapse(helper.getAdapterPosition()); else expand(helper.getAdapterPosition());
                });
                break;

            case 1:
                PingDetail pingDetail = (PingDetail) item;
                helper.setText(R.id.prodEtCntsStr, pingDetail.msg);
                break;

        }
    }
}
