/*
 * Keeps byte payloads in a shared list and writes them one at a time to one device without waiting
 * for a response. Each write carries a PacketSendCallback that calls sendNext again, so the list
 * drains in order. Every payload goes to the UUIDs of the same packet, and packet.getPayload is
 * not used here.
 */
package app.ble;

import com.inuker.bluetooth.library.BluetoothClient;

import java.util.LinkedList;

/**
 * 数据包队列管理
 * <p>
 * 管理发送到设备的数据包队列，确保有序发送。
 * 使用 {@link LinkedList} 维护待发送数据包列表。
 */
public final class PacketQueue {
    public static volatile PacketQueue instance;
    public LinkedList<byte[]> pending = new LinkedList<>();
    public final BluetoothClient gattClient = HostRoxsHelper.getManager();

    public void sendNext(String mac, CommandPacket packet, SendCallback callback) {
        // A null or empty list returns without writing and without calling the SendCallback.
        if (pending == null || pending.isEmpty()) return;
        if (pending.peek() == null) return;
        // poll removes the head, so each payload is written once.
        byte[] payload = pending.poll();
        gattClient.writeNoResponse(mac,
                packet.getServiceUuid(), packet.getCharacteristicUuid(),
                payload,
                new PacketSendCallback(this, mac, packet, callback));
    }

    /**
     * 数据包发送完成回调: called once the last queued payload is written.
     */
    public interface SendCallback {
        void onSent();
    }
}
