/*
 * Binds each ClubTeams item to one list row by writing its name into the tv_team text view; the
 * layout id and data list go straight to BaseQuickAdapter.
 */
package com.obdadex.roxs2.activity;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.club.ClubTeams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public final class ClubTeamsAdapter extends BaseQuickAdapter<ClubTeams, BaseViewHolder> {
    public ClubTeamsAdapter(int layoutId, List data) {
        super(layoutId, data);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, ClubTeams clubTeams) {
        baseViewHolder.setText(R.id.tv_team, clubTeams.getName());
    }
}
