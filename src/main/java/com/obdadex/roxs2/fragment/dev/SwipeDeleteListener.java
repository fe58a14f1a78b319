/*
 * Handles the delete button in an MP3 row's swipe menu: it closes the menu, asks the fragment to
 * remove the track id, and then drops the row at the stored position from the adapter's data list.
 */
package com.obdadex.roxs2.fragment.dev;

import android.view.View;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import app.adapter.FragmentHolder;
import app.adapter.GroupViewHolder;

public final class SwipeDeleteListener implements View.OnClickListener {
    public final  Mp3ControlFragment.Mp3ItemAdapter adapter;
    public final  GroupViewHolder          holder;
    public final Integer mp3Id;
    public final  int position;

    public SwipeDeleteListener(Mp3ControlFragment.Mp3ItemAdapter mp3ItemAdapter, GroupViewHolder groupViewHolder, Integer num, int i) {
        this.adapter = mp3ItemAdapter;
        this.holder = groupViewHolder;
        this.mp3Id = num;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Mp3ControlFragment.Mp3ItemAdapter adapter = this.adapter;
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) this.holder.itemView;
        // Close the swipe menu if it is the open one
        swipeMenuLayout.quickClose();
        Integer id = this.mp3Id;
        Mp3ControlFragment mp3ControlFragment = adapter.fragment;
        Mp3ControlFragment.removeMp3(mp3ControlFragment, id);
        FragmentHolder mp3ItemAdapter = Mp3ControlFragment.getAdapter(mp3ControlFragment);
        int position = this.position;
        // The removal happens only when the position is still valid for the current list; with
        // three rows, positions 0 to 2 are removed and position 3 is ignored. The track removal
        // above runs whether or not this check passes.
        if (position >= 0) {
            List list = mp3ItemAdapter.data;
            if (position < list.size()) {
                list.remove(position);
                mp3ItemAdapter.notifyDataSetChanged();
            }
        }
    }
}
