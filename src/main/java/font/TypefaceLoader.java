package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import fontprovider.FontEntry;
import fontresources.FontResourcesParser;

public class TypefaceLoader {

    public TypefaceLoader() {
        new ConcurrentHashMap<>();
    }

    /**
     * Picks the item closest to the requested style: weight distance counts double,
     * a mismatching italic flag adds one.
     */
    public static <T> T findBestMatch(T[] fonts, int style, FontAttributes<T> attributes) {
        // Bit 0 of style picks bold (weight 700) over normal (400), and bit 1 asks for italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        T best = null;
        int bestScore = Integer.MAX_VALUE;
        for (T font : fonts) {
            // Weight distance is doubled so it always outweighs an italic mismatch of one. For
            // bold upright, a 700 italic scores 1, while a 600 upright scores 200.
            int score = Math.abs(attributes.getWeight(font) - targetWeight) * 2
                    + (attributes.isItalic(font) == italic ? 0 : 1);
            // With a strict comparison, the earliest item wins ties. An empty array returns null.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Copies the stream to a temporary file and loads a typeface from it; the file is always deleted.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File tempFile = TypefaceFileUtil.createTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceFileUtil.copyToFile(tempFile, inputStream)) {
                return null;
            }
            // The typeface is built from the file before the finally block deletes it.
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // This runs on every exit, including the early null returns and caught exceptions, so
            // no temp file stays in the cache directory.
            tempFile.delete();
        }
    }

    /**
     * Copies a raw resource to a temporary file and loads a typeface from it; the file is always deleted.
     */
    public Typeface createFromResource(Context context, Resources res, int id, String resKey, int style) {
        File tempFile = TypefaceFileUtil.createTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceFileUtil.copyResource(tempFile, res, id)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            // Also catches a missing resource id thrown by openRawResource inside copyResource.
            return null;
        } finally {
            tempFile.delete();
        }
    }

    public FontEntry findBestEntry(int style, FontEntry[] entries) {
        return findBestMatch(entries, style, new FontEntryAttributes());
    }

    public Typeface createFromFamily(Context context, FontResourcesParser.FamilyResourceEntry entry, Resources res, int style) {
        throw null;
    }

    public Typeface createFromEntries(Context context, FontEntry[] entries, int style) {
        throw null;
    }

    public interface FontAttributes<T> {
        int getWeight(T item);

        boolean isItalic(T item);
    }
}
