/*
 * Bridges two pickers to ProfileFragment. A chosen wheel-picker string and a BaseQuickAdapter row
 * click are each passed, with the fragment captured at construction, to the matching static
 * ProfileFragment handler, which holds all the logic.
 */
package app.listeners2;

import android.view.View;

import com.obdadex.roxs2.fragment.tab.more.ProfileFragment;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

public final class ProfileSelectionListener
        implements BaseQuickAdapter.OnItemClickListener, WheelPickerDialog.OnItemChosenListener {

    public final ProfileFragment fragment;

    public ProfileSelectionListener(final ProfileFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onItemChosen(final String str) {
        ProfileFragment.handleItemChosen(fragment, str);
    }

    @Override
    public void onItemClick(
            final BaseQuickAdapter baseQuickAdapter,
            final View v, final int i
    ) {
        ProfileFragment.handleAdapterItemClick(fragment, baseQuickAdapter, v, i);
    }

}
