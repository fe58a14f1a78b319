/*
 * Process-wide coordinator that gathers sub-ROXs details through connected hosts and reports them
 * to a server once per sub mac. Its constructor starts two self-rescheduling loops on a shared
 * Handler and registers on the EventBus. One loop sends 0F to every sub-ROXs of one host per tick,
 * and the other reads one host's RSSI per tick. Replies arrive as SubROXsInfo and SNReceived
 * events from the listeners that connectListener subscribes; their handlers fill SubRoxs fields,
 * send a 12 request when details are lacking and finally call reportSubRoxsInfo2.
 */
package app.ble;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.recycler.RecyclerUtils;
import app.collection.CollectionUtils;
import com.lzy.okgo.model.Response;
import app.callback.StringResponseCallback;
import app.api.ApiUrls;
import app.callback2.CommandCallback;
import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;
import app.task.BackgroundTaskRunnable;
import app.task.UiTaskRunnable;
import app.util3.RoxsUtils;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.lzy.okgo.request.PostRequest;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BleConnectStatusListener;
import logging.GsonHolder;
import logging.LoggerProvider;
import app.log.Logger2;
import app.log.Logger3;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubRoxsManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
     */
    public static volatile SubRoxsManager instance;
    public static final Handler handler = App.mainHandler;
    public final BluetoothClient bleManager = HostRoxsHelper.getManager();
    public final RoxsCommander bleClient = RoxsCommander.getInstance();
    /**
     * 已上报信息的子网mac
     */
    public final HashSet<String> reportedMacs = new HashSet<>();

    // 通过蓝牙回调出来事件
    public final HashMap<String, List<String>> eventCache = new HashMap<>();

    public static SubRoxsManager getInstance() {
        if (instance == null) {
            synchronized (SubRoxsManager.class) {
                if (instance == null) {
                    instance = new SubRoxsManager();
                }
            }
        }
        return instance;
    }

    /**
     * One listener instance is shared by every host mac passed to listenToMacs; the mac argument
     * tells the hosts apart.
     */
    public final BleConnectStatusListener connectListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(int status, String mac) {
            // Status 16 is logged as connected and 32 as disconnected; other values are ignored.
            // On connect, three characteristics of one service are subscribed so that control,
            // sub-network control and event frames reach their listeners.
            if (16 == status) {
                Logger3.info("onConnectStatusChanged() called with: mac = [" + mac + "已连接]");
                if ("ROXs_DFU".equals(BleSearchManager.getInstance().deviceNames.get(mac))) {
                    // ROXs升级时不订阅
                    return;
                }
                // 监听事件
                UUID serviceUuid = BleUuids.vendorChar7;
                UUID controlUuid = BleUuids.vendorChar13;
                HostControlNotifyListener controlListener = new HostControlNotifyListener(mac);
                BluetoothClient client = bleManager;
                client.notify(mac, serviceUuid, controlUuid, controlListener);   // 主机控制接口
                client.notify(mac, serviceUuid, BleUuids.vendorChar10, new
                        SubControlNotifyListener(mac));    // 子网控制接口
                client.notify(mac, serviceUuid, BleUuids.vendorChar12, new
                        EventNotifyListener(SubRoxsManager.this, mac));    // 回传事件
            } else if (32 == status) {
                Logger3.info("onConnectStatusChanged() called with: mac = [" + mac + "已断开]");
                // Removing the host mac and the macs of all its sub-ROXs from reportedMacs makes
                // them eligible for reporting again after the host reconnects.
                reportedMacs.remove(mac);
                for (HostRoxs host : hosts) {
                    if (host.mac.equals(mac)) {
                        List<SubRoxs> allSubRoxs = host.getAllSubRoxs();
                        for (SubRoxs subRoxs : allSubRoxs) {
                            removeMac2(subRoxs.mac);
                        }
                    }
                }
                EventBus.getDefault().post(new BleDisconnected(mac));
            }
        }

    };

    /**
     * 监听主机的蓝牙连接状态
     */
    public final void listenToMacs(Set<String> macs) {
        for (String mac : macs) {
            bleManager.registerConnectStatusListener(mac, connectListener);
        }
    }

    /**
     * Field initializers run in textual order before the constructor body, so this list,
     * bleManager and bleClient are all set when polling starts, even though this declaration comes
     * after connectListener. The list is App's own, so hosts added or removed elsewhere show up in
     * the next poll.
     */
    public final ArrayList<HostRoxs> hosts = App.instance.hostRoxsList;

    public SubRoxsManager() {
        // 轮询要上报子网信息
        pollSubRoxs();
        pollHostConnections();
        EventBus.getDefault().register(this);
    }

    /**
     * 子网信息轮询的当前主机序号
     */
    public int subPollCursor = 0;

    /**
     * 轮询子网信息, 每次向一个主机的所有子网发送0F指令
     */
    public final void pollSubRoxs() {
        ArrayList<HostRoxs> data = hosts;
        int size = data.size();
        // The division at the end only runs with at least one host, so it never divides by zero.
        if (CollectionUtils.isEmpty(data)) {
            // 没有主机时10秒后再轮询
            handler.postDelayed(new BackgroundTaskRunnable(3, this), 10000);
            return;
        } else if (subPollCursor >= size) {
            subPollCursor = 0;
        }
        HostRoxs host = data.get(subPollCursor++);
        for (SubRoxs subRoxs : host.getAllSubRoxs()) {
            // The packet goes to the host that owns the sub-ROXs, with ChannelData carrying the
            // sub's index; a host without sub-ROXs sends nothing but still reschedules.
            String mac = subRoxs.hostMac;
            ChannelData channel = new ChannelData(subRoxs.index, "0c");
            SignedAuthPacket cmd = new SignedAuthPacket();
            cmd.head = "0F";
            cmd.body = "00";
            cmd.tail = "00";
            cmd.key = channel;
            bleClient.writePacket(mac, cmd, new CommandCallback(4));
        }
        // The delay is 10000 / size ms in integer division: with 3 hosts it is 3333 ms, so each
        // host is visited about every 10 seconds whatever the count.
        handler.postDelayed(new BackgroundTaskRunnable(3, this), 10000 / size);
    }

    public int hostPollCursor = 0;

    /**
     * 轮询主机信号强度
     */
    public final void pollHostConnections() {
        ArrayList<HostRoxs> hosts = this.hosts;
        int size = hosts.size();
        if (CollectionUtils.isEmpty(hosts)) {
            handler.postDelayed(new UiTaskRunnable(3, this), 3000);
            return;
        } else if (hostPollCursor >= size) {
            hostPollCursor = 0;
        }
        HostRoxs host = hosts.get(hostPollCursor++);
        bleManager.readRssi(host.mac, new HostRssiReporter(host));
        // Same scheme with a 3000 ms budget: with 2 hosts, reads are 1500 ms apart.
        handler.postDelayed(new UiTaskRunnable(3, this), 3000 / size);
    }

    /**
     * 请求子网硬件信息
     */
    public final void requestHwVersion(SubRoxs subRoxs) {
        // The reply is a 12 frame that SubControlNotifyListener decodes into an SNReceived
        // carrying the sub's index, which onSNReceived then handles.
        String mac = subRoxs.hostMac;
        ChannelData channel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket cmd = new SignedAuthPacket();
        cmd.head = "12";
        cmd.body = "00";
        cmd.tail = "00";
        cmd.key = channel;
        bleClient.writePacket(mac, cmd, new CommandCallback(4));
    }

    /**
     * 上报子网的mac, sn, 固件版本, 硬件版本等信息, 已上报的mac不重复上报
     *
     * @param mac       mac
     * @param sn        sn
     * @param fwVersion fwVersion
     * @param hwVersion hwVersion
     */
    public final void reportSubRoxsInfo2(final String mac, String sn, String fwVersion, String hwVersion) {
        // The mac is marked before the upload, so repeated calls while a request is in flight are
        // skipped; a failed upload removes it again so that a later event retries.
        if (reportedMacs.contains(mac)) {
            RecyclerUtils.logJoined("reportSubRoxsInfo() called: ", mac, "已上报");
            return;
        }
        reportedMacs.add(mac);

        HashMap<String, String> map = new HashMap<>();
        map.put("mac", RoxsUtils.normalizeMac(mac));
        map.put("dev_uid", "001");
        map.put("sn", sn);
        map.put("fw", fwVersion);
        map.put("hw", hwVersion);
        JSONArray macs = new JSONArray();
        macs.put(new JSONObject(map));

        JSONObject data = new JSONObject();
        try {
            // JSONObject.put declares a checked JSONException, hence the try; if it throws, the
            // body is sent as an empty object.
            data.put("macs", macs);
        } catch (Exception e) {
            Logger3.error("reportSubRoxsInfo() called: ", e);
        }
        String url = ApiUrls.subRoxsReportUrl;
        PostRequest<String> post = new PostRequest<>(url);
        post.upJson(data).execute(new StringResponseCallback<String>(0) {
            @Override
            public void onSuccess(Response<String> response) {
                Logger3.debug("onSuccess#: " + response.body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                removeMac2(mac);
            }
        });
    }

    public final void removeMac2(String mac) {
        boolean removed = reportedMacs.remove(mac);
        Logger3.debug("removeMac() called with: mac = [" + mac + "]" +
                "removed = [" + removed + "]");
    }

    @Subscribe
    public void onSNReceived(SNReceived event) {
        // 保存信息
        Logger3.debug("onSNReceived() called with: event = [" + event + "]");
        String mac = event.getMac();
        String sn = event.getSn(); //16字节
        int index = event.getIndex();

        // -1 marks a serial from the host's own control channel; any other value is a sub-ROXs
        // index matched among the subs of the host with this mac. Only the first match is updated,
        // and no match does nothing.
        if (index != -1) {
            for (HostRoxs host : hosts) {
                if (!host.mac.equals(mac)) {
                    continue;
                }
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    if (index == subRoxs.index) {
                        subRoxs.sn = sn;
                        LoggerProvider.getLogger("rox_info").log(4, GsonHolder.GSON.toJson(subRoxs));
                        // 没有硬件版本时先请求硬件信息
                        if (TextUtils.isEmpty(subRoxs.HWVer)) {
                            Logger3.info("reportSubRoxsInfo() called: " + mac + "HWVer为空");
                            requestHwVersion(subRoxs);
                            return;
                        }
                        // FWVer is kept as an int and turned back into version text here; the
                        // report uses the sub's own mac, not the host's.
                        reportSubRoxsInfo2(subRoxs.mac, subRoxs.sn, RoxsUtils.intToVersion(subRoxs.FWVer), subRoxs.HWVer);
                        return;
                    }
                }
            }
            return;
        }

        // 读取硬件版本
        UUID uuid_service = BleUuids.deviceInfoService;
        UUID uuid_characteristic = BleUuids.hardwareRevisionChar;
        bleManager.read(mac, uuid_service, uuid_characteristic, new HwVersionReader(this, mac, sn));
    }

    /**
     * 从设备读取的
     */
    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo event) {
        // 保存信息
        String hostMac = event.mac;
        for (HostRoxs host : hosts) {
            if (!host.mac.equals(hostMac)) {
                continue;
            }
            for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                if (event.index == subRoxs.index) {
                    // 缺省或未上报时才请求
                    if (TextUtils.isEmpty(subRoxs.sn) || TextUtils.isEmpty(subRoxs.HWVer)
                            || !reportedMacs.contains(subRoxs.mac)) {
                        requestHwVersion(subRoxs);
                    }
                    subRoxs.battery = event.battery;
                    subRoxs.FWVer = RoxsUtils.versionToInt(event.fw_ver);
                    subRoxs.HWVer = event.hw_ver;
                    Logger2 logger = LoggerProvider.getLogger("read_battery");
                    String subMac = subRoxs.mac;
                    int battery = event.battery;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mac", subMac);
                    map.put("battery", String.valueOf(battery));
                    logger.log(4, GsonHolder.GSON.toJson(map));
                    return;
                }
            }
        }
    }

    /**
     * 子网断开连接
     *
     * @param event The event.
     */
    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        String mac = event.getSubRoxs().mac;
        // Removing the sub's mac lets it be reported again once it reconnects.
        boolean removed = reportedMacs.remove(mac);
        Logger3.debug("onSubRoxsDisconnected() called with: mac = [" + mac + "]" +
                "removed = [" + removed + "]");
    }

}
