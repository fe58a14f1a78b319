/*
 * Binds each DeviceFounded record to one row, showing its timestamp in the pattern yyyy-MM-dd
 * HH:mm:ss, then six spaces, then the matched MAC address.
 */
package com.obdadex.roxs2.fragment.dev;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.DeviceFounded;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.util3.TimeFormats;

public final class DeviceAdapter extends BaseQuickAdapter {

    public DeviceAdapter(int layoutResId, List<DeviceFounded> data) {
        super(layoutResId, data);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object object) {
        // The raw BaseQuickAdapter hands items over as Object, so this cast relies on the list
        // holding only DeviceFounded.
        DeviceFounded deviceFounded = (DeviceFounded) object;
        baseViewHolder.setText(R.id.tv_device_address, TimeFormats.formatTimestamp(
                "yyyy-MM-dd HH:mm:ss", deviceFounded.timestamp)
                + "      " + deviceFounded.mac);
    }
}
