/*
 * Maps twenty sparse integer keys to mipmap drawable resource ids in a SparseIntArray that the
 * constructor fills.
 */
package app.icon;

import android.util.SparseIntArray;

import com.obdadex.roxs2.R;

public final class KeyResourceMap {
    /**
     * SparseIntArray.get returns 0 for any key that is not listed, such as 11 or 51, so 0 means
     * there is no entry.
     */
    public final SparseIntArray resIds = new SparseIntArray();

    public static volatile KeyResourceMap instance;

    /**
     * Keys run 7 to 10, 43 to 50 and 78 to 82, plus 16, 25 and 27; resource numbering follows key
     * order, so key 7 gets resource_0 and key 82 gets resource_19.
     */
    public KeyResourceMap() {
        resIds.put(7, R.mipmap.resource_0);
        resIds.put(8, R.mipmap.resource_1);
        resIds.put(9, R.mipmap.resource_2);
        resIds.put(10, R.mipmap.resource_3);
        resIds.put(16, R.mipmap.resource_4);
        resIds.put(25, R.mipmap.resource_5);
        resIds.put(27, R.mipmap.resource_6);
        resIds.put(43, R.mipmap.resource_7);
        resIds.put(44, R.mipmap.resource_8);
        resIds.put(45, R.mipmap.resource_9);
        resIds.put(46, R.mipmap.resource_10);
        resIds.put(47, R.mipmap.resource_11);
        resIds.put(48, R.mipmap.resource_12);
        resIds.put(49, R.mipmap.resource_13);
        resIds.put(50, R.mipmap.resource_14);
        resIds.put(78, R.mipmap.resource_15);
        resIds.put(79, R.mipmap.resource_16);
        resIds.put(80, R.mipmap.resource_17);
        resIds.put(81, R.mipmap.resource_18);
        resIds.put(82, R.mipmap.resource_19);
    }
}
