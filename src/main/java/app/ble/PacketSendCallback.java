/*
 * Keeps a PacketQueue drain going after each write: on success it sends the next pending payload
 * with the same device, packet and SendCallback, and once nothing is pending it calls onSent.
 */
package app.ble;

import com.inuker.bluetooth.library.BleWriteResponse;
import app.log.Logger3;

/**
 * 数据包发送回调
 * <p>
 * 数据包发送完成后的回调处理，继续发送队列中的下一个数据包。
 * 当队列为空时，通知发送方的 SendCallback。
 */
public final class PacketSendCallback implements BleWriteResponse {
    public final PacketQueue queue;
    public final String mac;
    public final CommandPacket packet;
    public final PacketQueue.SendCallback callback;

    /**
     * 构造数据包发送回调
     *
     * @param queue    所属的数据包队列
     * @param mac      设备 MAC 地址
     * @param packet   当前数据包
     * @param callback 队列总回调
     */
    public PacketSendCallback(PacketQueue queue, String mac, CommandPacket packet, PacketQueue.SendCallback callback) {
        this.queue = queue;
        this.mac = mac;
        this.packet = packet;
        this.callback = callback;
    }

    @Override
    public void onResponse(int code) {
        // A non-zero code is only logged; the chain stops, the leftover payloads stay in the queue
        // and onSent is not called.
        if (code == 0) {
            if (queue.pending.peek() != null) {
                queue.sendNext(mac, packet, callback);
            } else {
                Logger3.info("MLV版本信息发送完成");
                callback.onSent();
            }
        } else {
            Logger3.error("sendPacket: MLV版本信息发送错误 code: " + code);
        }
    }
}
