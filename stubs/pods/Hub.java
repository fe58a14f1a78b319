/*
 * Pods stand-in (a device, not a library): one simulated hub ("host" pod). It advertises as the app's
 * search expects (name ROXs; scan record with its MAC at bytes 7-12, product code at byte 14, the bound
 * account uid at bytes 15-18, firmware at 19-22), takes the app's writes and answers them on its notify
 * characteristics: uid/time/token handshake, query 11 (SN), host mode A1 (reports its sub pods with A2
 * frames and an A4 online bitmap), capacity 0E, sub-net packets (SN/auth 12, info 0F and the radio test D0 answered, also by the hub's own pod
 * at index 0, LED 06/80,
 * sound 08, sensor arming 0A recorded per sub; standby 02 to index 255 powers it off), versions and
 * battery reads, bootloader and LIDAR version queries (13, 14), the OTA and MP3 transfer handshakes (and MP3 file delete), and C001 (reboot into firmware-update mode).
 * A firmware image that the OTA transfer delivers whole (a .bin named by its version, e.g. 1025005.bin) is run: a moment
 * after the MD5 check passes the hub restarts (the link drops) and comes back on that version.
 * In firmware-update mode it is a Nordic Secure DFU bootloader (dfuControl, dfuPacket): it takes the init packet and the
 * image, and once the image the init packet announces is executed it resets and comes back as the hub with the init
 * packet's firmware version.
 * Everything it received is kept in `received` for runs and tests to read.
 */
package pods;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Hub {
    PodAir air;
    public final String mac;
    public String name = "ROXs";
    public int productCode = 0x11;
    /** The account uid (8 hex digits) the hub is bound to; 00000000 means unbound. */
    public String accountUid = "00000000";
    public int rssi = -55;
    public int battery = 90;
    public String fwVersion = "1.2.3";
    public String hwVersion = "H1.0";
    public String blVersion = "1.2.0";
    public String lidarVersion = "1.0.0";
    public String sn;
    public boolean advertising = true;
    /** A hub in firmware-update mode (see enterDfu). */
    public boolean dfu;
    /** In firmware-update mode: the hub that restarted into it. */
    public Hub dfuOf;
    public boolean hostMode;
    public int subnet;
    public int capacity;
    public boolean rfidOn;
    public final List<SubPod> subs = new ArrayList<>();
    /** Every write received, as "characteristic|hex" (characteristic = first UUID field). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The last sub-net packet of each kind (last byte) sent to the hub's own pod, as hex. */
    public final Map<String, String> lastByKind = Collections.synchronizedMap(new HashMap<>());
    /** Files taken by the OTA/MP3 transfer, by name. */
    public final Map<String, byte[]> files = new HashMap<>();
    private String otaName = "";
    private byte[] otaMd5 = new byte[16];
    private final ByteArrayOutputStream otaData = new ByteArrayOutputStream();

    public Hub(String mac) {
        this.mac = mac.toUpperCase();
        this.sn = String.format("RX%014X", Long.parseLong(this.mac.replace(":", ""), 16));
    }

    public SubPod addSub(String subMac) {
        SubPod sub = new SubPod(this, subMac, subs.size() + 1);
        subs.add(sub);
        return sub;
    }

    public SubPod sub(int index) {
        for (SubPod sub : subs) {
            if (sub.index == index) {
                return sub;
            }
        }
        return null;
    }

    public byte[] advertisement() {
        byte[] ad = new byte[31];
        byte[] m = macBytes(mac);
        if (dfu) {
            System.arraycopy(m, 0, ad, 7, 6);
            int[] v = version(fwVersion);
            ad[12] = 0;
            ad[13] = (byte) v[0];
            ad[14] = (byte) v[1];
            ad[15] = (byte) v[2];
            ad[16] = (byte) productCode;
            return ad;
        }
        ad[0] = 2;
        ad[1] = 1;
        ad[2] = 6;
        ad[3] = 27;
        ad[4] = (byte) 0xFF;
        System.arraycopy(m, 0, ad, 7, 6);
        ad[14] = (byte) productCode;
        byte[] uid = hex(accountUid);
        System.arraycopy(uid, 0, ad, 15, 4);
        int[] v = version(fwVersion);
        ad[19] = (byte) v[1];
        ad[20] = (byte) (v[2] & 0xFF);
        ad[21] = (byte) (v[2] >> 8);
        ad[22] = (byte) v[0];
        return ad;
    }

    void onConnected() {
    }

    void onDisconnected() {
        hostMode = false;
    }

    byte[] onRead(String ch) {
        switch (ch) {
            case "00002a19":
                return new byte[]{(byte) battery};
            case "00002a27":
                return hwVersion.getBytes();
            case "00002a26":
                return fwVersion.getBytes();
            default:
                return null;
        }
    }

    int onWrite(String ch, byte[] v) {
        received.add(ch + "|" + hex(v));
        switch (ch) {
            case "ffff0002":
                // the uid write ends the connect handshake: an unbound hub binds to the uid
                String uid = hex(v);
                boolean pass = "00000000".equals(accountUid) || accountUid.equalsIgnoreCase(uid);
                if (pass) {
                    accountUid = uid;
                }
                air.send(mac, "ffff0002", new byte[]{0, (byte) (pass ? 1 : 2)});
                return 0;
            case "ffff000c":
                hostControl(v);
                return 0;
            case "ffff0009":
                subnet(v);
                return 0;
            case "ffff000e":
                rfidOn = v.length > 0 && v[0] == 1;
                return 0;
            case "ffff0010":
                transfer(v);
                return 0;
            default:
                // time (ffff0004), token (ffff0003), LED mode (ffff0006), sound (ffff0008) and
                // display (ffff000a) writes are only kept in received
                return 0;
        }
    }

    private void hostControl(byte[] v) {
        switch (v[0] & 0xFF) {
            case 0x11:
                air.send(mac, "ffff000c", concat(new byte[]{0x11}, sn.getBytes()));
                break;
            case 0xA1:
                hostMode = true;
                subnet = v.length > 1 ? v[1] & 0xFF : 0;
                reportSubs();
                break;
            case 0x0E:
                capacity = v.length > 1 ? v[1] & 0xFF : 0;
                break;
            case 0x13:
            case 0x14:
                int[] ver = version((v[0] & 0xFF) == 0x13 ? blVersion : lidarVersion);
                air.send(mac, "ffff000c", new byte[]{v[0], (byte) ver[0], (byte) ver[1], (byte) ver[2]});
                break;
            case 0xC0:
                if (v.length > 1 && v[1] == 1) {
                    enterDfu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * C001: the hub reboots into its firmware-update mode. It drops the link and a second device
     * advertises as ROXs_DFU at the MAC whose last two octets are XORed with AA, with the firmware
     * version at bytes 12-15 and the product code at byte 16 of its scan record.
     */
    public Hub enterDfu() {
        advertising = false;
        air.post(() -> air.disconnect(mac));
        String[] o = mac.split(":");
        o[4] = String.format("%02X", Integer.parseInt(o[4], 16) ^ 0xAA);
        o[5] = String.format("%02X", Integer.parseInt(o[5], 16) ^ 0xAA);
        Hub dfu = new Hub(String.join(":", o));
        dfu.name = "ROXs_DFU";
        dfu.dfu = true;
        dfu.productCode = productCode;
        dfu.fwVersion = fwVersion;
        dfu.dfuOf = this;
        return air.addHub(dfu);
    }

    // ---- firmware-update mode: the Secure DFU bootloader's control point and packet characteristic ----

    private final ByteArrayOutputStream dfuCommand = new ByteArrayOutputStream();
    private final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    private int dfuObject = 1;
    /** Set once the announced image is executed; the bootloader then resets (restartFromDfu) and the link drops. */
    public boolean dfuImageDone;

    /** A write to the DFU control point (8ec90001); returns the bootloader's notification. */
    public byte[] dfuControl(byte[] op) {
        received.add("8ec90001|" + hex(op));
        int code = op[0] & 0xFF;
        switch (code) {
            case 0x06: // select: max object size, offset and CRC of what the object type holds
                ByteArrayOutputStream selected = op[1] == 1 ? dfuCommand : dfuImage;
                return dfuResponse(code, le(op[1] == 1 ? 256 : 4096), le(selected.size()), le(crc(selected)));
            case 0x01: // create
                dfuObject = op[1];
                if (dfuObject == 1) {
                    dfuCommand.reset();
                }
                return dfuResponse(code);
            case 0x02: // packet receipt notifications
                return dfuResponse(code);
            case 0x03: // checksum of the current object type
                ByteArrayOutputStream current = dfuObject == 1 ? dfuCommand : dfuImage;
                return dfuResponse(code, le(current.size()), le(crc(current)));
            case 0x04: // execute
                if (dfuObject == 2) {
                    long size = initField(dfuCommand.toByteArray(), 7);
                    dfuImageDone = size > 0 && dfuImage.size() >= size;
                    if (dfuImageDone) {
                        // the bootloader resets once its answer is out and boots the new image
                        air.postDelayed(this::restartFromDfu, 1000);
                    }
                }
                return dfuResponse(code);
            default:
                return new byte[]{0x60, op[0], 0x02};
        }
    }

    /** A write to the DFU packet characteristic (8ec90002): init packet or image bytes. */
    public void dfuPacket(byte[] data) {
        (dfuObject == 1 ? dfuCommand : dfuImage).write(data, 0, data.length);
    }

    /** The bootloader resets after a complete image: the hub comes back running the init packet's version. */
    private void restartFromDfu() {
        advertising = false;
        air.hubs.remove(this);
        dfuOf.fwVersion = versionText(initField(dfuCommand.toByteArray(), 1));
        dfuOf.files.put("firmware", dfuImage.toByteArray());
        dfuOf.advertising = true;
    }

    /** A version number as the app writes it (1025005) in the pod's form (1.25.5). */
    static String versionText(long v) {
        return (v / 1000000) + "." + (v / 1000 % 1000) + "." + (v % 1000);
    }

    private static byte[] dfuResponse(int code, byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x60);
        out.write(code);
        out.write(0x01);
        for (byte[] v : values) {
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    private static byte[] le(long v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static long crc(ByteArrayOutputStream data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data.toByteArray());
        return crc.getValue();
    }

    /**
     * A field of the init packet's InitCommand (protobuf: Packet.command(1) or signed_command(2).command(1),
     * then Command.init(2); fw_version is field 1, app_size field 7); 0 when absent.
     */
    static long initField(byte[] packet, int field) {
        byte[] command = protoField(packet, 1);
        if (command == null) {
            byte[] signed = protoField(packet, 2);
            command = signed != null ? protoField(signed, 1) : null;
        }
        byte[] init = command != null ? protoField(command, 2) : null;
        long[] value = new long[1];
        return init != null && protoVarint(init, field, value) ? value[0] : 0;
    }

    private static byte[] protoField(byte[] b, int field) {
        for (int[] at = {0}; at[0] < b.length; ) {
            long key = varint(b, at);
            int type = (int) (key & 7);
            if (type == 0) {
                varint(b, at);
                continue;
            }
            int length = type == 2 ? (int) varint(b, at) : type == 5 ? 4 : 8;
            if (type == 2 && (key >> 3) == field) {
                return Arrays.copyOfRange(b, at[0], at[0] + length);
            }
            at[0] += length;
        }
        return null;
    }

    private static boolean protoVarint(byte[] b, int field, long[] value) {
        for (int[] at = {0}; at[0] < b.length; ) {
            long key = varint(b, at);
            int type = (int) (key & 7);
            if (type == 0) {
                long v = varint(b, at);
                if ((key >> 3) == field) {
                    value[0] = v;
                    return true;
                }
            } else {
                at[0] += type == 2 ? (int) varint(b, at) : type == 5 ? 4 : 8;
            }
        }
        return false;
    }

    private static long varint(byte[] b, int[] at) {
        long v = 0;
        for (int shift = 0; at[0] < b.length; shift += 7) {
            int x = b[at[0]++] & 0xFF;
            v |= (long) (x & 0x7F) << shift;
            if (x < 0x80) {
                break;
            }
        }
        return v;
    }

    /**
     * Reports each sub pod (A2: index, MAC, product code, followed by its 0F info frame: versions
     * and battery) and then which indexes are online (A4).
     */
    public void reportSubs() {
        long online = 0;
        for (SubPod sub : subs) {
            if (!sub.online) {
                continue;
            }
            byte[] frame = new byte[10];
            frame[0] = (byte) 0xA2;
            frame[1] = (byte) sub.index;
            System.arraycopy(macBytes(sub.mac), 0, frame, 2, 6);
            frame[9] = (byte) sub.productCode;
            air.send(mac, "ffff000c", frame);
            air.send(mac, "ffff000c", sub.infoFrame());
            online |= 1L << sub.index;
        }
        byte[] bitmap = new byte[10];
        bitmap[0] = (byte) 0xA4;
        for (int i = 0; i < 8; i++) {
            bitmap[2 + i] = (byte) (online >>> (8 * (7 - i)));
        }
        air.send(mac, "ffff000c", bitmap);
    }

    /** A sub-net packet ends with the target index (255 = every pod) and the packet kind. */
    private void subnet(byte[] v) {
        if (v.length < 3) {
            return;
        }
        int index = v[v.length - 2] & 0xFF;
        int kind = v[v.length - 1] & 0xFF;
        int head = v[0] & 0xFF;
        if (head == 0x02 && kind == 0x0C && index == 255) {
            // standby for the hub and all of its units: it powers off and drops the link
            powerOff();
            return;
        }
        if (index == 0 || index == 255) {
            // index 0 is the hub's own pod; 255 is the hub and all of its units
            lastByKind.put(String.format("%02x", kind), hex(v));
        }
        if ((index == 0 || index == 255) && kind == 0x0C) {
            // the hub's own pod (index 0) answers what a sub pod answers: SN (12), info (0F) and the radio test (D0)
            if (head == 0x12) {
                sendSub(snFrame(sn, 0));
            } else if (head == 0x0F) {
                sendSub(infoFrame(0, fwVersion, hwVersion, battery));
            } else if (head == 0xD0) {
                byte[] f = new byte[20];
                f[0] = (byte) 0xD0;
                System.arraycopy(v, 1, f, 1, Math.max(0, Math.min(v.length - 3, 17)));
                f[19] = 0x0B;
                sendSub(f);
            }
        }
        List<SubPod> targets = new ArrayList<>();
        if (index == 255) {
            targets.addAll(subs);
        } else if (sub(index) != null) {
            targets.add(sub(index));
        }
        for (SubPod sub : targets) {
            sub.take(kind, v);
            if (kind == 0x0C && head == 0x12) {
                sub.authorised = true;
                air.send(mac, "ffff0009", snFrame(sub.sn, sub.index));
            } else if (kind == 0x0C && head == 0x0F) {
                air.send(mac, "ffff0009", sub.infoFrame());
            } else if (kind == 0x0C && head == 0xD0) {
                sub.echoTest(v);
            }
        }
    }

    /** 12 SN: the pod's SN (16 chars) and its index at byte 18. */
    static byte[] snFrame(String sn, int index) {
        byte[] frame = new byte[19];
        frame[0] = 0x12;
        System.arraycopy(sn.getBytes(), 0, frame, 1, 16);
        frame[18] = (byte) index;
        return frame;
    }

    /** 0F info: index, firmware (8 chars), hardware (6 chars), battery. */
    static byte[] infoFrame(int index, String fw, String hw, int battery) {
        byte[] frame = new byte[17];
        frame[0] = 0x0F;
        frame[1] = (byte) index;
        System.arraycopy(pad(fw, 8), 0, frame, 2, 8);
        System.arraycopy(pad(hw, 6), 0, frame, 10, 6);
        frame[16] = (byte) battery;
        return frame;
    }

    /** OTA and MP3 transfers: file info 00, MD5 01, data 03, result 02, delete 04, MP3 MD5 query 05, stop 0B. */
    private void transfer(byte[] v) {
        switch (v[0] & 0xFF) {
            case 0x00:
                otaData.reset();
                otaName = new String(v, 4, Math.max(0, v.length - 8)).trim();
                air.send(mac, "ffff0010", new byte[]{0, 0, 0, 1});
                break;
            case 0x01:
                otaMd5 = Arrays.copyOfRange(v, 4, Math.min(v.length, 20));
                air.send(mac, "ffff0010", new byte[]{1, 0, 0, 1});
                break;
            case 0x03:
                otaData.write(v, 4, v.length - 4);
                break;
            case 0x02:
                byte[] data = otaData.toByteArray();
                boolean ok = Arrays.equals(md5(data), otaMd5);
                if (ok) {
                    files.put(otaName, data);
                }
                air.send(mac, "ffff0010", new byte[]{2, (byte) 0xFF, (byte) 0xFF, (byte) (ok ? 0xFF : 0xFE)});
                if (ok && otaName.matches("\\d+\\.bin")) {
                    // a firmware image: the hub writes it and restarts on it
                    String version = versionText(Long.parseLong(otaName.substring(0, otaName.length() - 4)));
                    air.postDelayed(() -> {
                        fwVersion = version;
                        air.disconnect(mac);
                    }, 1000);
                }
                break;
            case 0x04:
                // delete a stored file by name: 04000001 when it was there, 04000000 when not
                boolean removed = files.remove(new String(v, 4, v.length - 4).trim()) != null;
                air.send(mac, "ffff0010", new byte[]{4, 0, 0, (byte) (removed ? 1 : 0)});
                break;
            case 0x05:
                byte[] file = files.get(new String(v, 4, v.length - 4).trim());
                air.send(mac, "ffff0010", concat(new byte[]{6, 0, 0, 0}, file != null ? md5(file) : new byte[16]));
                break;
            default:
                break;
        }
    }

    // ---- events the hub itself reports (it is a pod too); a run or test calls these ----

    public void tap() {
        event(2);
    }

    public void tapTimeout() {
        event(3);
    }

    public void balance(boolean ok) {
        event(ok ? 5 : 4);
    }

    public void throwEvent() {
        event(6);
    }

    /** Sends one event code of the hub's own sensor on the event characteristic. */
    public void event(int code) {
        air.send(mac, "ffff000b", new byte[]{(byte) code});
    }

    /** An event of the hub's own pod (index 0) on the sub-net channel, as the games read a pod's tap. */
    public void podEvent(int code) {
        byte[] f = new byte[20];
        f[0] = (byte) code;
        f[19] = 0x0B;
        sendSub(f);
    }

    /** The hub switches off: it stops advertising and the link drops. */
    public void powerOff() {
        advertising = false;
        air.post(() -> air.disconnect(mac));
    }

    /** The hub switches on again and advertises. */
    public void powerOn() {
        advertising = true;
        for (SubPod sub : subs) {
            sub.online = true;
        }
    }

    void sendSub(byte[] frame) {
        air.send(mac, "ffff0009", frame);
    }

    void sendControl(byte[] frame) {
        air.send(mac, "ffff000c", frame);
    }

    // ---- bytes ----

    static byte[] macBytes(String mac) {
        return hex(mac.replace(":", ""));
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static byte[] pad(String s, int n) {
        return Arrays.copyOf((s + "        ").getBytes(), n);
    }

    static int[] version(String v) {
        String[] p = v.split("\\.");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
