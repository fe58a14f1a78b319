/*
 * Splits a firmware image into numbered BLE packets and writes them to one device, one packet per
 * write. startOta builds a queue of 20-byte packets, each a 4-byte header plus 16 data bytes, with
 * the last one possibly shorter. It stores that queue in the shared packetQueue, sets running and
 * the start time, then picks a mode from the ota_radicalness preference. In burst mode,
 * sendPacketsBurst writes the head packet and posts an OtaRetryTask every packetIntervalMs until
 * the queue drains. Otherwise sendNextPacket writes one packet and leaves the next step to
 * OtaSendCallback. The singleton and its handler are shared by every caller.
 */
package app.ble;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BleWriteResponse;
import app.callback2.CommandCallback;
import app.hex.HexUtils;
import app.log.Logger2;
import app.log.Logger3;
import app.prefs.PrefsHolder;
import app.support.ObjectWrapper;
import app.task2.SwitchRunnable;
import app.util3.AppConstants;
import app.util3.TimeFormats;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedList;

// —— 1. 管理类：发送OTA固件包 ——
public final class OtaManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile OtaManager instance;


    public interface OtaCallback {
        void onComplete();
    }

    /**
     * Read once, from the ota_packet_interval preference (default 10 ms), when the singleton is
     * built. Later changes to the preference are not seen.
     */
    public final int packetIntervalMs;   // OTA固件包发送间隔
    /**
     * startOta replaces this list wholesale and the send methods consume it with poll. A second
     * startOta during a transfer therefore drops the packets still queued from the first.
     */
    public LinkedList packetQueue; // 发送的固件包队列

    public volatile boolean running; // 是否正在发送OTA固件包

    public static OtaManager getInstance() {
        if (instance == null) {
            synchronized (OtaManager.class) {
                if (instance == null) {
                    instance = new OtaManager();
                }
            }
        }
        return instance;
    }


    public long startTime;                 // 开始时间
    public final Handler handler;
    public final BluetoothClient manager;

    public OtaManager() {
        packetIntervalMs = PrefsHolder.get("").preferences.getInt("ota_packet_interval", 10);
        packetQueue = new LinkedList();
        manager = HostRoxsHelper.getManager();
        // Looper.myLooper() is null on a thread without a looper, so the first getInstance call
        // must come from a looper thread, or the Handler constructor throws.
        handler = new Handler(Looper.myLooper());
    }

    public void startOta(String mac, ObjectWrapper file, OtaCallback callback) {
        if (TextUtils.isEmpty(mac)) {
            Logger3.warn("startOta: 无效mac");
            return;
        }

        // file must be non-null. A null payload leaves the queue empty, and both send methods then
        // return without writing, even though running is set.
        byte[] bin = file.getPayload(); // 固件二进制数组
        LinkedList packets = new LinkedList();
        int offset = 0;
        int packetIndex = 0;

        if (bin != null) {
            do {
                int remaining = bin.length - offset;
                byte[] remainingBytes = new byte[remaining];
                System.arraycopy(bin, offset, remainingBytes, 0, bin.length - offset);

                // Example with a 37-byte image: index 0 takes bytes 0-15, index 1 takes bytes
                // 16-31, and the 5 bytes left become a 9-byte packet with index 2. An exact
                // multiple of 16 ends in this branch too, as a full 20-byte packet.
                if (remaining <= 16) { // 最后一包可能不足16字节
                    byte[] packet = new byte[remaining + 4];
                    // The header is byte 03 followed by the packet index in hex, padded to width 6
                    // by AppConstants.padLeft. Data is copied from offset 4, so the header must
                    // come to exactly 4 bytes.
                    byte[] prefix = HexUtils.hexToBytes("03" + AppConstants.padLeft(6, Integer.toString(packetIndex, 16)));
                    System.arraycopy(prefix, 0, packet, 0, prefix.length);
                    System.arraycopy(remainingBytes, 0, packet, 4, remainingBytes.length);
                    offset += remainingBytes.length;
                    packets.offer(packet);
                } else { // 标准16字节包
                    byte[] packet = new byte[20];
                    byte[] prefix = HexUtils.hexToBytes("03" + AppConstants.padLeft(6, Integer.toString(packetIndex, 16)));
                    System.arraycopy(prefix, 0, packet, 0, prefix.length);
                    System.arraycopy(bin, offset, packet, 4, 16);
                    offset += 16;
                    packets.offer(packet);
                    packetIndex++;
                }
            } while (offset < bin.length);
        }

        packetQueue = packets;
        running = true;
        startTime = System.currentTimeMillis();

        // true selects burst mode. The default false selects sending one packet per call, with the
        // next step left to the write callback.
        boolean massMode = PrefsHolder.get("").preferences.getBoolean("ota_radicalness", false);
        if (massMode) {
            sendPacketsBurst(mac, file, callback);
        } else {
            sendNextPacket(mac, file, callback);
        }
    }


    /**
     * Writes the head of packetQueue to the packet's service and characteristic.
     * callback.onComplete is called from each write's response, so in this mode it can fire once
     * per packet rather than once per image.
     */
    public void sendPacketsBurst(String mac, CommandPacket packet, OtaCallback callback) {
        if (packetQueue == null || packetQueue.isEmpty()) {
            return;
        }

        if (packetQueue.peek() != null) {
            byte[] data = (byte[]) packetQueue.poll();
            manager.write(mac, packet.getServiceUuid(), packet.getCharacteristicUuid(), data, code -> callback.onComplete());
        }

        // 检查是否有更多包需要发送
        if (packetQueue.peek() == null) {
            // The queue is drained: elapsed time is logged as whole seconds (95,400 ms gives 95),
            // and a SwitchRunnable with code 2 for this mac is posted after 200 ms.
            Logger2.Builder builder = new Logger2.Builder();
            builder.logLevel = Integer.MIN_VALUE;
            Logger2 logger = builder.build();
            String msg = "本次OTA耗时: " + TimeFormats.formatMinutesSeconds((int)((System.currentTimeMillis() - startTime) / 1000L)) + "  mac = [" + mac + "]";
            logger.log(4, msg);
            handler.postDelayed(new SwitchRunnable(this, 2, mac), 200L);
        } else {
            // If running was cleared between writes, no further packet is scheduled. The single
            // byte 0B is written instead, and the remaining packets stay in the queue.
            if (running) {
                handler.postDelayed(new OtaRetryTask(packet, callback, this, mac), packetIntervalMs);
            } else {
                writeCommand(mac, new CommandCallback(3));
            }
        }
    }

    /**
     * Writes only the head packet and does not check running. Continuing the transfer is up to
     * OtaSendCallback, which receives this manager, the packet, the callback and the mac.
     */
    public void sendNextPacket(String mac, CommandPacket packet, OtaCallback callback) {
        if (packetQueue == null || packetQueue.isEmpty()) {
            return;
        }

        if (packetQueue.peek() != null) {
            byte[] data = (byte[]) packetQueue.poll();
            manager.write(mac, packet.getServiceUuid(), packet.getCharacteristicUuid(), data, new OtaSendCallback(packet, callback, this, mac));
        }
    }

    /**
     * Always writes the single byte 0x0B to vendorChar6 under vendorChar5, whatever service and
     * characteristic the transfer itself used.
     */
    public void writeCommand(String mac, BleWriteResponse callback) {
        manager.write(mac, BleUuids.vendorChar5, BleUuids.vendorChar6, HexUtils.hexToBytes("0B"), callback);
    }
}
