/*
 * Checks the measures taken of a firmware file, using a three-byte temporary file: an additive
 * checksum, the byte length and an MD5 hex digest.
 */
package app.md5;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The firmware file digests sent to the pods before an update. */
public class Md5UtilTest {
    @Test
    public void checksumSumsUnsignedBytes() throws IOException {
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 0xFF and 0x80 are negative as Java bytes. The expected 384 holds only if each byte
            // is added as unsigned (255 and 128); a signed sum would give -128.
            out.write(new byte[]{0x01, (byte) 0xFF, (byte) 0x80});
        }
        assertEquals(1 + 255 + 128, Md5Util.checksumOf(file.getPath()));
        assertEquals(3, Md5Util.getFileLength(file.getPath()));
        // The digest is expected as upper-case hex.
        assertEquals("B257371D9BDD17C8B4E7BC8086AFDD67", Md5Util.md5(file));
    }

    @Test
    public void missingFileHasNoChecksum() {
        // A path that does not exist yields -1 rather than an exception.
        assertEquals(-1L, Md5Util.checksumOf("/no/such/firmware.bin"));
    }
}
