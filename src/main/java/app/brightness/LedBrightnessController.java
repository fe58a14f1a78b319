package app.brightness;

import app.ble.RoxsCommander;
import app.callback2.CommandCallback;
import app.mivoro.ChannelData;
import app.mivoro.LedPacket;

import android.os.Handler;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.BrightnessControlBean;

import java.util.HashMap;

/**
 * Sends LED commands to sub devices and keeps the last LED program per MAC,
 * so that it can be re-sent at a lower light level after a delay unless a
 * newer command replaced it in the meantime.
 */
public final class LedBrightnessController {

    /** Host that may block the delayed brightness restore. */
    public interface ManageHost {
        boolean isBrightnessRestoreBlocked();
    }

    public ManageHost host;

    public final RoxsCommander manager = RoxsCommander.getInstance();

    /**
     * Binds to the Looper of the constructing thread, which must have one; every ExpiryTask runs
     * on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * One entry per MAC, updated in place and never removed here.
     */
    public final HashMap<String, BrightnessControlBean> beansByMac = new HashMap<>();

    public final void sendRedLed(SubRoxs subRoxs) {
        String mac = subRoxs.mac;
        // Re-stamping the entry makes a pending ExpiryTask see a newer time and skip, so this
        // colour is not replaced by the dimmed program.
        BrightnessControlBean bean = beansByMac.get(mac);
        if (bean != null) {
            long now = System.currentTimeMillis();
            bean.setTime(now);
        }
        manager.setSubCustomColor("FF0000", subRoxs);
    }

    public final void sendColorLed(String color, SubRoxs subRoxs) {
        String mac = subRoxs.mac;
        BrightnessControlBean bean = beansByMac.get(mac);
        if (bean != null) {
            long now = System.currentTimeMillis();
            bean.setTime(now);
        }
        manager.setSubCustomColor(color, subRoxs);
    }

    /**
     * Stores the program for the device, schedules the delayed restore and
     * writes the program to the host.
     */
    public final void sendLedProgram(SubRoxs subRoxs, LedPacket ledProgram) {
        // One value serves as both stored time and task stamp; the restore only acts while the two
        // are equal.
        long now = System.currentTimeMillis();
        String mac = subRoxs.mac;

        BrightnessControlBean bean = beansByMac.get(mac);
        if (bean == null) {
            beansByMac.put(mac, new BrightnessControlBean(subRoxs, ledProgram, now));
        } else {
            bean.setSubRoxs(subRoxs);
            bean.setLed2(ledProgram);
            bean.setTime(now);
        }

        // Each call posts its own task. Older tasks still run but return, so only the latest
        // program is dimmed, 3000 ms after it was sent.
        ExpiryTask task = new ExpiryTask(mac, now);
        handler.postDelayed(task, 3000L);

        String addressHex = subRoxs.hostMac;
        CommandCallback cb = new CommandCallback(3);
        manager.writePacket(addressHex, ledProgram, cb);
    }

    public final void sendDimmedLed(String color, SubRoxs subRoxs) {
        ChannelData ledControl = new ChannelData(subRoxs.index, "06");

        // Same as sendBrightLed except freq 16 instead of 25.
        LedPacket pkt = new LedPacket();
        pkt.mode = "02";
        pkt.rgb = color;
        pkt.freq = 16;
        pkt.lightLevel = 100;
        pkt.lightStart = 20;
        pkt.lightEnd = 100;
        pkt.time = 65535;
        pkt.ledBehavior = "FF";
        pkt.mp3Behavior = "FF";
        pkt.level = "00";
        pkt.subnetControl = ledControl;

        sendLedProgram(subRoxs, pkt);
    }

    public final void sendBrightLed(String color, SubRoxs subRoxs) {
        ChannelData ledControl = new ChannelData(subRoxs.index, "06");

        LedPacket pkt = new LedPacket();
        pkt.mode = "02";
        pkt.rgb = color;
        pkt.freq = 25;
        pkt.lightLevel = 100;
        pkt.lightStart = 20;
        pkt.lightEnd = 100;
        pkt.time = 65535;
        pkt.ledBehavior = "FF";
        pkt.mp3Behavior = "FF";
        pkt.level = "00";
        pkt.subnetControl = ledControl;

        sendLedProgram(subRoxs, pkt);
    }

    /**
     * Re-writes the stored program with light level 20, but only if the stored
     * time still equals the stamp of this task, the host does not block it and
     * the device is not dozing.
     */
    public final class ExpiryTask implements Runnable {
        public final String mac;
        public final long stamp;

        public ExpiryTask(String mac, long stamp) {
            this.mac = mac;
            this.stamp = stamp;
        }

        @Override
        public final void run() {
            HashMap<String, BrightnessControlBean> map = LedBrightnessController.this.beansByMac;
            if (map == null) {
                return;
            }

            BrightnessControlBean bean = map.get(this.mac);
            if (bean == null) {
                return;
            }

            long beanTime = bean.getTime();
            if (beanTime != this.stamp) {
                return;
            }

            SubRoxs subRoxs = bean.getSubRoxs();
            ManageHost host = LedBrightnessController.this.host;
            if (host != null && host.isBrightnessRestoreBlocked()) {
                return;
            }

            // No retry is posted for a dozing device.
            if (subRoxs.doze) {
                return;
            }

            // Mutates the stored packet, so the entry keeps lightLevel 20 afterwards.
            LedPacket led2 = bean.getLed2();
            int dimmed = 20;
            led2.lightLevel = dimmed;

            String addressHex = subRoxs.hostMac;
            CommandCallback cb = new CommandCallback(3);
            manager.writePacket(addressHex, led2, cb);
        }
    }

    public final void cancelPending() {
        // Drops all pending tasks; stored programs stay until the next send.
        handler.removeCallbacksAndMessages(null);
    }
}
