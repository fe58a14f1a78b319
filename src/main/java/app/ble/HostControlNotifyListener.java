/*
 * Decodes notifications from a host's control characteristic and turns each frame into an EventBus
 * event tagged with the host mac. The frame is converted to hex and dispatched on its leading
 * byte. Frames with an unknown prefix, and those starting with 13 or 14, are posted whole as
 * ControlMsgReceived.
 */
package app.ble;

import app.task2.StringBuilderHelper;
import app.layout.RecyclerLayoutHelper;
import org.greenrobot.eventbus.EventBus;
import app.hex.HexUtils;
import com.obdadex.roxs2.model.event.ControlMsgReceived;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubDeviceMacReport;
import com.obdadex.roxs2.model.event.SubDeviceOnlineStatus;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxBatteryModel;
import com.obdadex.roxs2.model.event.SubRoxsDisconnectedNotify;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleNotifyResponse;

public final class HostControlNotifyListener implements BleNotifyResponse {

    public final String mac;

    public HostControlNotifyListener(String mac) {
        this.mac = mac;
    }

    @Override
    public void onResponse(int code) {
        Logger3.debug(RecyclerLayoutHelper.buildSubControlLog(code, "onResponse(notifyControl) called with: code = [",
                "]: ").append(mac).toString());
    }

    @Override
    public void onNotify(byte[] value) {
        String s = HexUtils.toHexString(value, true);
        StringBuilder builder = StringBuilderHelper.join("[主机控制接口], value = [", s, "]mac = [");
        Logger3.debug(builder.append(mac).append("]").toString());
        // Prefixes containing letters are lowered because they are compared against the hex
        // string, which must therefore be lowercase for these branches to match.
        if (s.startsWith("A4".toLowerCase())) {
            // 子网在线状态
            EventBus.getDefault().post(new SubDeviceOnlineStatus(mac, s));
        } else if (s.startsWith("A2".toLowerCase())) {
            EventBus.getDefault().post(new SubDeviceMacReport(mac, s));
        } else if (s.startsWith("A3".toLowerCase())) {
            // ROXs断开
            if (value.length < 2) {
                return;
            }
            byte netIndex = value[1];
            EventBus.getDefault().post(new SubRoxsDisconnectedNotify(mac, netIndex));
        } else if (s.startsWith("11")) {
            // sn
            if (value.length < 17) {
                return;
            }
            String sn = new String(value, 1, 16);
            EventBus.getDefault().post(new SNReceived(mac, sn, -1));
        } else if (s.startsWith("13")) {
            EventBus.getDefault().post(new ControlMsgReceived(mac, value));
        } else if (s.startsWith("14")) {
            EventBus.getDefault().post(new ControlMsgReceived(mac, value));
        } else if (s.startsWith("0f")) {
            // Byte 16 is the last one read, so frames shorter than 17 bytes are dropped; the two
            // strings come from offsets 2 to 9 and 10 to 15, each passed through trim().
            if (value.length < 17) {
                return;
            }
            EventBus.getDefault().post(new SubROXsInfo(mac, value[1], value[16], new String(value, 2, 8).trim(), new String(value, 10, 6).trim()));
        } else if (s.startsWith("B5".toLowerCase())) {
            EventBus.getDefault().post(new SubRoxBatteryModel(mac, s, false));
        } else {
            EventBus.getDefault().post(new ControlMsgReceived(mac, value));
        }
    }

}
