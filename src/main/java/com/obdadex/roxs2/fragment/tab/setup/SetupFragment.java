/*
 * Drives the setup tab: it shows how many ROX devices are bound, toggles the volume, runs the
 * turn-all confirmation and opens the product, how-to and cardiocage screens. It holds the
 * app-wide host and group lists by reference from App.instance, so groups added in restoreGroup
 * are also seen through App.instance. initView binds the views and shows the count, and
 * setListener then attaches one shared click listener. Between register and unRegister, an
 * EventBus subscription recomputes the count on every ConnectionStatusChange. Device commands go
 * out through the inherited mNRF24Writer.
 */
package com.obdadex.roxs2.fragment.tab.setup;

import app.prefs.PrefsHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.listener.ViewClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.view.ProductView;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SetupFragment extends BaseBleFragment {

    private ProductView mProductViewRox;
    private TextView mTvHowTo;
    private TextView mTvVolume;
    private TextView mTvTurnAll;
    private CardView mCardCardiocage;

    /**
     * This is the same list object as App.instance.hostRoxsList, and mRoxsGroups below is
     * App.instance.roxsGroups. Both are assigned once in the constructor. The fields are final,
     * but the lists themselves are mutated, since restoreGroup appends to mRoxsGroups.
     */
    private final List<HostRoxs> mHostRoxsList;
    private final List<RoxsGroup> mRoxsGroups;

    public SetupFragment() {
        this.mHostRoxsList = App.instance.hostRoxsList;
        this.mRoxsGroups = App.instance.roxsGroups;
    }

    /**
     * One listener serves all five clickable views and dispatches on the view id. Any id not
     * listed falls through and does nothing.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.product_view:
                    productRox();
                    break;
                case R.id.tv_how_to:
                    howTo();
                    break;
                case R.id.tv_volume:
                    volume();
                    break;
                case R.id.tv_turn_all:
                    popupTurnOffAllDialog();
                    break;
                case R.id.card_cardiocage:
                    cardiocage();
                    break;
            }
        }
    };

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mProductViewRox = view.findViewById(R.id.product_view);
        mTvHowTo = view.findViewById(R.id.tv_how_to);
        mTvVolume = view.findViewById(R.id.tv_volume);
        mTvTurnAll = view.findViewById(R.id.tv_turn_all);
        mCardCardiocage = view.findViewById(R.id.card_cardiocage);

        // Called here so the count and the turn-all enabled state are correct on first display,
        // before any ConnectionStatusChange arrives.
        refreshBoundRoxCount();
    }

    @Override
    public void initData() {
        super.initData();
        restoreGroup();
    }

    /**
     * Pads mRoxsGroups with empty groups up to the stored roxs_groups_count, numbering them from
     * 1. For example, with 2 groups in the list and a stored count of 4, the loop runs for i=2 and
     * i=3 and adds groups with ids 3 and 4. If the stored count (default 0) is not above the
     * current size, nothing changes, and existing groups are never removed.
     */
    private void restoreGroup() {
        int count = PrefsHolder.get("").prefs.getInt("roxs_groups_count", 0);
        for (int i = mRoxsGroups.size(); i < count; i++) {
            int groupId = i + 1;
            mRoxsGroups.add(new RoxsGroup(groupId, new ArrayList<>()));
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Re-reads the stored volume each time the tab becomes visible, so the icon matches the
        // preference rather than the last click.
        setVolumeIconState();
    }

    private void setVolumeIconState() {
        int volume = PrefsHolder.get("").prefs.getInt("volume", 18);
        // A stored volume of 0 shows the off icon. Any other value shows the on icon, including
        // the default 18 used when nothing is stored.
        int drawableResId = (volume == 0) ? R.drawable.icon_volume_off : R.drawable.icon_volume_on;
        if (mTvVolume != null) {
            mTvVolume.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
        }
    }

    /**
     * Updates the bind Rox count.
     */
    private void refreshBoundRoxCount() {
        // The count comes from RoxsUtils over the shared host list. A count of 1 or more enables
        // turn-all at full opacity, while 0 dims it to 0.5 alpha and disables clicks. mTvTurnAll
        // is only touched when mProductViewRox is bound, since initView binds both together.
        int count = RoxsUtils.getAllDeviceCount2(mHostRoxsList);
        if (mProductViewRox != null) {
            mProductViewRox.setCountText(count);
            if (count >= 1) {
                mTvTurnAll.setAlpha(1f);
                mTvTurnAll.setEnabled(true);
            } else {
                mTvTurnAll.setAlpha(0.5f);
                mTvTurnAll.setEnabled(false);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Setup ROX";
    }

    @Override
    public void setListener() {
        super.setListener();

        mProductViewRox.setOnClickListener(onClickListener);
        mTvHowTo.setOnClickListener(onClickListener);
        mTvVolume.setOnClickListener(onClickListener);
        mTvTurnAll.setOnClickListener(onClickListener);
        mCardCardiocage.setOnClickListener(onClickListener);
    }

    @Override
    public void register() {
        super.register();

        // Paired with unRegister below. Without this call onConnectionStatusChange never fires,
        // and without the matching unregister the default bus keeps a reference to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange event) {
        refreshBoundRoxCount();
    }

    /**
     * Toggles the volume on/off.
     */
    private void volume() {
        // The toggle is decided from the stored value, not from the icon. A stored 0 sends
        // setVolume(18) and shows the on icon; any other value sends setVolume(0) and shows the
        // off icon. This method writes no preference itself.
        int volume = PrefsHolder.get("").prefs.getInt("volume", 18);
        if (volume == 0) {
            mNRF24Writer.setVolume(18);
            if (mTvVolume != null) {
                mTvVolume.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_volume_on, 0, 0);
            }
        } else {
            mNRF24Writer.setVolume(0);
            if (mTvVolume != null) {
                mTvVolume.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_volume_off, 0, 0);
            }
        }
    }

    /**
     * Navigates to the product list screen.
     */
    private void productRox() {
        // Navigation pushes the new screen through the parent fragment's start. If there is no
        // parent, or it is not a SupportFragment, the click does nothing.
        Fragment parent = getParentFragment();
        if (!(parent instanceof SupportFragment)) return;

        SupportFragment sf = (SupportFragment) parent;

        sf.start(AllRoxsManageFragment.newInstance());
    }

    /**
     * Navigates to the How-To screen.
     */
    private void howTo() {
        // Same parent-based navigation as productRox.
        Fragment parent = getParentFragment();
        if (!(parent instanceof SupportFragment)) return;

        SupportFragment sf = (SupportFragment) parent;

        sf.start(HowToFragment.newInstance());
    }

    /**
     * Opens the CardioCage screen.
     */
    private void cardiocage() {
        // Same parent-based navigation as productRox.
        Fragment parent = getParentFragment();
        if (!(parent instanceof SupportFragment)) return;

        SupportFragment sf = (SupportFragment) parent;

        sf.start(CardiocageFragment.newInstance());
    }

    /**
     * Shows the confirmation dialog for turning off all ROX devices.
     */
    private void popupTurnOffAllDialog() {
        // Order of calls: the dialog is shown and configureAllHosts is called immediately, before
        // the user answers. Confirm later calls applyAllHostsSettings and cancel calls
        // setAllHostsGreen, and each then dismisses the dialog.
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.screen_off_all_tips));
        builder.setButtonColor(1);

        PromptDialog dialog = (PromptDialog) builder.build();
        // Disable cancel
        dialog.setCancelable(false);
        // Because the dialog is not cancelable, one of these two buttons is the only way to close
        // it, so one of the two follow-up writer calls runs.
        dialog.setPositiveButton(getString(R.string.confirm), v -> applyConfirmTurnOff(dialog, v));
        dialog.setNegativeButton(getString(R.string.cancel), v -> applyCancelTurnOff(dialog, v));

        dialog.show(getFragmentManager());

        mNRF24Writer.configureAllHosts();
    }

    /**
     * User confirmed "Turn Off All": send the command and dismiss the dialog.
     */
    public void applyConfirmTurnOff(PromptDialog dialog, View v) {
        // Send the turn-off command
        mNRF24Writer.applyAllHostsSettings();
        // dismissAllowingStateLoss still dismisses if the host's state has already been saved when
        // the button is pressed.
        dialog.dismissAllowingStateLoss();
    }

    /**
     * User cancelled "Turn Off All": cancel the turn-off and dismiss the dialog.
     */
    public void applyCancelTurnOff(PromptDialog dialog, View v) {
        // Sends setAllHostsGreen instead of applyAllHostsSettings, then dismisses in the same way.
        mNRF24Writer.setAllHostsGreen();
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_setup;
    }

    public static SetupFragment newInstance() {
        return new SetupFragment();
    }
}
