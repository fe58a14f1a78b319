/*
 * Binds one ranked result row of a group list in CompetitionResultDetailFragment. Each row gets
 * the player's color icons, the player's name, and the taps, misses and average reaction time,
 * formatted with the same helpers as the fragment's winner card. The list it is given has already
 * had the winner removed by the fragment's ranking.
 */
package com.obdadex.roxs2.fragment.game.competition;

import android.widget.ImageView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.competition.CompetitionPlayerResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import me.yokeyword.fragmentation.SupportActivity;

import java.util.List;

import app.util3.TimeFormats;

import app.layout2.SequenceViewHelper;

public final class ResultPlayerAdapter extends BaseQuickAdapter {
    /**
     * Supplies the activity context, which each bind casts to SupportActivity, so the fragment
     * must be attached while rows are bound.
     */
    public final CompetitionResultDetailFragment owner;

    public ResultPlayerAdapter(CompetitionResultDetailFragment owner, List playerResult) {
        super(R.layout.item_result_player, playerResult);
        this.owner = owner;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        CompetitionPlayerResult result = (CompetitionPlayerResult) item;


        // Setup color indicators
        ImageView ic1 = helper.getView(R.id.ic1);
        ImageView ic2 = helper.getView(R.id.ic2);
        ImageView ic3 = helper.getView(R.id.ic3);
        ImageView ic4 = helper.getView(R.id.ic4);

        // Same icon call and arguments that the fragment uses for its winner card.
        result.player.setImgView(8, ic1, ic2, ic3, ic4);

        helper.setText(R.id.tv_name, result.player.getShowName((SupportActivity) owner.getActivity()))
                .setText(R.id.tv_taps, SequenceViewHelper.buildLabelWithWideSpacing((SupportActivity) owner.getActivity(), R.string.taps, String.valueOf(result.taps)))
                .setText(R.id.tv_missed, SequenceViewHelper.buildLabelWithWideSpacing((SupportActivity) owner.getActivity(), R.string.missed, String.valueOf(result.misses)))
                .setText(R.id.tv_avg, SequenceViewHelper.buildSpannedLabel(R.string.avg, (SupportActivity) owner.getActivity(), TimeFormats.formatReactionTime(result.avgReactionTime)));

    }
}
