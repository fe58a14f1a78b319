package com.obdadex.roxs2.activity.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.model.debug.BleData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pods.ConnectedPods;
import pods.Hub;

/** The BLE log viewer, started by an intent as the host would: it lists the app's BLE traffic by MAC and direction. */
@RunWith(RobolectricTestRunner.class)
public class BleDebugLogActivityTest {
    @SuppressWarnings("unchecked")
    private static List<BleData> rows(BleDebugLogActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.rv_ble_log_data);
        return new ArrayList<>(((BaseQuickAdapter<BleData, ?>) rows.getAdapter()).getData());
    }

    @Test
    public void listsWhatWasSentToAndReceivedFromTheSelectedPods() {
        Hub[] hubs = ConnectedPods.connect(2, 1);
        Robolectric.buildActivity(MainActivity.class).setup(); // opens this session's BLE log
        ConnectedPods.run(12000); // the app polls each hub's pods for their info (0F), which they answer

        BleDebugLogActivity activity = Robolectric.buildActivity(BleDebugLogActivity.class).setup().get();
        RecyclerView macs = activity.findViewById(R.id.rv_ble_log_filter_rox);
        assertEquals(2, macs.getAdapter().getItemCount());
        assertEquals(0, rows(activity).size()); // no MAC selected yet

        RecyclerView.Adapter adapter = macs.getAdapter();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(macs, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            Button mac = holder.itemView.findViewById(R.id.btn_filter_rox_item);
            if (hubs[1].mac.contentEquals(mac.getText())) {
                mac.performClick();
            }
        }
        activity.findViewById(R.id.btn_refresh_ble_log).performClick();
        List<BleData> shown = rows(activity);
        assertTrue(shown.stream().allMatch(row -> hubs[1].mac.equals(row.mac)));
        // the info query written on the sub-net channel (ffff0009) and the hub's own pod's answer on it
        assertTrue(shown.stream().anyMatch(row -> "0".equals(row.type) && "09".equals(row.uuid) && row.data.startsWith("0F")
                && row.data.endsWith("000C") && row.formattedData.startsWith("↓")));
        assertTrue(shown.stream().anyMatch(row -> "1".equals(row.type) && "09".equals(row.uuid) && row.data.startsWith("0F00")
                && row.formattedData.startsWith("↑")));

        activity.findViewById(R.id.btn_set_send).performClick(); // hides what was sent
        assertTrue(rows(activity).size() < shown.size());
        assertTrue(rows(activity).stream().allMatch(row -> "1".equals(row.type)));
    }
}
