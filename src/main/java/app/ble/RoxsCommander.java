/*
 * Builds vendor command packets for Roxs hosts and their sub units and writes them over BLE
 * through one shared BluetoothClient. Most methods fill a packet object (LedPacket, LedFullPacket,
 * SignedAuthPacket or VolumePacket) with a ChannelData target and hand it to writePacket, which
 * takes the service UUID, the characteristic UUID and the bytes from the packet itself. Sub
 * commands go to the sub's host MAC with the sub's index, and host-wide ones use index 255. A
 * lazily created singleton holds six network numbers from preferences, a MAC-to-number map filled
 * by setAllHostsDefault, and a list of registered subs; a disconnect event moves that host's
 * number to the end of the list.
 */
package app.ble;

import android.content.SharedPreferences;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.preset.TapSensitivityHighG;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BleWriteResponse;
import app.callback2.CommandCallback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.SignedAuthPacket;
import app.mivoro.VolumePacket;
import app.log.Logger3;
import app.prefs.PrefsHolder;
import app.recycler.RecyclerUtils;
import app.task2.TextJoins;
import app.hex.HexUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public final class RoxsCommander {
    /**
     * This is the app-wide host list object itself, not a copy, so every loop below sees hosts
     * that are added or removed elsewhere in the app.
     */
    public final ArrayList<HostRoxs> hosts = App.instance.hostRoxsList;
    /**
     * Holds six network numbers as lowercase hex without padding, filled in the constructor;
     * setAllHostsDefault gives host i entry i, and onBleDisconnected reorders the entries.
     */
    public final ArrayList<String> hexAddresses = new ArrayList<>();
    /**
     * The single writer used by writePacket and by the three methods that write raw bytes
     * directly: setAllHostsDefault, setHostCapacity and sendSubFlashConfig.
     */
    public final BluetoothClient bleWriter = HostRoxsHelper.getManager();

    /**
     * setCapacityForAll updates this before its per-host writes go out.
     */
    public String hostCapacity = "03";


    /**
     * Maps a host MAC to the network number setAllHostsDefault gave it, and onBleDisconnected uses
     * this to release that number.
     */
    public final HashMap<String, String> macToAddress = new HashMap<>();

    /**
     * This uses double-checked locking. The volatile field lets the first test, made without the
     * lock, see a fully built object, and the second test inside the lock stops two threads from
     * both constructing and so registering two EventBus subscribers.
     */
    public static RoxsCommander getInstance() {
        if (instance == null) {
            synchronized (RoxsCommander.class) {
                if (instance == null) {
                    instance = new RoxsCommander();
                }
            }
        }
        return instance;
    }

    public static volatile RoxsCommander instance;


    public RoxsCommander() {
        // A value of -1 means no base number was stored yet, so the first run picks one and every
        // later run reuses the stored value.
        int startIndex = PrefsHolder.get("").prefs.getInt("base_network_number", -1);
        if (startIndex == -1) {
            // 2️⃣ 生成一个 1~248 的随机数，避免 0 和 249~255
            Random random = new Random();
            // nextInt(248) returns 0 to 247, so startIndex falls in 1 to 248 and the six entries
            // reach at most 248 + 5 = 253.
            startIndex = 1 + random.nextInt(248);
            // 3️⃣ 存储到 SharedPreferences
            PrefsHolder.get("").putInt(startIndex, "base_network_number");
        }
        // toHexString gives no padding, so a base of 10 yields "a", "b", "c", "d", "e" and "f";
        // setAllHostsDefault passes each value through padStart(2, …) before use.
        for (int i = 0; i < 6; i++) hexAddresses.add(Integer.toHexString(startIndex + i));
        // Registering here means each constructed instance receives BleDisconnected events in
        // onBleDisconnected.
        EventBus.getDefault().register(this);
    }


    /**
     * Sends the same 00/00/00 command as stopAllHosts, but addressed to one sub's index through
     * its host's MAC.
     */
    public final void stopSub(SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "00";
        packet.body = "00";
        packet.tail = "00";
        packet.key = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));
    }


    /**
     * Issues one LED write per sub of every host without waiting for earlier writes to answer.
     */
    public final void setAllSubsGreen() {
        for (HostRoxs hostRoxs : hosts) {
            for (SubRoxs subRoxs : hostRoxs.getAllSubRoxs()) {
                setSubGreen(subRoxs);
            }
        }
    }

    /**
     * Uses mode 00 and time 30, whereas setSubGreenBright and setSubGreenDim use mode 02.
     */
    public final void setSubGreen(SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "00";
        packet.rgb = "00FF00"; // 绿色
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 30;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));
    }

    /**
     * Uses index 255 instead of a sub index and writes to the host's own MAC; its mode 02 and time
     * 20 match setSubGreenDim.
     */
    public final void setHostGreen(HostRoxs hostRoxs) {
        ChannelData subnetWithChannel = new ChannelData(255, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = "00FF00"; // 绿色
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 20;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;
        String mac = hostRoxs.mac;
        writePacket(mac, packet, new CommandCallback(3));
    }

    /**
     * Builds the same packet as setSubGreenDim except that time is 65535 here instead of 20, so
     * the two methods differ only in that value.
     */
    public final void setSubGreenBright(SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = "00FF00"; // 绿色
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));
    }

    public final void setSubGreenDim(SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = "00FF00"; // 绿色
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 20;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));
    }

    /**
     * Each host gets its own packet with setSubGreen's settings (mode 00, time 30), addressed to
     * index 255.
     */
    public final void setAllHostsGreen() {
        for (HostRoxs hostRoxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "06");
            LedPacket packet = new LedPacket();
            packet.mode = "00";
            packet.rgb = "00FF00"; // 绿色
            packet.freq = 16;
            packet.lightLevel = 100;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 30;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = subnetWithChannel;
            String mac = hostRoxs.mac;
            writePacket(mac, packet, new CommandCallback(3));
        }
    }

    public final void sendSubIdentifier(SubRoxs subRoxs) {
        String mac = subRoxs.hostMac;
        // The tail is the width-8 padded form of -1 followed by FFFF.
        String identifier = RoxsUtils.toHexPadded(-1, 8) + "FFFF"; // 8位身份标识

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "C6";
        packet.body = "00";
        packet.tail = identifier;
        packet.key = subnetWithChannel;
        writePacket(mac, packet, new CommandCallback(3));
    }

    public final void resetSubRoxs(SubRoxs subRoxs) {
        String mac = subRoxs.hostMac;

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "C7";
        packet.body = "00";
        packet.tail = "00";
        packet.key = subnetWithChannel;
        writePacket(mac, packet, new CommandCallback(3));


    }

    /**
     * Sends the same 00/01/00 bytes as sendHostModeOff, but on the sub's index instead of 255.
     */
    public final void sendSubModeOff(SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "00";
        packet.body = "01";
        packet.tail = "00";
        packet.key = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));

    }

    public final void sendSubLaserPattern(SubRoxs subRoxs, String laserPattern, int laserBrightness) {
        // When the sub has no laser, a LedFullPacket with ChannelData code 0a goes out and the
        // pattern and brightness arguments are ignored. Otherwise they become a LedConfig with
        // duration 65535 that is sent through sendSubLaserConfig.
        if (!subRoxs.hasLaser()) {
            String mac = subRoxs.hostMac;
            ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0a");
            LedFullPacket packet = new LedFullPacket();
            packet.prefix = "01";
            packet.model = "0000";
            packet.serial = "0000";
            packet.code = "0000";
            packet.lightLevel = 65535;
            packet.lightStart = 1;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "FF";
            packet.time = "FF";
            packet.lightStartAlt = 0;
            packet.lightEndAlt = 0;
            packet.subnetControl = subnetWithChannel;
            writePacket(mac, packet, new CommandCallback(3));
            return;
        }

        // Only mode, brightness and duration are set here, so color and flash stay as the builder
        // leaves them.
        LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = laserPattern;
        builder.brightness = laserBrightness;
        builder.setDuration(65535);
        LedConfig ledConfig = new LedConfig(builder);
        sendSubLaserConfig(subRoxs, ledConfig);


    }

    public final void sendSubLaserConfig(SubRoxs subRoxs, LedConfig config) {
        String mac = subRoxs.hostMac;
        // The tail is built in a fixed order: mode, brightness in 4 hex digits, a zero 4-digit
        // field, duration in 8 hex digits (each padded value passed through decodeString), color,
        // FF, and then flash and FF joined by appendTail.
        String payload = TextJoins.appendTail(new StringBuilder()
                .append(config.mode)
                .append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(config.brightness, 4)))
                .append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(0, 4)))
                .append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(config.duration, 8)))
                .append(config.color)
                .append("FF"), config.flash, "FF");

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "C3"; // 新版激光
        packet.body = "01";
        packet.tail = payload;
        packet.key = subnetWithChannel;
        writePacket(mac, packet, new CommandCallback(3));
    }

    public final void applySubLaser(SubRoxs subRoxs) {
        // A sub without a laser gets turnOffSub instead of the C3/00/00 packet.
        if (!subRoxs.hasLaser()) {
            turnOffSub(subRoxs);
            return;
        }
        String mac = subRoxs.hostMac;

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "C3";
        packet.body = "00";
        packet.tail = "00";
        packet.key = subnetWithChannel;
        writePacket(mac, packet, new CommandCallback(3));


    }

    /**
     * Uses the same 0a LedFullPacket as the no-laser branch of sendSubLaserPattern, but with
     * prefix 06 and lightLevel 100 instead of 01 and 65535.
     */
    public final void turnOffSub(SubRoxs subRoxs) {
        String mac = subRoxs.hostMac;
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0a");
        LedFullPacket packet = new LedFullPacket();
        packet.prefix = "06";
        packet.model = "0000";
        packet.serial = "0000";
        packet.code = "0000";
        packet.lightLevel = 100;
        packet.lightStart = 1;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "FF";
        packet.time = "FF";
        packet.lightStartAlt = 0;
        packet.lightEndAlt = 0;
        packet.subnetControl = subnetWithChannel;
        writePacket(mac, packet, new CommandCallback(3));
    }

    public final void applyHostSettings(HostRoxs roxs) {
        // The standby write is only issued here, and the subs are removed from SubRoxsManager
        // right away without waiting for its response.
        sendStandbyCommand(roxs.mac);
        for (SubRoxs subRoxs : roxs.getAllSubRoxs()) {
            SubRoxsManager.getInstance().removeMac2(subRoxs.mac);
        }
    }

    /**
     * Its lambda callback just logs the MAC and the code, while sendSubConfig sends the same
     * 02/00/00 bytes to a single sub index.
     */
    public final void sendStandbyCommand(String mac) {
        ChannelData subnetWithChannel = new ChannelData(255, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "02";
        packet.body = "00";
        packet.tail = "00";
        packet.key = subnetWithChannel;
        writePacket(mac, packet, code -> Logger3.debug("sendStandbyCommand() called with: mac = [" + mac + "], code = [" + code + "]"));
    }

    /**
     * Each host gets its own 00/00/00 packet on index 255; stopSub is the per-sub form of this
     * command.
     */
    public final void stopAllHosts() {
        for (HostRoxs roxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "00";
            packet.body = "00";
            packet.tail = "00";
            packet.key = subnetWithChannel;

            writePacket(roxs.mac, packet, new CommandCallback(3));
        }
    }

    public final void applyAllHostsSettings() {
        for (HostRoxs roxs : hosts) {
            applyHostSettings(roxs);
        }
    }

    /**
     * Sends tail 0000000001 with head 00 and body 01, and sendHostModeOff sends the same head and
     * body with tail 00.
     */
    public final void setAllHostsModeOn() {
        for (HostRoxs hostRoxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "00";
            packet.body = "01";
            packet.tail = "0000000001";
            packet.key = subnetWithChannel;

            writePacket(hostRoxs.mac, packet, new CommandCallback(3));
        }
    }

    public final void sendKeepOnTime(SubRoxs subRoxs) {
        SharedPreferences prefs = PrefsHolder.get("").prefs;
        // The preference holds minutes (default 20) and is sent as seconds, so 20 becomes 1200,
        // which toHexPadded writes with width 4.
        int selectedTime = prefs.getInt("keep_on_time", 20) * 60;
        Logger3.debug("changeKeepOnTimeToUserSetting() called with: subRoxs = [" + subRoxs + "] time = [" + selectedTime + "s]");
        String mac = subRoxs.hostMac;
        String timeHex = RoxsUtils.toHexPadded(selectedTime, 4);

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "C5";
        packet.body = "01";
        packet.tail = timeHex;
        packet.key = subnetWithChannel;

        writePacket(mac, packet, new CommandCallback(3));


    }

    public final void sendShutdownTime(SubRoxs roxs) {
        SharedPreferences prefs = PrefsHolder.get("").prefs;
        // Integer division turns the default 45 into 3, and a stored 50 also gives 3, so minutes
        // here counts 15-minute units.
        int minutes = prefs.getInt("auto_turn_off", 45) / 15; // 以15分钟为单位
        Logger3.debug("changeShutdownTime() called with: subRoxs = [" + roxs + "] time = [" + minutes + "]");
        String mac = roxs.hostMac;
        // String.valueOf gives decimal digits, which padStart(2, …) brings to the two-character
        // body, so 3 becomes "03".
        String timeHex = AppConstants.padStart(2, String.valueOf(minutes));

        ChannelData subnetWithChannel = new ChannelData(roxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "07";
        packet.body = timeHex;
        packet.tail = "00";
        packet.key = subnetWithChannel;

        writePacket(mac, packet, new CommandCallback(3));

    }

    public final void setVolume(int volume) {
        // Stores the level under the volume key that applyVolume reads later.
        PrefsHolder.get("").putInt(volume, "volume");
        for (HostRoxs roxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "08");
            VolumePacket packet = new VolumePacket();
            packet.channel = 255;
            packet.typePrefix = "FF";
            packet.mode = "00";
            packet.hash = subnetWithChannel;

            writePacket(roxs.mac, packet, new CommandCallback(3));
        }
    }

    /**
     * Unlike setVolume, this puts the level into each host's packet with prefix 04 and does not
     * store it in preferences.
     */
    public final void setAllHostsVolume(int volume) {
        for (HostRoxs roxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "08");
            VolumePacket packet = new VolumePacket();
            packet.channel = volume;
            packet.typePrefix = "04";
            packet.mode = "00";
            packet.hash = subnetWithChannel;

            writePacket(roxs.mac, packet, new CommandCallback(3));
        }
    }

    /**
     * Plays one track on a sub: a sound packet (kind 08) whose first byte is the track number, in
     * play mode 04 (once), as the LED with sound frame of sendSubFlashConfig carries it.
     */
    public final void playSubMp3(SubRoxs subRoxs, int track) {
        VolumePacket packet = new VolumePacket(track, "00");
        packet.hash = new ChannelData(subRoxs.index, "08");
        writePacket(subRoxs.hostMac, packet, new CommandCallback(3));
    }

    /**
     * Plays one track on every unit of every host (index 255).
     */
    public final void playAllMp3(int track) {
        for (HostRoxs roxs : hosts) {
            VolumePacket packet = new VolumePacket(track, "00");
            packet.hash = new ChannelData(255, "08");
            writePacket(roxs.mac, packet, new CommandCallback(3));
        }
    }

    /**
     * Builds the same packet as setSubVolume with 255 in place of a chosen level, and
     * setAllHostsDefault sends it to each host's self sub.
     */
    public final void setSubDefaultVolume(SubRoxs subRoxs) {
        String mac = subRoxs.hostMac;

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "08");
        VolumePacket packet = new VolumePacket();
        packet.channel = 255;
        packet.typePrefix = "04";
        packet.mode = "00";
        packet.hash = subnetWithChannel;

        writePacket(mac, packet, new CommandCallback(3));
    }

    public final void setSubVolume(SubRoxs subRoxs, int volume) {
        String mac = subRoxs.hostMac;

        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "08");
        VolumePacket packet = new VolumePacket();
        packet.channel = volume;
        packet.typePrefix = "04";
        packet.mode = "00";
        packet.hash = subnetWithChannel;

        writePacket(mac, packet, new CommandCallback(3));
    }

    /**
     * Sends the same 02/00/00 bytes as sendStandbyCommand, but on the sub's index and with a
     * CommandCallback instead of the logging lambda.
     */
    public final void sendSubConfig(SubRoxs roxs) {
        String mac = roxs.hostMac;

        ChannelData subnetWithChannel = new ChannelData(roxs.index, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "02";
        packet.body = "00";
        packet.tail = "00";
        packet.key = subnetWithChannel;

        writePacket(mac, packet, new CommandCallback(3));

    }

    public final void sendHostModeOff(HostRoxs roxs) {
        ChannelData subnetWithChannel = new ChannelData(255, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "00";
        packet.body = "01";
        packet.tail = "00";
        packet.key = subnetWithChannel;

        writePacket(roxs.mac, packet, new CommandCallback(3));
    }

    public final void setAllHostsDefault() {
        // The index-based loop gives host i entry i of hexAddresses, so it assumes at most six
        // hosts; a seventh would make get(i) throw IndexOutOfBoundsException.
        for (int i = 0; i < hosts.size(); i++) {
            HostRoxs roxs = hosts.get(i);
            String network = hexAddresses.get(i);
            String mac = roxs.mac;

            Logger3.debug("setToHost(设置为主机默认模式, 不广播) called with: mac = [" + mac + "]: ");
            String subnetWithChannel = AppConstants.padStart(2, network);
            // Written directly rather than through writePacket: the bytes are A1, the
            // two-character network number and 02, sent to the fixed vendorChar7/vendorChar13
            // pair.
            bleWriter.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar13, HexUtils.hexToBytes("A1" + subnetWithChannel + "02"), new CommandCallback(3));
            // Recorded after the write is issued, so onBleDisconnected can move this number to the
            // end of hexAddresses if the host drops.
            macToAddress.put(mac, network);
            // The host's self sub then gets its shutdown time, keep-on time and default volume
            // from the same preferences any other sub uses, in that order.
            SubRoxs self = roxs.getSelf();
            sendShutdownTime(self);
            sendKeepOnTime(self);
            setSubDefaultVolume(self);
        }
    }

    /**
     * hostCapacity is updated first, and then each host gets the 0E write from setHostCapacity.
     */
    public final void setCapacityForAll(String hex) {
        hostCapacity = hex;
        for (HostRoxs hostRoxs : hosts) {
            setHostCapacity(hostRoxs.mac, hex);
        }
    }

    /**
     * 设置主机容量
     */
    public final void setHostCapacity(String mac, String capacityHex) {
        Logger3.debug("setHostCapacity(设置主机容量) called with: mac = [" + mac + "]: ");
        // The hex string is 0E followed by capacityHex, so the stored default gives "0E03", which
        // hexToBytes turns into the raw payload.
        byte[] payload = HexUtils.hexToBytes("0E" + capacityHex);
        bleWriter.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar13, payload, new CommandCallback(3));
    }

    public final void configureAllHosts() {
        for (HostRoxs roxs : hosts) {
            setHostLedColor(roxs.mac);
        }
    }

    /**
     * Sends rgb FF0000, mode 02, freq 20 and time 65535 on index 255, and configureAllHosts sends
     * it to every host.
     */
    public final void setHostLedColor(String mac) {
        ChannelData subnetWithChannel = new ChannelData(255, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = "FF0000";
        packet.freq = 20;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        writePacket(mac, packet, new CommandCallback(3));
    }


    /**
     * 写入命令包
     */
    public final void writePacket(String mac, CommandPacket packet, BleWriteResponse callback) {
        // The service, the characteristic and the payload all come from the packet, so each packet
        // type decides where it is written, and the result code is delivered to callback.
        final UUID vendorChar7 = packet.getServiceUuid();
        final UUID vendorChar13 = packet.getCharacteristicUuid();
        final byte[] payload = packet.getPayload();

        bleWriter.write(mac, vendorChar7, vendorChar13, payload, callback);
    }


    /**
     * Sends head 09 with tail 01000100000000 on index 255, while applyVolume sends the same head
     * with other tails.
     */
    public final void sendModeDefault() {
        for (HostRoxs roxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "09";
            packet.body = "00";
            packet.tail = "01000100000000";
            packet.key = subnetWithChannel;

            writePacket(roxs.mac, packet, new CommandCallback(3));
        }
    }


    public final void applyVolume() {
        SharedPreferences prefs = PrefsHolder.get("").prefs;
        int volume = prefs.getInt("volume", 18);
        // A volume of 0 selects 00000100000000, and any other value, including the default 18,
        // selects 00000000000100.
        String payload = volume == 0 ? "00000100000000" : "00000000000100";

        // Only at volume 0 does each host first get an LED packet (rgb DEBCD4, mode 02, time 30),
        // and these writes are issued before any of the 09 packets below.
        if (volume == 0) {
            for (HostRoxs roxs : hosts) {
                ChannelData subnetWithChannel = new ChannelData(255, "06");
                LedPacket packet = new LedPacket();
                packet.mode = "02";
                packet.rgb = "DEBCD4";
                packet.freq = 10;
                packet.lightLevel = 100;
                packet.lightStart = 20;
                packet.lightEnd = 100;
                packet.time = 30;
                packet.ledBehavior = "FF";
                packet.mp3Behavior = "FF";
                packet.level = "00";
                packet.subnetControl = subnetWithChannel;

                writePacket(roxs.mac, packet, new CommandCallback(3));
            }
        }
        for (HostRoxs roxs : hosts) {
            ChannelData subnetWithChannel = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "09";
            packet.body = "00";
            packet.tail = payload;
            packet.key = subnetWithChannel;

            writePacket(roxs.mac, packet, new CommandCallback(3));
        }
    }

    public final void sendHighGSensitivity(TapSensitivityHighG sensitivity) {
        for (HostRoxs roxs : hosts) {
            // Each host gets its own value from the preset, and RecyclerUtils.concat appends 01
            // before the result becomes the tail.
            String value = sensitivity.getSensitivityByRox(roxs);
            String mac = roxs.mac;
            value = RecyclerUtils.concat(value, "01");
            ChannelData subnetWithChannel = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "00";
            packet.body = "01";
            packet.tail = value;
            packet.key = subnetWithChannel;
            writePacket(mac, packet, new CommandCallback(3));
        }


    }

    public final void sendTapSensitivitySingle(TapSensitivitySingle sensitivity) {
        for (HostRoxs roxs : hosts) {
            int currentSensitivityValue = sensitivity.getSensitivityByRox(roxs);
            String mac = roxs.mac;
            // toHexString gives no leading zero, so 10 becomes "a", and padStart(2, …) widens it
            // to the two-character body.
            String val2Hex = AppConstants.padStart(2, Integer.toHexString(currentSensitivityValue));
            ChannelData subnetWithChannel = new ChannelData(255, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "B3";
            packet.body = val2Hex;
            packet.tail = "00";
            packet.key = subnetWithChannel;
            writePacket(mac, packet, new CommandCallback(3));
        }
    }

    /**
     * params goes straight into rgb, with mode 06, freq 1 and time 20.
     */
    public final void setSubCustomColor(String params, SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "06";
        packet.rgb = params;
        packet.freq = 1;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 20;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));


    }


    /**
     * Builds the same packet as setSubPattern except for mode 01, so both use freq 16 and time
     * 65535.
     */
    public final void setSubCustomPattern(String params, SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "01";
        packet.rgb = params;
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));


    }

    public final void setSubPattern(String params, SubRoxs subRoxs) {
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "06");
        LedPacket packet = new LedPacket();
        packet.mode = "02";
        packet.rgb = params;
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetWithChannel;

        String mac = subRoxs.hostMac;
        writePacket(mac, packet, new CommandCallback(3));
    }

    public final void sendSubFlashConfig(SubRoxs subRoxs) {
        String mac = subRoxs.hostMac;
        // Uses ChannelData code 80 rather than 06, and the LED bytes are merged with a sound
        // packet's bytes before writing.
        ChannelData subnetWithChannel = new ChannelData(subRoxs.index, "80");
        LedPacket ledPacket = new LedPacket();
        ledPacket.mode = "00";
        ledPacket.rgb = "00FF00";
        ledPacket.freq = 16;
        ledPacket.lightLevel = 100;
        ledPacket.lightStart = 20;
        ledPacket.lightEnd = 100;
        ledPacket.time = 30;
        ledPacket.ledBehavior = "FF";
        ledPacket.mp3Behavior = "FF";
        ledPacket.level = "00";
        ledPacket.subnetControl = subnetWithChannel;

        VolumePacket volumePacket = new VolumePacket(26, "00");

        byte[] combined = ledPacket.getPayload();
        // Only bytes 13 to 16 of the LED payload change, so that payload must be at least 17 bytes
        // long and the VolumePacket payload at least 4, or arraycopy throws
        // IndexOutOfBoundsException.
        int startPos = 13;
        // 在偏移13处写入音量包的前4字节
        System.arraycopy(volumePacket.getPayload(), 0, combined, startPos, 4);
        // Written directly to vendorChar7/vendorChar10 instead of through writePacket, so the
        // packet's own UUIDs are not used.
        bleWriter.write(mac, BleUuids.vendorChar7, BleUuids.vendorChar10, combined, new CommandCallback(3));
    }

    /**
     * Sub pods registered with the writer by the device manager page (addHostRoxs, addSubRoxs).
     * Cleared when the sub-net is rebuilt (CreateFragment).
     */
    public final ArrayList<SubRoxs> queue = new ArrayList<>();

    /**
     * Registers every sub of a host. Called again on each refresh; subs already registered are
     * skipped.
     */
    public final void addHostRoxs(HostRoxs hostRoxs) {
        for (SubRoxs subRoxs : hostRoxs.getAllSubRoxs()) {
            addSubRoxs(subRoxs);
        }
    }

    /**
     * Registers a sub and keeps it awake for the user's keep-on time while it is managed.
     */
    public final void addSubRoxs(SubRoxs subRoxs) {
        // contains and remove rely on SubRoxs.equals to decide whether two objects are the same
        // sub, and a repeat call sends no second keep-on packet.
        if (queue.contains(subRoxs)) return;
        queue.add(subRoxs);
        sendKeepOnTime(subRoxs);
    }

    /**
     * Drops a registered sub and stops it, so no LED command stays on it after the page is left.
     */
    public final void removeSubRoxs(SubRoxs subRoxs) {
        // remove returns false for a sub that was never registered, so no stop packet is sent for
        // it.
        if (queue.remove(subRoxs)) {
            stopSub(subRoxs);
        }
    }

    /**
     * Manual grouping: the host's units report taps (the mode-on packet of setAllHostsModeOn, for
     * this one host). stopAllHosts ends it.
     */
    public final void startManualGrouping(HostRoxs hostRoxs) {
        ChannelData subnetWithChannel = new ChannelData(255, "0c");
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "00";
        packet.body = "01";
        packet.tail = "0000000001";
        packet.key = subnetWithChannel;
        writePacket(hostRoxs.mac, packet, new CommandCallback(3));
    }

    /**
     * EventBus delivers to higher priorities first within the same thread mode, so this runs
     * before lower-priority subscribers of the same event.
     */
    @Subscribe(priority = 999)
    public void onBleDisconnected(BleDisconnected event) {
        Logger3.debug("onBleDisconnected() called with: event = [" + event + "]");
        String mac = event.getMac();
        // Only MACs that got a number in setAllHostsDefault are in the map, so any other
        // disconnect changes nothing.
        String address = macToAddress.get(mac);
        if (address != null) {
            // remove(Object) drops the first equal string and add puts it last, so [a, b, c, d, e,
            // f] with b released becomes [a, c, d, e, f, b]. The next setAllHostsDefault then
            // hands b out last and each later entry moves up one place.
            hexAddresses.remove(address);
            hexAddresses.add(address);
            // The MAC keeps no number until setAllHostsDefault assigns one again.
            macToAddress.remove(mac);
        }
    }
}
