package app.ble;

import com.inuker.bluetooth.library.BleWriteResponse;
import com.inuker.bluetooth.library.BluetoothClient;
import app.callback2.CommandCallback;
import app.hex.HexUtils;
import app.mivoro.DisplayPacket;
import app.log.Logger3;
import app.util3.AppConstants;

/**
 * BLE 命令发送器
 * <p>
 * 负责构建并发送 BLE 控制命令。
 */
public final class BleCommandSender {
    public static volatile BleCommandSender instance;
    /**
     * The client is read once, when the singleton is created.
     */
    public final BluetoothClient gattClient = HostRoxsHelper.getManager();

    /**
     * 获取单例实例（双重检查锁定）
     *
     * @return BleCommandSender 单例
     */
    public static BleCommandSender getInstance() {
        // The instance field is volatile so that a thread passing the unlocked check never sees a
        // partly built object.
        if (instance == null) {
            synchronized (BleCommandSender.class) {
                if (instance == null) {
                    instance = new BleCommandSender();
                }
            }
        }
        return instance;
    }

    /**
     * 发送关机时间修改命令
     *
     * @param time 关机时间
     * @param mac  目标设备 MAC 地址
     */
    public void changeShutdownTime2(int time, String mac) {
        Logger3.info("changeShutdownTime() called with: mac = [" + mac + "], time = [" + time + "]");
        // The formatted time is sent after opcode byte 07.
        String minutesHex = AppConstants.formatHex(2, String.valueOf(time));
        gattClient.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar13,
                HexUtils.hexToBytes("07" + minutesHex),
                new CommandCallback(3));
    }

    /**
     * 写入命令 0000
     *
     * @param mac      目标设备 MAC 地址
     * @param callback 发送结果回调
     */
    public void sendDisconnectCommand(String mac, BleWriteResponse callback) {
        // This and sendStartCommand share a characteristic and differ only in the second byte (00
        // vs 01).
        gattClient.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar13,
                HexUtils.hexToBytes("0000"), callback);
    }

    /**
     * 发送地址为 06 的数据包
     *
     * @param mac      目标设备 MAC 地址
     * @param callback 发送结果回调
     */
    public void sendPauseCommand(String mac, BleWriteResponse callback) {
        DisplayPacket displayPacket = new DisplayPacket();
        displayPacket.tag = 100;
        displayPacket.address = "06";
        // This goes through sendPacket, so the packet picks its own UUIDs instead of
        // vendorChar7/vendorChar13.
        sendPacket(mac, displayPacket, callback);
    }

    /**
     * 写入命令 0001
     *
     * @param mac      目标设备 MAC 地址
     * @param callback 发送结果回调
     */
    public void sendStartCommand(String mac, BleWriteResponse callback) {
        gattClient.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar13,
                HexUtils.hexToBytes("0001"), callback);
    }

    /**
     * 写入命令 02
     *
     * @param mac 目标设备 MAC 地址
     */
    public void sendRebootCommand(String mac) {
        // The empty strings add nothing, so the payload is the single byte 0x02.
        gattClient.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar13,
                HexUtils.hexToBytes("02" + "" + ""), new CommandCallback(3));
    }

    /**
     * 发送自定义数据包
     *
     * @param mac     目标设备 MAC 地址
     * @param packet  命令数据包
     * @param callback 发送结果回调
     */
    public void sendPacket(String mac, CommandPacket packet, BleWriteResponse callback) {
        gattClient.write(mac, packet.getServiceUuid(), packet.getCharacteristicUuid(),
                packet.getPayload(), callback);
    }
}
