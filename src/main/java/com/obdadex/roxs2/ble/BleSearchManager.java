/*
 * Scans for BLE devices named "ROXs", filters each scan result according to the current
 * SearchType, and queues the accepted MACs so they are connected one at a time. onDeviceFounded
 * feeds waitForConnect, which appends to waitingConnectRoxs and calls connectNextDevice when the
 * queue is idle; handleDisconnect and syncHostRoxs move the queue cursor back or forward. Host
 * devices, their sub-devices and the groups they belong to are kept in lists shared with
 * App.instance and are updated from EventBus events for reported sub-device MACs, online bitmasks
 * and disconnects. Every change is announced by posting ConnectionStatusChange. One instance comes
 * from getInstance, and its constructor registers it with the Bluetooth state listener, the
 * EventBus and a background scheduler.
 */
package com.obdadex.roxs2.ble;

import app.task2.StringBuilderHelper;
import logging.CodeLogger;

import app.callback2.CommandCallback;
import app.callback2.UiTaskRunnable;

import app.ble.BleCommandSender;
import app.ble.BleUuids;
import app.ble.ConnectCallback;
import app.ble.HostRoxsHelper;
import app.ble.RoxsAddedCallback;
import app.ble.RoxsCommander;
import app.ble.SubRoxsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.validation.CompetitionValidator;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.util3.AppConstants;
import app.util3.RoxsUtils;

import app.api.ApiUrls;

import app.prefs.PrefsHolder;

import app.hex.HexUtils;

import signal.SignalParser;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import app.log.Logger3;

import com.inuker.bluetooth.library.SearchResponse;

import com.inuker.bluetooth.library.SearchResult;

import com.blankj.utilcode.util.ActivityUtils;
import com.inuker.bluetooth.library.BleConnectOptions;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothStateListener;
import com.inuker.bluetooth.library.BluetoothUtils;
import com.inuker.bluetooth.library.SearchRequest;
import com.inuker.bluetooth.library.SearchTask;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.SubRoxsPO;
import com.obdadex.roxs2.model.debug.ROXConnectInfo;
import com.obdadex.roxs2.model.debug.ROXFwVer;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.model.event.DeviceFoundedEvent;
import com.obdadex.roxs2.model.event.OnAppToForeground;
import com.obdadex.roxs2.model.event.OnDeviceFounded;
import com.obdadex.roxs2.model.event.OnMyMacsUpdate;
import com.obdadex.roxs2.model.event.PermissionLose;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubDeviceMacReport;
import com.obdadex.roxs2.model.event.SubDeviceOnlineStatus;
import com.obdadex.roxs2.model.event.SubRoxsConnected;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.event.SubRoxsDisconnectedNotify;
import com.obdadex.roxs2.utils.cache.ACache;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

public final class BleSearchManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance does not publish a
     * partly built instance.
     */
    public static volatile BleSearchManager instance;
    public final BluetoothClient connectManager;
    public final BleCommandSender bleSender;
    public final RoxsCommander roxsStore;
    /**
     * The same list object as App.instance.secondaryList, so anything that adds or removes here is
     * also seen through App.
     */
    public final ArrayList discoveredMacs;
    public final ArrayList hosts;
    /**
     * The same list object as App.instance.roxsGroups; attachToGroup adds to it, and the
     * disconnect handlers remove from it.
     */
    public final ArrayList<RoxsGroup> groups;
    /**
     * Aliases App.instance.uidSet. waitForConnect adds a MAC as soon as it is queued, before any
     * connect happens, and the scan filters skip MACs found here so a device is not queued twice.
     */
    public final HashSet connectedMacs;
    /**
     * Holds MACs that connectNextDevice has started connecting. onBleDisconnected skips its host
     * and group cleanup for MACs in this set.
     */
    public final HashSet connectingMacs;
    /**
     * Maps each MAC to the advertised name, as recorded by waitForConnect; addFoundRoxs only
     * accepts a MAC whose stored name is exactly "ROXs".
     */
    public final HashMap deviceNames;
    /**
     * Maps each MAC to the product code parsed from its advertisement, or for ROXs_DFU to the
     * decimal text of scan-record byte 16. It is read when building hosts and connect infos.
     */
    public final HashMap productCodes;
    /**
     * Aliases App.instance.roxsIdSet. When an advertised UID does not match the account, the MAC
     * is removed here and the whole set is written back through ACache.saveMyMacs.
     */
    public final HashSet boundMacs;
    /**
     * MACs rejected during this session, for a wrong UID or a MAC not in the bound set. It is
     * cleared by onMyMacsUpdate and by changeSearchType for ALL, UNLOCK, ROXs_DFU and SYNC.
     */
    public final HashSet excludedMacs;
    /**
     * Connection queue in the order devices were accepted. waitingConnectPosition indexes the next
     * entry to connect, so entries before it have already been handed to connectManager.connect.
     */
    public final ArrayList waitingConnectRoxs;
    /**
     * True when no queued connect is in progress. connectNextDevice sets it to whether the cursor
     * has reached the end of the queue, and waitForConnect only starts a connect while it is true.
     */
    public boolean waitingConnect;
    public int waitingConnectPosition;
    public SearchType searchType;
    /**
     * Despite its name, onDeviceFounded stores the version parsed from DFU scan-record bytes here,
     * keyed by the XOR-derived base MAC.
     */
    public final HashMap uidMap;
    /**
     * Set by the search callbacks. onAppToForeground reads it so that a running scan is not
     * restarted.
     */
    public boolean searching;
    public int retryCount;
    /**
     * While this is non-null, ROXs_DFU mode ignores every result.
     */
    public String dfuMac;
    /**
     * MACs allowed through UNLOCK_BONDED filtering. A result passes if either its own address or
     * its XOR-derived base MAC is listed here.
     */
    public ArrayList upgradeList;
    /**
     * One ROXConnectInfo per queued MAC, holding the firmware version string from the scan record
     * and the product code known at queue time.
     */
    public final HashMap connectInfos;
    /**
     * Loaded from the "rssi_threshold" preference, defaulting to -100, and persisted again by
     * setRssiThreshold.
     */
    public int rssiThreshold;
    public final HashSet rssiSkipped;
    public boolean syncing;
    /**
     * When true, UNLOCK mode refuses devices whose parsed product code is "98" or "99".
     */
    public boolean gsdBlocked;
    public final SearchResponse searchCallback;

    /**
     * Reads "max_host_count" from the default PrefsHolder, falling back to 6. The scan filters,
     * syncHostRoxs and the capacity calculation all depend on it.
     */
    public static int getMaxHostCount() {
        PrefsHolder prefsHolder = PrefsHolder.get("");
        int maxHostCount = prefsHolder.prefs.getInt("max_host_count", 6);
        return maxHostCount;
    }

    /**
     * Turns Bluetooth on or asks the user to. The result is not checked; the state listener
     * registered in the constructor reacts when the adapter actually changes.
     */
    public static void enableBluetooth() {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 31 and higher the code always takes the system request intent instead of calling
        // adapter.enable().
        if (sdkInt >= 31) {
            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            ActivityUtils.startActivity(enableIntent);
        } else {
            HostRoxsHelper.getManager();
            BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
            // Below API 31 a direct enable is tried first. The request intent is started only if
            // there is no adapter or enable() returns false.
            if (adapter == null || !adapter.enable()) {
                Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                ActivityUtils.startActivity(enableIntent);
            }
        }
    }

    /**
     * Builds the single manager. It aliases several App lists, loads preferences, creates the scan
     * callback, registers for Bluetooth state changes and EventBus events, and starts two periodic
     * UiTaskRunnable jobs.
     */
    public BleSearchManager() {
        this.connectManager = HostRoxsHelper.getManager();
        this.bleSender = BleCommandSender.getInstance();
        this.roxsStore = RoxsCommander.getInstance();
        this.discoveredMacs = App.instance.secondaryList;
        this.hosts = App.instance.hostRoxsList;
        this.groups = App.instance.roxsGroups;
        this.connectedMacs = App.instance.uidSet;
        this.connectingMacs = new HashSet();
        this.deviceNames = new HashMap();
        this.productCodes = new HashMap();
        this.boundMacs = App.instance.roxsIdSet;
        this.excludedMacs = new HashSet();
        this.waitingConnectRoxs = new ArrayList();
        // Starts idle, so the first device that waitForConnect queues begins a connect at once.
        this.waitingConnect = true;
        this.searchType = SearchType.BONDED;
        this.uidMap = new HashMap();
        this.retryCount = 0;
        new HashMap();
        this.upgradeList = new ArrayList();
        this.connectInfos = new HashMap();
        PrefsHolder prefsHolder = PrefsHolder.get("");
        this.rssiThreshold = prefsHolder.prefs.getInt("rssi_threshold", -100);
        this.rssiSkipped = new HashSet();
        this.syncing = false;
        this.gsdBlocked = false;
        // Scan callback whose onDeviceFounded decides, per SearchType, whether a result is posted
        // as an event, queued through waitForConnect, or dropped and possibly remembered in
        // excludedMacs.
        this.searchCallback = new SearchResponse() {
            @Override
            public final void onSearchStarted() {
                // Keeps searching in step with the scanner, so onAppToForeground knows whether to
                // call startScan.
                BleSearchManager.this.searching = true;
                Logger3.warn("onSearchStarted() called");
            }

            @Override
            public final void onSearchCanceled() {
                Logger3.debug("onSearchCanceled() called");
                BleSearchManager.this.searching = false;
            }

            @Override
            public final void onSearchStopped() {
                Logger3.verbose("onSearchStopped() called");
                BleSearchManager.this.searching = false;
            }

            @Override
            public final void onDeviceFounded(SearchResult result) {
                BluetoothDevice device = result.device;
                String address;
                if (device != null) {
                    address = device.getAddress();
                } else {
                    // A result with no device gets the empty address, which then goes through the
                    // same set and queue checks as any other MAC.
                    address = "";
                }
                BleSearchManager manager = BleSearchManager.this;
                SearchType type = manager.searchType;
                byte[] scanRecord = result.scanRecord;
                ArrayList discovered = manager.discoveredMacs;
                HashSet excluded = manager.excludedMacs;
                HashMap codes = manager.productCodes;
                HashSet bound = manager.boundMacs;
                HashSet connected = manager.connectedMacs;
                ArrayList waiting = manager.waitingConnectRoxs;
                switch (type) {
                    // NONE only forwards every result, with its arrival time, as a
                    // DeviceFoundedEvent; nothing is queued.
                    case NONE:
                        EventBus.getDefault().post(new DeviceFoundedEvent(System.currentTimeMillis(), result));
                        break;
                    // LEGACY_ROXs forwards only results named exactly "ROXs" as OnDeviceFounded
                    // events and queues nothing.
                    case LEGACY_ROXs:
                        if (result.getName().equals("ROXs")) {
                            Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "]");
                            EventBus.getDefault().post(new OnDeviceFounded(result));
                        }
                        break;
                    // ALL queues any "ROXs" not already queued while both the discovered list and
                    // the queue hold fewer than 6. No product code is recorded, so its connect
                    // info carries whatever productCodes already holds.
                    case ALL:
                        if (result.getName().equals("ROXs") && !connected.contains(address) && discovered.size() < 6
                                && waiting.size() < 6) {
                            Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "]");
                            manager.waitForConnect(address, result);
                        }
                        break;
                    // SYNC is limited by the current host count against getMaxHostCount rather
                    // than by the discovered list. Its product code is parsed by recordDeviceInfo.
                    case SYNC:
                        if (result.getName().equals("ROXs") && !connected.contains(address)
                                && manager.hosts.size() < getMaxHostCount() && waiting.size() < 6) {
                            Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "]");
                            // Every queuing branch except ALL first asks
                            // RoxsUtils.isPayloadMismatch and drops the result when it returns
                            // true.
                            if (RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                                break;
                            }
                            manager.recordDeviceInfo(result, address, HexUtils.toHex(scanRecord, true));
                        }
                        break;
                    // BONDED accepts only "ROXs" devices that are not excluded or already queued,
                    // and only while the queue is shorter than the host limit. It also checks that
                    // the advertised UID matches the account.
                    case BONDED:
                        if (result.getName().equals("ROXs") && !excluded.contains(address) && !connected.contains(address)
                                && waiting.size() < getMaxHostCount()) {
                            Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "] ");
                            if (RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                                break;
                            }
                            String advertisement = HexUtils.toHex(scanRecord, true);
                            // The advertisement is upper-case hex, two characters per byte, so at
                            // least 38 characters are needed before reading characters 30 to 38
                            // (scan-record bytes 15 to 18).
                            if (advertisement == null || advertisement.length() < 38) {
                                break;
                            }
                            // The 8 hex characters, or 4 bytes, are compared with
                            // HostRoxsHelper.getUidHex() as strings, so the case produced by
                            // HexUtils.toHex must match.
                            String advertisedUid = advertisement.substring(30, 38);
                            if (!advertisedUid.equals(HostRoxsHelper.getUidHex())) {
                                Logger3.debug("广播包中UID与帐号UID不符mac = [" + address + "]广播UID: " + advertisedUid
                                        + "帐号UID: " + HostRoxsHelper.getUidHex());
                                // A device advertising another account's UID is excluded for this
                                // session, dropped from the bound set, and the bound set is saved
                                // so the exclusion survives a restart.
                                excluded.add(address);
                                bound.remove(address);
                                ACache.getInstance().saveMyMacs(bound);
                                break;
                            }
                            manager.recordDeviceInfo(result, address, advertisement);
                        }
                        break;
                    // UNLOCK has the same capacity limits as ALL, but a device is queued only when
                    // a product code can be read from hex characters 28 to 30.
                    case UNLOCK:
                        if (result.getName().equals("ROXs") && !connected.contains(address) && discovered.size() < 6
                                && waiting.size() < 6) {
                            Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "]");
                            if (RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                                break;
                            }
                            String advertisement = HexUtils.toHex(scanRecord, true);
                            String productCode;
                            // A null or too-short advertisement makes substring throw. The
                            // exception is caught and the code becomes null, so the device is
                            // skipped instead of crashing the callback.
                            try {
                                productCode = advertisement.substring(28, 30);
                            } catch (Exception e) {
                                Logger3.debug("searchTypeBonded: 广播productCode解析出错");
                                productCode = null;
                            }
                            if (!TextUtils.isEmpty(productCode)) {
                                Logger3.info("searchTypeRoxsPro#productCode: " + productCode);
                                String code = RoxsUtils.parseHexCode(productCode);
                                // The comparison uses the code returned by RoxsUtils.parseHexCode,
                                // not the raw hex pair.
                                if (manager.gsdBlocked && ("98".equals(code) || "99".equals(code))) {
                                    Logger3.info("searchTypeUnlock: 不连接GSD的ROX, ProductCode: " + code
                                            + " MAC: " + address);
                                    break;
                                }
                                codes.put(address, code);
                                manager.waitForConnect(address, result);
                            }
                        }
                        break;
                    // UNLOCK_BONDED handles both normal "ROXs" advertisements and "ROXs_DFU" ones.
                    // A DFU device is tied back to its normal MAC through RoxsUtils.xorMacSuffix.
                    case UNLOCK_BONDED:
                        {
                            if (!result.getName().startsWith("ROXs")) {
                                break;
                            }
                            String baseMac = RoxsUtils.xorMacSuffix(address);
                            // Results are ignored unless the address itself or its base MAC was
                            // placed in upgradeList beforehand.
                            if (!manager.upgradeList.contains(address) && !manager.upgradeList.contains(baseMac)) {
                                Object[] args = {address};
                                Logger3.init();
                                Logger3.logger.log(2, "searchTypeUnlockBonded#: %s 不在待升级列表, 被忽略", args);
                                break;
                            }
                            String knownCode = (String) codes.get(baseMac);
                            // The code recorded earlier for the base MAC chooses the branch. A
                            // value of 15 or more that is not "98" or "99" takes this branch;
                            // anything else, including a code that cannot be parsed (treated as
                            // 0), goes to the branch at the bottom of the case.
                            if (CompetitionValidator.toIntOrDefault(0, knownCode) >= 15 && !knownCode.equals("98")
                                    && !knownCode.equals("99")) {
                                // A DFU advertisement is accepted only if its base MAC is bound.
                                // It skips the queue-size and already-queued checks that the
                                // "ROXs" path applies.
                                if (result.getName().equals("ROXs_DFU")) {
                                    if (!bound.contains(baseMac)) {
                                        Logger3.error("onDeviceFounded() called with: device = [" + result
                                                + "]: 不属于自己的已绑定Mac");
                                        excluded.add(address);
                                        break;
                                    }
                                    if (RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                                        break;
                                    }
                                    // bytes 12..15 of the scan record
                                    byte[] versionBytes;
                                    if (scanRecord == null) {
                                        versionBytes = null;
                                    } else {
                                        // Copies scan-record bytes 12 to 15 when the record is
                                        // long enough. For example, a 20-byte record gives min(16,
                                        // 20) - 12 = 4 bytes, a 14-byte record gives 2, and a
                                        // 10-byte record gives -2, so SignalParser.EMPTY is used.
                                        int length = (16 > scanRecord.length ? scanRecord.length : 16) - 12;
                                        if (length <= 0) {
                                            versionBytes = SignalParser.EMPTY;
                                        } else {
                                            versionBytes = new byte[length];
                                            System.arraycopy(scanRecord, 12, versionBytes, 0, length);
                                        }
                                    }
                                    int version = RoxsUtils.parseVersionFromBytes(versionBytes);
                                    // The version is stored under the base MAC, not the DFU
                                    // address, so code looking up the normal device's MAC finds
                                    // it.
                                    manager.uidMap.put(baseMac, version);
                                    manager.waitForConnect(address, result);
                                    break;
                                }
                                // In the high-code branch a normal "ROXs" advertisement must
                                // itself be in the bound set, and it then gets the same UID and
                                // product-code checks as BONDED.
                                if (result.getName().equals("ROXs") && !excluded.contains(address)
                                        && !connected.contains(address) && waiting.size() < 6) {
                                    Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "]");
                                    if (!bound.contains(address)) {
                                        Logger3.error("onDeviceFounded() called with: device = [" + result
                                                + "]: 不属于自己的已绑定Mac");
                                        excluded.add(address);
                                        break;
                                    }
                                    if (RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                                        break;
                                    }
                                    String advertisement = HexUtils.toHex(scanRecord, true);
                                    if (advertisement == null || advertisement.length() < 38) {
                                        break;
                                    }
                                    if (!advertisement.substring(30, 38).equals(HostRoxsHelper.getUidHex())) {
                                        excluded.add(address);
                                        bound.remove(address);
                                        ACache.getInstance().saveMyMacs(bound);
                                        break;
                                    }
                                    String productCode;
                                    try {
                                        productCode = advertisement.substring(28, 30);
                                    } catch (Exception e) {
                                        Logger3.debug("searchTypeBonded: 广播productCode解析出错");
                                        productCode = null;
                                    }
                                    if (!TextUtils.isEmpty(productCode)) {
                                        Logger3.info("searchTypeRoxsPro#productCode: " + productCode);
                                        codes.put(address, RoxsUtils.parseHexCode(productCode));
                                        manager.waitForConnect(address, result);
                                    }
                                }
                                break;
                            }
                            // For low or unknown codes the bound-set requirement is dropped. Only
                            // the exclusion, queue, payload, UID and product-code checks remain.
                            if (result.getName().equals("ROXs") && !excluded.contains(address) && !connected.contains(address)
                                    && waiting.size() < 6) {
                                Logger3.info("onDeviceFounded() called with: device = [" + result.getName() + "---" + address + "] ");
                                if (RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                                    break;
                                }
                                String advertisement = HexUtils.toHex(scanRecord, true);
                                if (advertisement == null || advertisement.length() < 38) {
                                    break;
                                }
                                if (!advertisement.substring(30, 38).equals(HostRoxsHelper.getUidHex())) {
                                    excluded.add(address);
                                    bound.remove(address);
                                    ACache.getInstance().saveMyMacs(bound);
                                    break;
                                }
                                String productCode;
                                try {
                                    productCode = advertisement.substring(28, 30);
                                } catch (Exception e) {
                                    Logger3.debug("searchTypeBonded: 广播productCode解析出错");
                                    productCode = null;
                                }
                                if (!TextUtils.isEmpty(productCode)) {
                                    Logger3.info("searchTypeRoxsPro#productCode: " + productCode);
                                    codes.put(address, RoxsUtils.parseHexCode(productCode));
                                    manager.waitForConnect(address, result);
                                }
                            }
                            break;
                        }
                    // ROXs_DFU queues a single DFU device at a time (while dfuMac is null). Its
                    // record must have more than 16 bytes so that index 16 can be read.
                    case ROXs_DFU:
                        if (result.getName().equals("ROXs_DFU") && manager.dfuMac == null
                                && scanRecord != null && scanRecord.length > 16
                                && !RoxsUtils.isPayloadMismatch(address, scanRecord)) {
                            // String.valueOf on a byte gives signed decimal text. For example,
                            // 0x0F is stored as "15" and 0x90 as "-112".
                            codes.put(address, String.valueOf(scanRecord[16]));
                            manager.waitForConnect(address, result);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        BluetoothClient bleManager = this.connectManager;
        // Reacts to the adapter being switched on or off. Switching on restarts scanning;
        // switching off clears all queue state and tears down every connection this manager
        // tracks.
        BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
            @Override
            public final void onBluetoothStateChanged(boolean bluetoothEnabled) {
                Logger3.warn("onBluetoothStateChanged() called with: openOrClosed = [" + bluetoothEnabled + "]");
                if (bluetoothEnabled) {
                    BleSearchManager.this.startScan();
                } else {
                    // Resets the queue to the same idle state the constructor sets up, so the next
                    // scan after Bluetooth comes back starts from an empty queue.
                    BleSearchManager.this.connectManager.stopSearch();
                    BleSearchManager.this.connectingMacs.clear();
                    BleSearchManager.this.waitingConnectRoxs.clear();
                    BleSearchManager.this.waitingConnectPosition = 0;
                    BleSearchManager.this.waitingConnect = true;
                    BleSearchManager.this.retryCount = 0;
                    // HostRoxsHelper handles the host disconnects and returns their MACs. Those
                    // are subtracted so each host is not disconnected again in the loop below.
                    ArrayList hostMacs = HostRoxsHelper.disconnectHosts(BleSearchManager.this.hosts);
                    ArrayList macs = new ArrayList();
                    macs.addAll(BleSearchManager.this.discoveredMacs);
                    macs.addAll(BleSearchManager.this.connectedMacs);
                    // The list combines discovered and queued MACs. Each remaining one is
                    // disconnected, its cache refreshed and a BleDisconnected posted, which
                    // onBleDisconnected then handles.
                    macs.removeAll(hostMacs);
                    Iterator iterator = macs.iterator();

                    while (iterator.hasNext()) {
                        String mac = (String) iterator.next();
                        BleSearchManager.this.connectManager.disconnect(mac);
                        BleSearchManager.this.connectManager.refreshCache(mac);
                        EventBus.getDefault().post(new BleDisconnected(mac));
                    }
                }

            }
        };
        bleManager.registerBluetoothStateListener(bluetoothStateListener);
        // Registers the @Subscribe handlers below. Because this runs in the constructor, events
        // are delivered from the moment getInstance first returns.
        EventBus.getDefault().register(this);
        // A single scheduler thread runs both periodic tasks, so they never overlap with each
        // other.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        UiTaskRunnable delayedTask = new UiTaskRunnable(1, this);
        // The first task starts after 10 s and then runs 10 s after each run ends.
        scheduler.scheduleWithFixedDelay(delayedTask, 10000L, 10000L, TimeUnit.MILLISECONDS);
        UiTaskRunnable uiTask = new UiTaskRunnable(1, this);
        // The second task starts after 5 s and then runs 3 s after each run ends; it is built with
        // the same arguments as the first.
        scheduler.scheduleWithFixedDelay(uiTask, 5000L, 3000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Lazily creates the singleton under the class lock, checking twice so that only the first
     * call pays for synchronization.
     */
    public static BleSearchManager getInstance() {
        if (instance == null) {
            synchronized (BleSearchManager.class) {
                if (instance == null) {
                    instance = new BleSearchManager();
                }
            }
        }

        return instance;
    }

    /**
     * Puts a MAC into the shared discovered list only if waitForConnect recorded its name as
     * exactly "ROXs" and it is not already there.
     */
    public final void addFoundRoxs(String mac) {
        String deviceName = (String) this.deviceNames.get(mac);
        String roxsName = "ROXs";
        if (roxsName.equals(deviceName) && !this.discoveredMacs.contains(mac)) {
            this.discoveredMacs.add(mac);
        }

    }

    /**
     * Creates a host from the MAC and its recorded product code, which may be null. A new host is
     * added to the shared list and its own sub-device is placed in its saved group.
     */
    public final void addHostRoxs(String mac) {
        String productCode = (String) this.productCodes.get(mac);
        HostRoxs host = new HostRoxs(mac, productCode);
        // Whether a host counts as already present depends on HostRoxs.equals.
        if (!this.hosts.contains(host)) {
            this.hosts.add(host);
            SubRoxs self = host.getSelf();
            this.attachToGroup(self);
        }

        // Runs even when the host was already present, so host settings are pushed again each time
        // this is called.
        this.syncHostRoxs();
    }

    /**
     * Parses the one-byte product code at hex characters 28 to 30 and then queues the device. The
     * device is queued even when no code can be parsed.
     */
    public final void recordDeviceInfo(SearchResult result, String mac, String advertisement) {
        String productCode;

        try {
            productCode = advertisement.substring(28, 30);
        } catch (Exception e) {
            Logger3.debug("searchTypeBonded: 广播productCode解析出错");
            productCode = null;
        }

        boolean isEmpty = TextUtils.isEmpty(productCode);
        if (!isEmpty) {
            Logger3.info("searchTypeRoxsPro#productCode: " + productCode);
            String code = RoxsUtils.parseHexCode(productCode);
            this.productCodes.put(mac, code);
        }

        this.waitForConnect(mac, result);
    }

    /**
     * Switches the scan filter and resets the state that would otherwise carry over between modes.
     * The new type takes effect for the next result delivered to onDeviceFounded.
     */
    public final void changeSearchType(SearchType type) {
        Logger3.warn("changeSearchType() called with: searchType = [" + type + "]");
        this.searchType = type;
        HashSet excluded = this.excludedMacs;
        HashSet connecting = this.connectingMacs;
        ArrayList waiting = this.waitingConnectRoxs;
        HashSet connected = this.connectedMacs;
        switch (type) {
            // These modes forget all exclusions and queued marks and drop every host connection,
            // so every nearby device can be picked up again.
            case ALL:
            case UNLOCK:
            case ROXs_DFU:
                excluded.clear();
                connected.clear();
                HostRoxsHelper.disconnectHosts(this.hosts);
                break;
            // SYNC clears the same sets but keeps the hosts, and re-runs syncHostRoxs against the
            // current host count.
            case SYNC:
                excluded.clear();
                connected.clear();
                this.syncHostRoxs();
                break;
            // Removes every queued-or-connected MAC from the queue and from connectingMacs, then
            // re-applies host settings. The connectedMacs set itself is kept.
            case BONDED:
                for (String mac : (HashSet<String>) connected) {
                    waiting.remove(mac);
                    // Moving the cursor to the queue's end leaves nothing pending, so
                    // connectNextDevice will not restart any of the removed devices.
                    this.waitingConnectPosition = waiting.size();
                    connecting.remove(mac);
                }

                this.syncHostRoxs();
                break;
            // Same queue cleanup as BONDED. The previously connected MACs are then passed to
            // SubRoxsManager.listenToMacs, each is disconnected, and the set is emptied last.
            case UNLOCK_BONDED:
                for (String mac : (HashSet<String>) connected) {
                    waiting.remove(mac);
                    this.waitingConnectPosition = waiting.size();
                    connecting.remove(mac);
                }

                SubRoxsManager.getInstance().listenToMacs(connected);
                for (String mac : (HashSet<String>) connected) {
                    this.connectManager.disconnect(mac);
                }

                connected.clear();
                break;
            default:
                break;
        }

    }

    /**
     * Starts a connect for the entry under the cursor and advances the cursor by one. With waiting
     * [A, B] and position 1, it connects B and leaves position 2; the next call finds position
     * equal to size and marks the manager idle.
     */
    public final void connectNextDevice() {
        int position = this.waitingConnectPosition;
        ArrayList waiting = this.waitingConnectRoxs;
        Logger3.error("connectDevice() called mWaitingConnectRoxsPosition = [" + position + "], mWaitingConnectRoxs = [" + waiting + "]");
        boolean finished;
        // Only exact equality means the queue is finished. A cursor beyond the end is treated as
        // not finished, and get would then throw.
        if (this.waitingConnectPosition == waiting.size()) {
            finished = true;
        } else {
            finished = false;
        }

        this.waitingConnect = finished;
        if (!finished) {
            String mac = (String) waiting.get(this.waitingConnectPosition++);
            this.connectingMacs.add(mac);
            Logger3.error("connect(开始连接) called with: mac = [" + mac + "], mWaitingConnectRoxsPosition = [" + this.waitingConnectPosition + "]");

            SubRoxsManager subManager = SubRoxsManager.getInstance();
            // The status listener is registered with SubRoxsManager before the connect starts, so
            // no status change from this attempt is missed.
            subManager.bleManager.registerConnectStatusListener(mac, subManager.connectListener);
            BleConnectOptions options = new BleConnectOptions();
            // No library retries are used and connect and service discovery each time out after 10
            // s; retries are left to the caller.
            options.connectRetry = 0;
            options.serviceDiscoverRetry = 0;
            options.connectTimeout = 10000;
            options.serviceDiscoverTimeout = 10000;
            ConnectCallback callback = new ConnectCallback(this, mac);
            this.connectManager.connect(mac, options, callback);
        }

    }

    /**
     * Writes the single byte 0x11 to the vendorChar7/vendorChar13 pair through the command
     * sender's GATT client. The reply is handled only by the CommandCallback.
     */
    public final void sendQueryCommand(String mac) {
        CommandCallback callback = new CommandCallback(3);
        BleCommandSender bleWriter = this.bleSender;
        UUID serviceUuid = BleUuids.vendorChar7;
        UUID charUuid = BleUuids.vendorChar13;
        byte[] queryData = HexUtils.toBytes("11" + "" + "");
        bleWriter.gattClient.write(mac, serviceUuid, charUuid, queryData, callback);
    }

    /**
     * Forgets the queued mark, refreshes the library cache and takes the MAC out of the queue.
     * When it was queued, the cursor moves back one (never below 0). For example, [A, B, C] with
     * position 2 loses B and becomes [A, C] with position 1, still pointing at C.
     */
    public final void handleDisconnect(String mac) {
        BluetoothClient client = this.connectManager;
        Logger3.error("getConnectStatus " + BluetoothClient.getConnectStatus(mac) + "  mac = [" + mac + "]");
        this.connectedMacs.remove(mac);
        client.refreshCache(mac);

        if (this.waitingConnectRoxs.remove(mac)) {
            int position = this.waitingConnectPosition;
            int newPosition;
            if (position > 0) {
                newPosition = position - 1;
            } else {
                newPosition = 0;
            }

            this.waitingConnectPosition = newPosition;
        }

    }

    /**
     * Looks up the saved SubRoxsPO row for the MAC and adds the device to every group with the
     * saved groupId. Without a saved row, the device stays ungrouped.
     */
    public final void attachToGroup(SubRoxs subRoxs) {
        SubRoxsPO subRoxsPO = LitePal.where("mac=?", subRoxs.mac).findFirst(SubRoxsPO.class);
        if (subRoxsPO != null) {
            Iterator iterator = this.groups.iterator();

            while (iterator.hasNext()) {
                RoxsGroup group = (RoxsGroup) iterator.next();
                int savedGroupId = subRoxsPO.groupId;
                int groupId = group.groupId;
                if (savedGroupId == groupId) {
                    subRoxs.groupId = groupId;
                    group.addSubRoxs(subRoxs);
                }
            }
        }

    }

    /**
     * Checks permission and the adapter state before scanning. Without the Bluetooth permission
     * group it posts PermissionLose; with Bluetooth off it calls enableBluetooth and returns,
     * leaving the state listener to start the scan later.
     */
    public final void startScan() {
        App application = App.instance;
        boolean hasPermission = XXPermissions.isGranted(application, Permission.Group.BLUETOOTH);
        if (!hasPermission) {
            EventBus.getDefault().post(new PermissionLose());
            return;
        }

        boolean isBluetoothOpened = BluetoothUtils.isBluetoothEnabled();
        if (!isBluetoothOpened) {
            getInstance();
            enableBluetooth();
            return;
        }

        ArrayList<SearchTask> searchConfigurations = new ArrayList();
        int i = 0;
        // Each loop pass adds a search task of type 2 lasting 10 000 ms, but only when BLE is
        // supported. The request therefore holds either 2000 tasks or none.
        while (i < 2000) {
            boolean bleSupported = BluetoothUtils.isBleSupported();
            if (bleSupported) {
                SearchTask configuration = new SearchTask();
                configuration.searchType = 2;
                configuration.searchDuration = 10000;
                searchConfigurations.add(configuration);
            }
            ++i;
        }

        SearchRequest searchSettings = new SearchRequest();
        searchSettings.tasks = searchConfigurations;

        SearchResponse callback = this.searchCallback;
        // Results arrive on searchCallback, whose searching flag shows whether the scan is active.
        HostRoxsHelper.manager.search(searchSettings, callback);
    }

    /**
     * When the host count exactly equals the limit, every host is configured, non-host devices are
     * dropped from the queue, and queued marks are cleared. Any other count resets all hosts to
     * their defaults through setAllHostsDefault.
     */
    public final void syncHostRoxs() {
        ArrayList hostList = this.hosts;
        int hostCount = hostList.size();
        int maxHostCount = getMaxHostCount();
        RoxsCommander commander = this.roxsStore;
        if (hostCount == maxHostCount) {
            boolean bonded = this.searchType.equals(SearchType.BONDED);
            if (bonded) {
                // Reads RoxsCommander's own hosts list and hexAddresses list by the same index i,
                // so those two lists must line up entry for entry.
                for (int i = 0; i < commander.hosts.size(); ++i) {
                    HostRoxs host = (HostRoxs) commander.hosts.get(i);
                    String address = (String) commander.hexAddresses.get(i);
                    String mac = host.mac;
                    Logger3.error("setToHost(设置为主机) called with: mac = [" + mac + "]: ");
                    String paddedAddress = AppConstants.padHex(2, address);
                    CommandCallback callback = new CommandCallback(3);
                    UUID serviceUuid = BleUuids.vendorChar7;
                    UUID charUuid = BleUuids.vendorChar13;
                    // In BONDED mode the frame is "A1", then the two-digit padded address, then
                    // "03". Other modes send the same frame ending in "01".
                    byte[] data = HexUtils.toBytes("A1" + paddedAddress + "03");
                    commander.bleWriter.write(mac, serviceUuid, charUuid, data, callback);
                    commander.macToAddress.put(mac, address);
                    SubRoxs self = host.getSelf();
                    commander.sendShutdownTime(self);
                    commander.sendKeepOnTime(self);
                    commander.setSubDefaultVolume(self);
                    commander.setHostCapacity(mac, commander.hostCapacity);
                }
            } else {
                for (int i = 0; i < commander.hosts.size(); ++i) {
                    HostRoxs host = (HostRoxs) commander.hosts.get(i);
                    String address = (String) commander.hexAddresses.get(i);
                    String mac = host.mac;
                    Logger3.error("setToHost(设置为主机绑定模式) called with: mac = [" + mac + "]: ");
                    String paddedAddress = AppConstants.padHex(2, address);
                    CommandCallback callback = new CommandCallback(3);
                    UUID serviceUuid = BleUuids.vendorChar7;
                    UUID charUuid = BleUuids.vendorChar13;
                    byte[] data = HexUtils.toBytes("A1" + paddedAddress + "01");
                    commander.bleWriter.write(mac, serviceUuid, charUuid, data, callback);
                    commander.macToAddress.put(mac, address);
                    SubRoxs self = host.getSelf();
                    commander.sendShutdownTime(self);
                    commander.sendKeepOnTime(self);
                    commander.setSubDefaultVolume(self);
                    commander.setHostCapacity(host.mac, commander.hostCapacity);
                }
            }

            // The copy starts from the whole queue and then has the host MACs removed, so it ends
            // up holding only the queued devices that did not become hosts.
            ArrayList waiting = this.waitingConnectRoxs;
            ArrayList staleMacs = new ArrayList(waiting);

            for (HostRoxs host : (ArrayList<HostRoxs>) hostList) {
                staleMacs.remove(host.mac);
            }

            waiting.removeAll(staleMacs);
            // Once the stale entries are removed, a queue containing every host has exactly
            // hosts.size() entries. The cursor lands at its end, so connectNextDevice finds
            // nothing left to connect.
            this.waitingConnectPosition = hostList.size();
            Logger3.error("主机连接已到达上限, 断开其他待验证的ROXs: " + staleMacs);

            for (String mac : (ArrayList<String>) staleMacs) {
                HostRoxsHelper.manager.disconnect(mac);
            }

            staleMacs.clear();
            // Clearing the queued marks lets later scans accept those devices again, although the
            // host-count limits in each filter still apply.
            this.connectedMacs.clear();
        } else {
            commander.setAllHostsDefault();
        }
    }

    /**
     * Stores the new threshold both in the field and in the "rssi_threshold" preference, then
     * empties rssiSkipped so that no earlier skip decisions carry over.
     */
    public final void setRssiThreshold(int threshold) {
        this.rssiThreshold = threshold;
        PrefsHolder prefsHolder = PrefsHolder.get("");
        int value = this.rssiThreshold;
        prefsHolder.putInt(value, "rssi_threshold");
        this.rssiSkipped.clear();
    }

    /**
     * Queues a device once. It skips the device if the library reports connect status 2, and if
     * the MAC is already a host it posts BleDisconnected instead. Otherwise it records the device,
     * queues it and, if the manager is idle, starts the next connect.
     */
    public final void waitForConnect(String mac, SearchResult result) {
        int status = BluetoothClient.getConnectStatus(mac);
        Logger3.error("getConnectStatus " + status + "  mac = [" + mac + "]");
        if (status != 2) {
            StringBuilder builder = StringBuilderHelper.of("waitingConnectDevice() called with: mac = [", mac, "], deviceName = [");
            String deviceName = result.getName();
            builder = builder.append(deviceName).append("], mWaitingConnectRoxs = [");
            ArrayList waiting = this.waitingConnectRoxs;
            Logger3.error(builder.append(waiting).append("]").toString());
            ArrayList hostMacs = new ArrayList();
            Iterator iterator = this.hosts.iterator();

            while (iterator.hasNext()) {
                HostRoxs host = (HostRoxs) iterator.next();
                String hostMac = host.mac;
                hostMacs.add(hostMac);
            }

            // A host MAC seen again in a scan is treated as a stale connection: the posted
            // BleDisconnected runs onBleDisconnected, which removes the host.
            if (hostMacs.contains(mac)) {
                Logger3.debug("waitingConnectDevice: ROX 连接状态异常, 已经连接的 ROX: MAC = " + mac);
                EventBus.getDefault().post(new BleDisconnected(mac));
            } else {
                HashMap names = this.deviceNames;
                deviceName = result.getName();
                // The name is stored before the duplicate check, so it is refreshed even when the
                // MAC is already queued.
                names.put(mac, deviceName);
                if (!waiting.contains(mac)) {
                    waiting.add(mac);
                    this.connectedMacs.add(mac);
                    // The firmware version is read from the raw scan record. The product code is
                    // null when the filter for the current mode recorded none, as in ALL.
                    ROXFwVer fwVer = new ROXFwVer(result.scanRecord);
                    String verString = fwVer.getVerString();
                    String productCode = (String) this.productCodes.get(mac);
                    this.connectInfos.put(mac, new ROXConnectInfo(mac, verString, productCode));
                    EventBus.getDefault().post(new ConnectionStatusChange());
                    // If a connect is already running the device just waits in the queue. It is
                    // reached later through another connectNextDevice call.
                    boolean canConnect = this.waitingConnect;
                    if (canConnect) {
                        this.connectNextDevice();
                    } else {
                        Logger3.verbose("mWaitingConnect is false");
                    }
                }
            }
        }
    }

    @Subscribe
    public void onAppToForeground(OnAppToForeground event) {
        boolean isSearching = this.searching;
        if (!isSearching) {
            Logger3.error("onAppToForeground() called with: event = [" + event + "]");
            this.startScan();
        }

    }

    /**
     * Runs at priority 900, ahead of lower-priority subscribers. It always updates the queue, but
     * skips host and group cleanup while a connect to that MAC is in progress.
     */
    @Subscribe(
            priority = 900
    )
    public void onBleDisconnected(BleDisconnected event) {
        String mac = event.getMac();
        this.handleDisconnect(mac);
        HashSet connecting = this.connectingMacs;
        Logger3.error("onBleDisconnected#mConnectingRoxs: " + connecting);
        boolean isConnecting = connecting.contains(mac);
        if (!isConnecting) {
            this.discoveredMacs.remove(mac);
            // The removal uses a host built from the MAC alone, so it relies on HostRoxs.equals
            // matching hosts by MAC.
            HostRoxs host = new HostRoxs(mac);
            ArrayList hostList = this.hosts;
            if (hostList.contains(host)) {
                hostList.remove(host);
                int hostCount = hostList.size();
                int limit = getMaxHostCount() - 1;
                // The defaults are restored only when the count drops from the limit to one below
                // it. With a limit of 6, going from 6 to 5 triggers them, but going from 5 to 4
                // does not.
                if (hostCount == limit) {
                    this.roxsStore.setAllHostsDefault();
                }
            }

            // Every sub-device whose hostMac is the lost host is removed from every group, because
            // it cannot be reached without that host.
            ArrayList<RoxsGroup> groupList = App.instance.roxsGroups;
            Iterator groupIterator = groupList.iterator();

            while (groupIterator.hasNext()) {
                RoxsGroup group = (RoxsGroup) groupIterator.next();
                ListIterator<SubRoxs> subIterator = group.subRoxsList.listIterator();

                while (subIterator.hasNext()) {
                    SubRoxs subRoxs = subIterator.next();
                    if (subRoxs.hostMac.equals(mac)) {
                        subIterator.remove();
                    }
                }
            }

            EventBus.getDefault().post(new ConnectionStatusChange());
        }

    }

    @Subscribe
    public void onMyMacsUpdate(OnMyMacsUpdate event) {
        Logger3.error("onMyMacsUpdate() called with: event = [" + event + "] mExcludeMacs.clear()");
        this.excludedMacs.clear();
    }

    @Subscribe
    public void onSNReceived(SNReceived event) {
        String mac = event.getMac();
        String sn = event.getSn();
        int index = event.getIndex();
        if (!SearchType.BONDED.equals(this.searchType)) {
            if (index > 0) {
                // a sub device's SN is reported by its host; look up the sub device's own mac
                hostLoop:
                for (HostRoxs host : (ArrayList<HostRoxs>) this.hosts) {
                    Iterator<SubRoxs> iterator = host.subRoxsList.iterator();
                    while (iterator.hasNext()) {
                        SubRoxs subRoxs = iterator.next();
                        if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                            subRoxs.sn = sn;
                            mac = subRoxs.mac;
                            break hostLoop;
                        }
                    }
                }
            }

            // If no sub-device matches, the host's MAC is uploaded. The MAC is normalized first,
            // and the POST is tagged with this manager.
            String url = ApiUrls.uploadSn;
            ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) new PostRequest<>(url).tag(this))
                    .params("mac", RoxsUtils.normalizeMac(mac), new boolean[0])).params("dev_uid", "001", new boolean[0]))
                    .params("sn", sn, new boolean[0])).execute(new RoxsAddedCallback());
        }

    }

    @Subscribe
    public void onSubDeviceMacReport(SubDeviceMacReport event) {
        String mac = event.getMac();
        String msg = event.getMsg();
        List<String> modelNames = RoxsUtils.modelNames;
        // Layout of the message in hex characters: 2 to 4 hold the index, 4 to 16 the six-byte
        // MAC, 16 to 18 are skipped, and 18 to 20 hold the product code. A message shorter than 20
        // characters throws.
        String indexHex = msg.substring(2, 4);
        String subMac = RoxsUtils.formatMac(msg.substring(4, 16));
        msg.substring(16, 18);
        String productCode = RoxsUtils.parseHexCode(msg.substring(18, 20));
        // The index is parsed from base 16, so "0A" becomes 10, and the MAC-to-index pair is
        // cached in App.
        App.instance.roxsCache.put(subMac, Integer.parseInt(indexHex, 16));
        RoxsUtils.saveMac(subMac);
        SubRoxs subRoxs = new SubRoxs(mac, subMac, productCode, Integer.parseInt(indexHex, 16));
        ArrayList hostList = this.hosts;
        Iterator iterator = hostList.iterator();
        RoxsCommander commander;

        // commander is assigned on each pass, before the exit check, so it is set even when there
        // are no hosts.
        while (true) {
            boolean hasNext = iterator.hasNext();
            commander = this.roxsStore;
            if (!hasNext) {
                break;
            }

            HostRoxs host = (HostRoxs) iterator.next();
            // A sub-device already listed under any host is first removed from that host and from
            // every group, and a disconnect is posted. A device that is reported again therefore
            // ends up listed once, under the host that reported it.
            if (host.getAllSubRoxs().remove(subRoxs)) {
                Logger3.verbose("onSubDeviceMacReport: 此从机已经存在");
                host.removeSubRoxs(subRoxs);
                host.removeSubItem(subRoxs);
                Iterator groupIterator = this.groups.iterator();

                while (groupIterator.hasNext()) {
                    RoxsGroup group = (RoxsGroup) groupIterator.next();
                    Logger3.error("onSubDeviceMacReport: removeSubRoxs " + group.removeSubRoxs(subRoxs));
                }

                EventBus.getDefault().post(new SubRoxsDisconnected(subRoxs));
            }

            if (mac.equals(host.mac) && host.addSubRoxs(subRoxs)) {
                this.attachToGroup(subRoxs);
                // Outside BONDED mode the host is sent a packet with head "12", body "00" and tail
                // "00", keyed by the sub-device's index and "0c".
                if (!SearchType.BONDED.equals(this.searchType)) {
                    String hostMac = subRoxs.hostMac;
                    ChannelData channelData = new ChannelData(subRoxs.index, "0c");
                    SignedAuthPacket packet = new SignedAuthPacket();
                    packet.head = "12";
                    packet.body = "00";
                    packet.tail = "00";
                    packet.key = channelData;
                    commander.writePacket(hostMac, packet, new CommandCallback(3));
                }

                EventBus.getDefault().post(new SubRoxsConnected(subRoxs));
                EventBus.getDefault().post(new ConnectionStatusChange());
            }
        }

        // These three settings go to the sub-device even if no host matched the report.
        commander.sendShutdownTime(subRoxs);
        commander.sendKeepOnTime(subRoxs);
        commander.setSubDefaultVolume(subRoxs);
        List<String> names = RoxsUtils.modelNames;
        // Home hosts are left out of both sides of the calculation: their sub-devices are not
        // counted, and each one lowers the host limit by one.
        int roxsCount = 0;
        for (HostRoxs host : (ArrayList<HostRoxs>) hostList) {
            if (!host.isRoxs2D5Home()) {
                roxsCount = host.subRoxsList.size() + roxsCount;
            }
        }

        Logger3.error("getRoxsCountExcludedHome() called with: roxsCount = [" + roxsCount + "]");
        int hostLimit = getMaxHostCount();
        for (HostRoxs host : (ArrayList<HostRoxs>) hostList) {
            if (host.isRoxs2D5Home()) {
                hostLimit--;
            }
        }

        // A capacity is sent only when the count is an exact multiple of the limit. With a limit
        // of 6 and one home host, the limit is 5, so 20 sub-devices sends "05", 30 sends "07", and
        // 25 sends nothing.
        if (roxsCount == hostLimit * 4) {
            commander.setCapacityForAll("05");
        } else if (roxsCount == hostLimit * 6) {
            commander.setCapacityForAll("07");
        } else if (roxsCount == hostLimit * 8) {
            commander.setCapacityForAll("09");
        } else if (roxsCount == hostLimit * 10) {
            commander.setCapacityForAll("0B");
        } else if (roxsCount == hostLimit * 12) {
            commander.setCapacityForAll("0D");
        }
    }

    @Subscribe(priority = 900)
    public void onSubDeviceOnlineStatus(SubDeviceOnlineStatus event) {
        String mac = event.getMac();
        String msg = event.getMsg();
        String statusHex = msg.substring(4, 20);
        List<String> modelNames = RoxsUtils.modelNames;
        // parse the 16 hex digits as an unsigned long
        if (statusHex == null) {
            throw new NumberFormatException("null");
        }
        int length = statusHex.length();
        if (length <= 0) {
            throw new NumberFormatException("null");
        }
        if (statusHex.charAt(0) == '-') {
            throw new NumberFormatException(CodeLogger.concat3("Illegal leading minus sign on unsigned string ", statusHex, "."));
        }
        long statusBits;
        // Long.parseLong cannot take a full 16-digit value above the signed range. So for long
        // inputs all digits except the last are parsed, then the result is multiplied by 16 and
        // the last digit added.
        if (length > 12) {
            length--;
            long head = Long.parseLong(statusHex.substring(0, length), 16);
            int digit = Character.digit(statusHex.charAt(length), 16);
            if (digit < 0) {
                throw new NumberFormatException("Bad digit at end of ".concat(statusHex));
            }
            statusBits = 16 * head + digit;
            // Adding Long.MIN_VALUE to both sides turns the signed comparison into an unsigned
            // one, so a wrap-around below head would be detected as overflow.
            if (statusBits + Long.MIN_VALUE < head + Long.MIN_VALUE) {
                throw new NumberFormatException(CodeLogger.concat3("String value ", statusHex, " exceeds range of unsigned long."));
            }
        } else {
            statusBits = Long.parseLong(statusHex, 16);
        }
        // Reversing the binary string puts bit 0 first. For example, 0x5 gives "101", and
        // reversed, indexes 0 and 2 are online, for a count of 2.
        String binary = Long.toBinaryString(statusBits);
        Logger3.error("generateOnlineStatus(在线状态)  = [" + binary + "]: ");
        ArrayList onlineIndexes = new ArrayList();
        String reversed;
        if (binary == null) {
            reversed = null;
        } else {
            reversed = new StringBuilder(binary).reverse().toString();
        }

        int onlineCount = 0;

        for (int i = 0; i < reversed.length(); ++i) {
            if (reversed.charAt(i) == '1') {
                ++onlineCount;
                onlineIndexes.add(Integer.valueOf(i));
            }
        }

        // Index 0 is always treated as online whatever the bitmask says, so a sub-device with
        // index 0 is never removed here.
        onlineIndexes.add(Integer.valueOf(0));
        Logger3.error("上报: " + msg + ", 实际在线: " + onlineCount + "个");
        for (HostRoxs host : (ArrayList<HostRoxs>) this.hosts) {
            if (mac.equals(host.mac)) {
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    if (!onlineIndexes.contains(subRoxs.index)) {
                        host.removeSubItem(subRoxs);
                        host.removeSubRoxs(subRoxs);
                        for (RoxsGroup group : this.groups) {
                            if (group.groupId == subRoxs.groupId) {
                                group.removeSubRoxs(subRoxs);
                            }
                        }

                        EventBus.getDefault().post(new SubRoxsDisconnected(subRoxs));
                    }
                }
            }
        }

        // Posted even when the MAC matches no host or nothing is removed.
        EventBus.getDefault().post(new ConnectionStatusChange());
    }

    @Subscribe(
            priority = 900
    )
    public void onSubRoxsDisconnectedNotify(SubRoxsDisconnectedNotify event) {
        String mac = event.getMac();
        int index = event.getIndex();
        for (HostRoxs host : (ArrayList<HostRoxs>) this.hosts) {
            if (mac.equals(host.mac)) {
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    if (index == subRoxs.index) {
                        host.removeSubItem(subRoxs);
                        host.removeSubRoxs(subRoxs);
                        for (RoxsGroup group : this.groups) {
                            if (group.groupId == subRoxs.groupId) {
                                boolean removed = group.removeSubRoxs(subRoxs);
                                Logger3.error("onSubRoxsDisconnectedNotify: removeSubRoxs " + removed);
                            }
                        }

                        EventBus.getDefault().post(new SubRoxsDisconnected(subRoxs));
                    }
                }
            }
        }

        EventBus.getDefault().post(new ConnectionStatusChange());
    }

    /**
     * Scan modes that choose the onDeviceFounded filter and the reset done by changeSearchType.
     * BONDED is the starting mode.
     */
    public enum SearchType {
        NONE,
        LEGACY_ROXs,
        ALL,
        SYNC,
        BONDED,
        UNLOCK,
        UNLOCK_BONDED,
        ROXs_DFU
    }
}
