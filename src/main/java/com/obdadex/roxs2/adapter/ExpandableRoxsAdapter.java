/*
 * Shows BLE hosts as expandable rows with their sub-roxes as child rows. Each host row is bound to
 * live connection text, a product-code check and a set of action buttons. The connection-info and
 * product-code maps are the ones held by the BleSearchManager singleton, so a rebind shows
 * whatever that manager currently stores for the host MAC. The tap, laser, colour and check
 * buttons are drawn fully opaque only when mockEvents holds a matching event for that MAC, and are
 * dimmed otherwise.
 */
package com.obdadex.roxs2.adapter;

import app.ble.RoxsCommander;
import app.brightness.MultiActionClickListener;
import app.callback2.IndexedClickListener;
import app.hex.HexUtils;
import app.listeners.ActionClickListener;
import app.listeners.PromptActionClickListener;
import app.listeners.SecondaryViewClickRouter;
import app.listeners.TertiaryViewClickRouter;
import app.listeners.ViewClickRouter2;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.debug.ROXConnectInfo;
import com.obdadex.roxs2.model.event.MockEvent;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.utils.FixedSizeList;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableRoxsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public final RoxsCommander bleManager = RoxsCommander.getInstance();
    /**
     * Refers to the manager's own map rather than a copy, so entries added there appear on the
     * next bind; each bound host MAC needs an entry, or getInfoStr is called on null.
     */
    public final HashMap<String, ROXConnectInfo> connectInfos = BleSearchManager.getInstance().connectInfos;

    /**
     * Keyed by host MAC; the code read from it decides whether holder_go is visible, and a missing
     * entry makes status.equals throw a NullPointerException.
     */
    public final HashMap<String, String> statusMap = BleSearchManager.getInstance().productCodes;
    /**
     * Read by hasBalanceEvent and the alpha bindings in convert; its size argument is read from
     * App.instance.roxsGroups once, when the adapter is built.
     */
    public final FixedSizeList<MockEvent> mockEvents;

    public ExpandableRoxsAdapter(ArrayList<MultiItemEntity> data) {
        super(data);
        // View type 0 is the host row and 1 the sub row, matching the cases in convert.
        addItemType(0, R.layout.item_expandable_roxs);
        addItemType(1, R.layout.item_roxs_config_sub);
        mockEvents = new FixedSizeList<>(App.instance.roxsGroups.size());
    }


    /**
     * Returns true at the first event whose MAC equals this host's and whose isBalance is true; an
     * empty list gives false.
     */
    public final boolean hasBalanceEvent(HostRoxs roxs) {
        for (MockEvent mockEvent : mockEvents) {
            if (mockEvent.getMac().equals(roxs.mac) && mockEvent.isBalance()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case 0:
                HostRoxs array = (HostRoxs) item;
                String status = statusMap.get(array.mac);
                // The badge counts sub items and treats a null list as 0. The laser button posts a
                // SubControlMsgReceived for this MAC built from a fixed hex payload. Both the
                // colour and the check buttons take their alpha from hasBalanceEvent, 1 when
                // matched and 0.2 otherwise. The single_LL toggle reads the adapter position at
                // click time.
                helper
                        .setText(R.id.badge, String.valueOf(array.getSubItems() == null ? 0 : array.getSubItems().size()))
                        .setText(R.id.infoStr, connectInfos.get(array.mac).getInfoStr())
                        .setOnClickListener(R.id.single_bind, new MultiActionClickListener(this, 2, array))
                        .setOnClickListener(R.id.holder_go, new TertiaryViewClickRouter(2, array))
                        .setVisible(R.id.holder_go, status.equals("23"))
                        .setOnClickListener(R.id.holder_test, new IndexedClickListener(1, array))
                        .setOnClickListener(R.id.holder_laser, v -> EventBus.getDefault().post(new SubControlMsgReceived(array.mac, HexUtils.hexToBytes("350000000000000000000000000000000000000b"))))
                        .setOnClickListener(R.id.holder_color, new ViewClickRouter2(2, array))
                        .setOnClickListener(R.id.holder_check, new SecondaryViewClickRouter(2, array))
                        .setAlpha(R.id.holder_test, mockEvents.stream().anyMatch(m -> m.getMac().equals(array.mac) && m.isTap()) ? 1 : 0.2f)
                        .setAlpha(R.id.holder_laser, mockEvents.stream().anyMatch(m -> m.getMac().equals(array.mac) && m.isLaser()) ? 1 : 0.2f)
                        .setAlpha(R.id.holder_color, hasBalanceEvent(array) ? 1 : 0.2f)
                        .setAlpha(R.id.holder_check, hasBalanceEvent(array) ? 1 : 0.2f)
                        .setOnClickListener(R.id.ll_bg, new PromptActionClickListener(this, 3, array))
                        .setOnClickListener(R.id.imgDetail, new ActionClickListener(this, 2, array))
                        .setOnClickListener(R.id.single_LL, v -> toggleExpand(helper.getAdapterPosition(), array));
                break;

            case 1:
                SubRoxs child = (SubRoxs) item;
                // Sub rows show the sub's index and its own info string, and route taps on the row
                // and on the detail icon to listeners built with this adapter and the child.
                helper
                        .setText(R.id.TListv, String.valueOf(child.index))
                        .setText(R.id.infoStr, child.getInfoStr())
                        .setOnClickListener(R.id.ll_bg, new PromptActionClickListener(this, 2, child))
                        .setOnClickListener(R.id.imgDetail, new ActionClickListener(this, 1, child))
                ;
                break;

        }
    }

    /** Tapping a host row opens or closes its sub-rox rows. */
    private void toggleExpand(int position, HostRoxs host) {
        // Expansion state is read from the host itself, so the same tap opens a closed host and
        // closes an open one.
        if (host.isExpanded()) {
            collapse(position);
        } else {
            expand(position);
        }
    }
}
