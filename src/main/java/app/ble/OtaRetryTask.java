/*
 * Holds an OtaManager, a target MAC, a packet and a callback so that a later run() repeats
 * sendPacketsBurst with exactly those values.
 */
package app.ble;

public final class OtaRetryTask implements Runnable {
    public final OtaManager otaManager;
    public final String otaMac;
    public final CommandPacket packet;
    public final OtaManager.OtaCallback callback;

    /**
     * The argument order differs from the field order: packet and callback come first, the MAC
     * comes last.
     */
    public OtaRetryTask(CommandPacket packet, OtaManager.OtaCallback callback, OtaManager otaManager, String otaMac) {
        this.otaManager = otaManager;
        this.otaMac = otaMac;
        this.packet = packet;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.otaManager.sendPacketsBurst(this.otaMac, this.packet, this.callback);
    }
}
