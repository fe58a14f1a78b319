/*
 * Click handler for a profile list row: it records the row's current adapter position in its
 * ProfileFragment and then asks the fragment to edit that athlete.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.view.View;

import app.listener.ViewClickListener;

import com.chad.library.adapter.base.BaseViewHolder;

public final class ProfileItemClickListener extends ViewClickListener {
    public final ProfileFragment owner;
    public final BaseViewHolder holder;

    public ProfileItemClickListener(final ProfileFragment owner, final BaseViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onViewClick(final View v) {
        // The position is read at click time, not when the row was bound, so it follows later
        // moves of the row.
        ProfileFragment.setEditPos(owner, holder.getAdapterPosition());
        ProfileFragment.callEditAthlete(owner);
    }
}
