/*
 * Stores each value as raw bytes in a file named after its key's hash and reads it back whole. On
 * a read, a value whose lifetime header has passed is dropped, and a live value has its header
 * stripped. CacheManager tracks every file's last use and the folder's total byte count, and Utils
 * parses the header. Strings go in as UTF-8 and the MAC list as a serialized TestList; both go
 * through the same write and read path.
 */
package com.obdadex.roxs2.utils.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * File cache of the session values (token, uid) and the bound pod MACs, one file per key in the
 * app's cache folder. A value saved with a lifetime starts with the header
 * {@code "<save time ms>-<lifetime s> "}; past its lifetime it reads as absent.
 */
public final class ACache {

    /** Key of the bound pod MACs. */
    public static final String MACS_KEY = "macs";

    /**
     * Created on the first get() call, then shared.
     */
    private static ACache instance;

    public final CacheManager manager;
    /**
     * Both fields point at the same CacheManager.
     */
    public final CacheManager cacheManager;

    private ACache(File cacheDir) {
        manager = new CacheManager(cacheDir);
        cacheManager = manager;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, in the ACache folder
     * under the app's cache directory.
     */
    public static synchronized ACache get() {
        if (instance == null) {
            instance = new ACache(new File(com.blankj.utilcode.util.Utils.getApp().getCacheDir(), "ACache"));
        }
        return instance;
    }

    public static ACache getInstance() {
        return get();
    }

    /**
     * Writes the text with no header, so it never expires; text that itself starts with a
     * header-shaped prefix is read back as timed and has that prefix stripped.
     */
    public void put(String key, String value) {
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /** The text saved under {@code key}; null when there is none or it has expired. */
    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public String getString(String key) {
        return getAsString(key);
    }

    /** Saves the bound pod MACs as a {@link TestList} under {@link #MACS_KEY}. */
    public void saveMacs(Collection<String> macs) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // Copies the MACs into an ArrayList, in the order the collection gives them,
                // before serializing.
                out.writeObject(new TestList(new ArrayList<>(macs)));
            }
            write(MACS_KEY, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveMyMacs(Collection<String> macs) {
        saveMacs(macs);
    }

    public void put(Collection<String> macs) {
        saveMacs(macs);
    }

    private void write(String key, byte[] data) {
        // Keys with equal hashCode values map to the same file, so one overwrites the other.
        File file = manager.newFile(key);
        // FileOutputStream truncates any earlier content of the file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write is not registered, so cacheSize leaves it out.
            return;
        }
        manager.put(file);
    }

    private byte[] read(String key) {
        File file = manager.getFile(key);
        if (!file.exists()) {
            return null;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop repeats because read may return
            // fewer bytes than asked, and it stops early at end of stream.
            data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // An expired value deletes its file and reads as absent.
        if (Utils.isDue(data)) {
            manager.remove(file);
            return null;
        }
        if (Utils.hasDateInfo(data)) {
            // The header ends at the first space, and the payload is everything after it.
            int separator = Utils.indexOf(data, (byte) ' ');
            data = Utils.copyOfRange(data, separator + 1, data.length);
        }
        // Marks the file as just used.
        manager.entries.put(file, System.currentTimeMillis());
        return data;
    }

    /** The cached MACs as stored by {@link #saveMacs(Collection)}. */
    public static final class TestList implements Serializable {
        /**
         * With a fixed serialVersionUID, Java checks this number, rather than one computed from
         * the class shape, when stored lists are read back.
         */
        private static final long serialVersionUID = 1L;

        public final List<String> list;

        public TestList(List<String> list) {
            this.list = list;
        }
    }

    /** The cache folder: key to file, last use of each file, and the total size. */
    public static final class CacheManager {
        public final File cacheDir;
        public final AtomicLong cacheSize = new AtomicLong();
        public final Map<File, Long> entries = new ConcurrentHashMap<>();

        /**
         * Scans files already on disk so that the size and last-use times cover values from
         * earlier runs, using each file's modification time.
         */
        CacheManager(File cacheDir) {
            this.cacheDir = cacheDir;
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    cacheSize.addAndGet(file.length());
                    entries.put(file, file.lastModified());
                }
            }
        }

        public File newFile(String key) {
            // Recreates the folder if it was deleted after construction.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            return new File(cacheDir, String.valueOf(key.hashCode()));
        }

        public File getFile(String key) {
            return newFile(key);
        }

        void put(File file) {
            // cacheSize grows only when the file was not tracked yet; rewriting a tracked file
            // updates only its time.
            Long previous = entries.put(file, System.currentTimeMillis());
            if (previous == null) {
                cacheSize.addAndGet(file.length());
            }
        }

        void remove(File file) {
            // The length is subtracted before deleting, because a deleted file reports length 0.
            if (entries.remove(file) != null) {
                cacheSize.addAndGet(-file.length());
            }
            file.delete();
        }
    }

    /** Reading the lifetime header of a cached value. */
    public static final class Utils {
        private static final int TIME_DIGITS = 13;

        private Utils() {
        }

        /** True when the data starts with a {@code "<13-digit ms>-<seconds> "} header. */
        public static boolean hasDateInfo(byte[] data) {
            // Needs more than 15 bytes with '-' at index 13, so the save time is exactly 13
            // digits.
            if (data == null || data.length <= TIME_DIGITS + 2 || data[TIME_DIGITS] != '-') {
                return false;
            }
            int separator = indexOf(data, (byte) ' ');
            // A result of -1 (no space) or a space right after the dash means there is no lifetime
            // digit; '0000000000005-60 x' passes, with payload 'x'.
            if (separator <= TIME_DIGITS + 1) {
                return false;
            }
            for (int i = 0; i < separator; i++) {
                // Every byte before the space except the dash must be an ASCII digit.
                if (i != TIME_DIGITS && (data[i] < '0' || data[i] > '9')) {
                    return false;
                }
            }
            return true;
        }

        /** True when the header's lifetime has passed; data without a header never expires. */
        public static boolean isDue(byte[] data) {
            if (!hasDateInfo(data)) {
                return false;
            }
            int separator = indexOf(data, (byte) ' ');
            String header = new String(data, 0, separator, StandardCharsets.US_ASCII);
            long saved = Long.parseLong(header.substring(0, TIME_DIGITS));
            long lifetimeSeconds = Long.parseLong(header.substring(TIME_DIGITS + 1));
            // The lifetime is in seconds: a saved time S with lifetime 60 expires once the clock
            // passes S + 60000 ms.
            return System.currentTimeMillis() > saved + lifetimeSeconds * 1000L;
        }

        public static byte[] copyOfRange(byte[] data, int from, int to) {
            return Arrays.copyOfRange(data, from, to);
        }

        static int indexOf(byte[] data, byte value) {
            // Returns the first occurrence only, or -1 when the value is absent.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == value) {
                    return i;
                }
            }
            return -1;
        }
    }
}
