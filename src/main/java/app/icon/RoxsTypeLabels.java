/*
 * Turns a SubRoxs type code into a localized label from the app's string resources, with several
 * codes sharing one label.
 */
package app.icon;

import android.content.Context;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;

public final class RoxsTypeLabels {
    /**
     * Five six-digit hex RGB strings with no leading '#'.
     */
    public static final String[] colors = { "FFFFFF", "0000FF", "00FF00", "FF0000", "FFFF00" };

    public static String getLabel(SubRoxs subRoxs) {
        Context context = App.instance;
        String type = subRoxs.type;
        // Type must not be null, because a switch on a null String throws; an unlisted code such
        // as "16" gets the Other label.
        switch (type){
            case "17":
            case "20":
                return context.getString(R.string.Roxs_Type_20);
            case "15":
            case "18":
            case "19":
                return context.getString(R.string.Roxs_Type_18);
            case "23":
                return context.getString(R.string.Roxs_Type_23);
        }
        return context.getString(R.string.Roxs_Type_Other);
    }
}
