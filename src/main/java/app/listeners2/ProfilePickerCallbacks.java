package app.listeners2;

import app.picker.ProgressCallback;

import android.view.View;

import com.obdadex.roxs2.fragment.tab.more.ProfileFragment;
import com.jzxiang.pickerview.TimePickerDialog;

import app.adapter.RecyclerAdapter;

/**
 * Forwards list item clicks and picked times to ProfileFragment's static handlers, passing the
 * held fragment explicitly. It keeps no state of its own.
 */
public final class ProfilePickerCallbacks
        implements RecyclerAdapter.ItemClickCallback, ProgressCallback {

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
    public void onTimeSet(final TimePickerDialog timePickerDialog, final long j) {
        ProfileFragment.handleTimeSet(fragment, timePickerDialog, j);
    }

}
