/*
 * Adapts two callback interfaces to ProfileFragment. List item clicks and date-picker results are
 * each forwarded unchanged to a static ProfileFragment handler, together with the fragment
 * captured at construction, so one object serves both the list and the TimePickerDialog.
 */
package app.listeners2;

import com.jzxiang.pickerview.listener.OnDateSetListener;

import android.view.View;

import com.obdadex.roxs2.fragment.tab.more.ProfileFragment;
import com.jzxiang.pickerview.TimePickerDialog;

import adapter.RecyclerAdapter;

public final class ProfilePickerCallbacks
        implements RecyclerAdapter.ItemClickCallback, OnDateSetListener {

    public final ProfileFragment fragment;

    public ProfilePickerCallbacks(final ProfileFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(
            final RecyclerAdapter.ItemViewHolder itemViewHolder,
            final View v, final int i
    ) {
        ProfileFragment.handleItemClick(fragment, itemViewHolder, v, i);
    }

    @Override
    public void onDateSet(final TimePickerDialog timePickerDialog, final long j) {
        ProfileFragment.handleTimeSet(fragment, timePickerDialog, j);
    }

}
