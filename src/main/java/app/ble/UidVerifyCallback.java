/*
 * Takes one device through UID verification during a BleSearchManager search. onResponse handles
 * the result of the UID write: on success it writes the current Unix time in seconds, and on
 * failure it counts a retry and hands the device to handleDisconnect. onNotify reads a result
 * code: 01 files the device under the search type within a size cap and ends the handshake, and 03
 * writes the UID again for some search types.
 */
package app.ble;

import com.inuker.bluetooth.library.BleNotifyResponse;
import org.greenrobot.eventbus.EventBus;
import signal.SignalParser;
import app.callback2.BleTimeCallback;
import app.callback2.VerifyUidCallback;
import app.hex.HexUtils;
import app.log.Logger3;
import app.recycler.RecyclerUtils;
import app.util3.RoxsUtils;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.event.BleConnected;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;

/**
 * UID验证回调
 * <p>
 * 处理 UID 验证的写入结果和通知数据。
 */
public final class UidVerifyCallback implements BleNotifyResponse {
    public final BleSearchManager manager;
    public final String mac;
    /**
     * 构造 UID 验证回调
     *
     * @param manager 扫描管理器实例
     * @param mac     设备 MAC 地址
     */
    public UidVerifyCallback(BleSearchManager manager, String mac) {
        this.manager = manager;
        this.mac = mac;
    }
    /**
     * UID 写入结果
     *
     * @param code 0=成功, 其他=失败
     */
    @Override
    public void onResponse(int code) {
        if (code == 0) {
            // 发送时间同步（当前秒级时间戳）
            byte[] payload = HexUtils.hexToBytes(Long.toHexString(System.currentTimeMillis() / 1000L));
            // The seconds value becomes lowercase hex with no padding, so 4096 seconds gives
            // "1000". The bytes go through SignalParser.transform and are then written to
            // vendorChar4 with a BleTimeCallback.
            SignalParser.transform(payload);
            manager.connectManager.write(mac, BleUuids.vendorChar1, BleUuids.vendorChar4, payload,
                    new BleTimeCallback(mac, 1, manager));
        } else {
            // UID验证失败
            manager.retryCount++;
            // retryCount is raised first, so handleDisconnect already sees this failure in the
            // count.
            manager.handleDisconnect(mac);
            Logger3.error("onResponse(notify UID_VERIFY 失败) called with: code = [" + code + "]: ");
        }
    }
    /**
     * 命令数据接收
     *
     * @param value 命令数据（含设备响应）
     */
    @Override
    public void onNotify(byte[] value) {
        String hex = HexUtils.bytesToHex(value, true);
        RecyclerUtils.log("[UID认证接口], value = [", hex, "]");

        // 处理不同返回码
        String respCode = hex.substring(hex.length() - 2);
        // The code is the last two characters of the hex string, so an empty notification would
        // make substring throw. Codes other than 01 and 03 are ignored.
        switch (respCode) {
            case "01": {
                // 验证通过
                Logger3.info("onNotify: UID验证通过");

                // The search type is matched by enum ordinal. Ordinals 2 and 5 accept a ROXs and
                // query it, and 3 queries and accepts a host. Ordinals 4 and 6 accept a host or a
                // ROXs and post BleConnected with the cached name. Any other ordinal accepts
                // nothing.
                int ordinal = manager.searchType.ordinal();
                if (ordinal == 2 || ordinal == 5) {
                    // 添加到 ROXs 列表
                    if (manager.discoveredMacs.size() < 6) {
                        // The ROXs cap is six: with five MACs in discoveredMacs this device is
                        // added, queried and saved, and at six it is disconnected instead.
                        manager.addFoundRoxs(mac);
                        manager.sendQueryCommand(mac);
                        RoxsUtils.saveMac(mac);
                    } else {
                        Logger3.warn("断开多余ROXs: " + mac);
                        manager.connectManager.disconnect(mac);
                    }
                } else if (ordinal == 3) {
                    // 添加到主机列表
                    if (manager.hosts.size() < BleSearchManager.getMaxHostCount()) {
                        manager.sendQueryCommand(mac);
                        manager.addHostRoxs(mac);
                        RoxsUtils.saveMac(mac);
                    } else {
                        Logger3.warn("断开多余主机: " + mac);
                        manager.connectManager.disconnect(mac);
                    }
                } else if (ordinal == 4) {
                    if (manager.hosts.size() < BleSearchManager.getMaxHostCount()) {
                        manager.addHostRoxs(mac);
                        String name = (String) manager.deviceNames.get(mac);
                        EventBus.getDefault().post(new BleConnected(mac, name));
                    } else {
                        Logger3.warn("断开多余主机: " + mac);
                        manager.connectManager.disconnect(mac);
                    }
                } else if (ordinal == 6) {
                    if (manager.discoveredMacs.size() < 6) {
                        manager.addFoundRoxs(mac);
                        String name = (String) manager.deviceNames.get(mac);
                        EventBus.getDefault().post(new BleConnected(mac, name));
                    } else {
                        Logger3.warn("断开多余ROXs: " + mac);
                        manager.connectManager.disconnect(mac);
                    }
                }

                // 触发连接数更新事件
                manager.connectedMacs.remove(mac);
                // Whether the device was accepted or disconnected, its MAC leaves both the
                // connected and the connecting sets, and notifications on vendorChar2 are stopped.
                manager.connectingMacs.remove(mac);
                manager.connectManager.unnotify(mac, BleUuids.vendorChar1, BleUuids.vendorChar2, new NoopCallback());
                // ConnectionStatusChange is posted last, after both sets are updated, so listeners
                // see the new state.
                EventBus.getDefault().post(new ConnectionStatusChange());
                break;
            }
            case "03": {
                // UID验证超时
                Logger3.error("onNotify: UID验证超时");
                int ordinal = manager.searchType.ordinal();
                // On a timeout only ordinals 2, 3 and 5 retry, by writing the UID hex to
                // vendorChar2 again with a new VerifyUidCallback; no set is changed here.
                if (ordinal == 2 || ordinal == 3 || ordinal == 5) {
                    manager.connectManager.write(mac, BleUuids.vendorChar1, BleUuids.vendorChar2,
                            HexUtils.hexToBytes(HostRoxsHelper.getUidHex()), new VerifyUidCallback(mac, 1, manager));
                }
                break;
            }
        }
    }
}
