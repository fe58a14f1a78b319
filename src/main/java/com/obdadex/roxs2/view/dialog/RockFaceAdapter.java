/*
 * Binds each sequence-plus ROX face to a grid cell: the face's image resource goes into
 * img_rock_face and its letter into tv_rock_number, with the layout and backing list given by the
 * caller.
 */
package com.obdadex.roxs2.view.dialog;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class RockFaceAdapter extends BaseQuickAdapter<SequencePlusRoxsFace, BaseViewHolder>
{
    public RockFaceAdapter(int layoutResId, List<SequencePlusRoxsFace> list) {
        super(layoutResId, list);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, SequencePlusRoxsFace sequencePlusRoxsFace) {
        baseViewHolder.setImageResource(R.id.img_rock_face, sequencePlusRoxsFace.getImage()).setText(R.id.tv_rock_number, sequencePlusRoxsFace.getLetter());
    }

}
