package com.obdadex.roxs2.activity.dev;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.blelog.BleLogger;
import app.util3.AppPaths;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.model.debug.BleData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The BLE log viewer, started by an intent as the host would: it filters the current BLE log by MAC and direction. */
@RunWith(RobolectricTestRunner.class)
public class BleDebugLogActivityTest {
    private static final String POD_A = "AA:00:00:00:00:01";
    private static final String POD_B = "AA:00:00:00:00:02";

    @Test
    public void showsOnlySelectedMacsAndShownDirections() throws Exception {
        SignedInApp.signedIn();
        File dir = new File(AppPaths.getLogDir());
        dir.mkdirs();
        BleLogger.fileName = "ble---1700000000000---test";
        Files.write(new File(dir, BleLogger.fileName).toPath(), List.of(
                "0|1700000000000|" + POD_A + "|fff1|0102",
                "1|1700000000100|" + POD_A + "|fff2|0304",
                "0|1700000000200|" + POD_B + "|fff1|0506",
                "broken line"), StandardCharsets.UTF_8);

        BleDebugLogActivity activity = Robolectric.buildActivity(BleDebugLogActivity.class).setup().get();
        RecyclerView macs = activity.findViewById(R.id.rv_ble_log_filter_rox);
        RecyclerView rows = activity.findViewById(R.id.rv_ble_log_data);
        assertEquals(2, macs.getAdapter().getItemCount());
        assertEquals(0, rows.getAdapter().getItemCount());

        RecyclerView.Adapter adapter = macs.getAdapter();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(macs, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            Button mac = holder.itemView.findViewById(R.id.btn_filter_rox_item);
            if (POD_A.contentEquals(mac.getText())) {
                mac.performClick();
            }
        }
        activity.findViewById(R.id.btn_refresh_ble_log).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_set_send).performClick();
        List<?> shown = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        assertEquals(1, shown.size());
        assertEquals("1", ((BleData) shown.get(0)).type);
    }
}
