/*
 * Decodes notifications from a host's sub-network control characteristic. Every frame is first
 * posted whole as SubControlMsgReceived. Frames whose first byte matches a known prefix also
 * produce a specific event: B5 battery frames are flagged true, and 14 and 15 frames become
 * RfidMsgReceived with false and true.
 */
package app.ble;

import logging.CodeLogger;
import org.greenrobot.eventbus.EventBus;
import app.hex.HexUtils;
import com.obdadex.roxs2.model.event.RfidMsgReceived;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxBatteryModel;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleNotifyResponse;

public final class SubControlNotifyListener implements BleNotifyResponse {

    public final String mac;

    public SubControlNotifyListener(String mac) {
        this.mac = mac;
    }

    @Override
    public void onResponse(int code) {
        CodeLogger.logCode(code, "onResponse(notifySubControl) called with: code = [", "]");
    }

    @Override
    public void onNotify(byte[] value) {
        String s = HexUtils.toHexString(value, true);
        Logger3.debug("[子网控制接口], value = [" + s + "]: ");
        EventBus.getDefault().post(new SubControlMsgReceived(mac, value));

        if (s.startsWith("0F".toLowerCase())) {
            if (value.length < 17) {
                return;
            }
            EventBus.getDefault().post(new SubROXsInfo(mac, value[1], value[16],
                    new String(value,
                            2, 8).trim(),
                    new String(value,
                            10, 6).trim()));
        } else if (s.startsWith("12".toLowerCase())) {
            // Byte 18 is read as the sub-ROXs index, so 19 bytes are required; the serial is bytes
            // 1 to 16, and byte 17 is skipped. The index lets SubRoxsManager.onSNReceived match
            // the serial to a sub-ROXs, unlike the -1 used for a host's own serial.
            if (value.length < 19) {
                return;
            }
            EventBus.getDefault().post(new SNReceived(mac, new String(value, 1, 16),
                    value[18]));
        } else if (s.startsWith("B5".toLowerCase())) {
            EventBus.getDefault().post(new SubRoxBatteryModel(mac, s, true));
        } else if (s.startsWith("14".toLowerCase())) {
            EventBus.getDefault().post(new RfidMsgReceived(mac, false, s));
        } else if (s.startsWith("15".toLowerCase())) {
            EventBus.getDefault().post(new RfidMsgReceived(mac, true, s));
        }
    }

}
