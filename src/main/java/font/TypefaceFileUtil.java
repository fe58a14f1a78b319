/*
 * Helpers for staging font data in files. They create a uniquely named empty file in the app
 * cache, copy a raw resource or an input stream into a file, and memory-map the content behind a
 * URI read-only. copyResource opens the resource and passes it to copyToFile. copyToFile closes
 * only its output stream, and copyResource closes the input. IO failures come back as null or
 * false instead of being thrown.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Contains Typeface file utilities.
 */
public final class TypefaceFileUtil {

    /**
     * Leading dot used for cache file names. The process and thread ids are appended in
     * createTempFile.
     */
    private static final String CACHE_FILE_PREFIX = ".font";

    /**
     * Closes object, ignoring IOExceptions.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException e) {
            // Ignore
        }
    }

    /**
     * Creates a temporary file within the application cache directory.
     */
    public static File createTempFile(Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // Adding the process and thread ids keeps concurrent callers on separate names. For
        // example, pid 1234 and tid 5678 give ".font1234-5678-0", then "-1", and so on.
        final String prefix = CACHE_FILE_PREFIX + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        // createNewFile returns false when the name already exists, so up to 100 suffixes are
        // tried before giving up.
        for (int i = 0; i < 100; ++i) {
            final File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (final IOException e) {
                // Ignore, try another file.
            }
        }

        // Reached when all 100 names were taken or failed.
        return null;
    }

    /**
     * Memory map a buffer for the content URI.
     */
    public static MappedByteBuffer mapFileDescriptor(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // try-with-resources closes the descriptor and the stream. A buffer returned by
        // FileChannel.map stays usable after its channel is closed.
        try (final ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            // openFileDescriptor may return null, for example when the provider has crashed. That
            // is treated the same as an IO failure.
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (final FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                final FileChannel fileChannel = fileInputStream.getChannel();
                final long size = fileChannel.size();
                // Maps the whole file from offset 0 to its current size as read-only.
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies a raw resource to the given file.
     *
     * @return True if successful
     */
    public static boolean copyResource(File destFile, Resources resources, int resId) {
        // Kept null until opened so the finally block can pass it to closeQuietly, which ignores
        // null.
        InputStream resourceInputStream = null;
        try {
            resourceInputStream = resources.openRawResource(resId);
            return TypefaceFileUtil.copyToFile(destFile, resourceInputStream);
        } finally {
            TypefaceFileUtil.closeQuietly(resourceInputStream);
        }
    }

    /**
     * Copies from InputStream to a File
     *
     * @param destFile       Destination file to copy to
     * @param sourceInputStream InputStream to copy from
     * @return True if the copying was successful
     */
    public static boolean copyToFile(File destFile, InputStream sourceInputStream) {
        // Lets this thread write to disk under the current StrictMode policy. The previous policy
        // is restored in the finally block on every path.
        StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream outStream = null;
        try {
            // Passing false truncates any existing content instead of appending to it.
            outStream = new FileOutputStream(destFile, false);
            final byte[] bytes = new byte[1024];
            int byteCount;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream. The
            // source stream is not closed here.
            while ((byteCount = sourceInputStream.read(bytes)) != -1) {
                outStream.write(bytes, 0, byteCount);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            TypefaceFileUtil.closeQuietly(outStream);
            StrictMode.setThreadPolicy(prevPolicy);
        }
    }
}
