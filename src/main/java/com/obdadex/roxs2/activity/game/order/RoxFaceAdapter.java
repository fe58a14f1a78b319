/*
 * Draws each slot in the match grid as its image and letter, fully opaque when matched and at 0.56
 * alpha otherwise, so unbound slots look dimmed.
 */
package com.obdadex.roxs2.activity.game.order;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.obdadex.roxs2.view.ROXsView4;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class RoxFaceAdapter extends BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder> {

    public RoxFaceAdapter(int layoutResId, List<SequencePlusRoxsFace> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SequencePlusRoxsFace roxsFace) {
        ROXsView4 roXsView4 = holder.getView(R.id.view_rox);

        // 设置图标
        roXsView4.setImageResource(roxsFace.getImage());

        // 设置字母
        roXsView4.setText(roxsFace.getLetter());

        // 设置透明度
        final float opacity;
        // Uses the face's own match flag, so a bound slot shows at full opacity after
        // notifyDataSetChanged.
        if (roxsFace.isMatch()) {
            opacity = 1f;
        } else {
            opacity = 0.56f;
        }
        roXsView4.setAlpha(opacity);
    }

}
