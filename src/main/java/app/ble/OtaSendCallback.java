/*
 * Reacts to the BLE write result for one OTA packet by reading OtaManager's packetQueue, running
 * flag, startTime and handler directly, so those fields are state shared between the two classes.
 * On success it sends the next queued packet, or writes a command instead, or, once the queue is
 * empty, logs the elapsed time and schedules a follow-up step.
 */
package app.ble;

import com.inuker.bluetooth.library.BleWriteResponse;
import app.callback2.CommandCallback;
import app.log.Logger2;
import app.log.Logger3;
import app.task2.SwitchRunnable;
import app.util3.TimeFormats;

public final class OtaSendCallback implements BleWriteResponse {
    public final OtaManager otaManager;
    public final OtaManager.OtaCallback callback;
    public final String mac;
    public final CommandPacket packet;


    public OtaSendCallback(CommandPacket packet, OtaManager.OtaCallback callback, OtaManager otaManager, String mac) {
        this.otaManager = otaManager;
        this.callback = callback;
        this.mac = mac;
        this.packet = packet;
    }

    @Override
    public final void onResponse(int code) {
        OtaManager otaManager = this.otaManager;
        OtaManager.OtaCallback callback = this.callback;
        String mac = this.mac;
        CommandPacket packet = this.packet;
        // onComplete runs for every response, success or failure, before any branch is chosen.
        callback.onComplete();
        if (code == 0) {
            // peek leaves the queue unchanged, and null here means nothing is waiting to be sent.
            if (otaManager.packetQueue.peek() != null) {
                // While running, the next packet follows; once running is cleared, the 0B stop
                // command goes out instead.
                if (otaManager.running) {
                    otaManager.sendNextPacket(mac, packet, callback);
                } else {
                    otaManager.writeCommand(mac, new CommandCallback(3));
                }
            } else {
                // 队列已空: 记录本次OTA耗时后结束
                Logger2.Builder builder = new Logger2.Builder();
                builder.logLevel = Integer.MIN_VALUE;
                // The elapsed time is cut down to whole seconds, so 125900 ms since startTime
                // becomes 125.
                String message = "\u672c\u6b21OTA\u8017\u65f6: "
                        + TimeFormats.formatMinutesSeconds((int) ((System.currentTimeMillis() - otaManager.startTime) / 1000L)) + "  mac = [" + mac + "]";
                builder.build().log(4, message);
                // The SwitchRunnable step runs on otaManager.handler 200 ms later rather than
                // inside this callback.
                otaManager.handler.postDelayed(new SwitchRunnable(otaManager, 2, mac), 200L);
            }
        } else {
            // A nonzero code is only logged, and no further packet or command is sent, so the
            // transfer does not continue from this callback.
            Logger3.error("sendPacket: OTA\u53d1\u751f\u9519\u8bef code: " + code);
        }
    }
}
