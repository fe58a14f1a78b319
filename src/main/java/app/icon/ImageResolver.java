package app.icon;

import com.obdadex.roxs2.R;

import java.util.Arrays;
import java.util.List;

/**
 * Tables of the pods' LED colours and the pictures that go with them. The eight LED colours keep the
 * order of the presets' colour legend (white, red, green, blue, purple, cyan, yellow, orange); a
 * group shows the colour its pods light, the setup colour row all eight faces, and
 * letters the first seven in turn. Letters are A-Z then a-z; the symbols the newer matrix-LED firmware adds are the glyphs
 * outside ASCII in {@link SymbolCodes}.
 */
public final class ImageResolver {

    /** The LED colours as the packets write them. */
    public static final String[] colorNames = {
            "FFFFFF", "FF0000", "00FF00", "0000FF", "FF00FF", "00FFFF", "FFFF00", "BB1000"
    };
    public static final String[] defaultColors = colorNames;
    public static final String[] randomColors = colorNames;
    public static final String[] iconNames = colorNames;
    public static final String[] names = colorNames;
    public static final List<String> nameList = Arrays.asList(names);

    /** Colour swatch of each LED colour. */
    public static final int[] colorIds = {
            R.drawable.ico_color_white, R.drawable.ico_color_red, R.drawable.ico_color_green,
            R.drawable.ico_color_blue, R.drawable.ico_color_purple, R.drawable.ico_color_light_blue,
            R.drawable.ico_color_yellow, R.drawable.ico_color_orange
    };
    public static final int[] iconResIds = colorIds;
    public static final int[] colorResIds = colorIds;
    public static final int[] codes = colorIds;

    /** Pod face in each LED colour. */
    private static final int[] FACES = {
            R.drawable.rox_face_white, R.drawable.rox_face_red, R.drawable.rox_face_green,
            R.drawable.rox_face_blue, R.drawable.rox_face_magenta, R.drawable.rox_face_cyan,
            R.drawable.rox_face_yellow, R.drawable.rox_face_dark_red
    };

    /** The eight faces and colours of the setup colour row; letters cycle through the first seven. */
    public static final int[] images = FACES;
    public static final int[] colors = images;
    public static final String[] colorsByIndex = colorNames;
    public static final String[] icons = colorsByIndex;

    public static final String[] letters = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };
    public static final String[] keys = letters;

    /** Glyphs only matrix-LED firmware from a given version shows: arrows and heart, then currencies. */
    public static final String[] symbols = {"→", "←", "↓", "↑", "♡"};
    public static final String[] extraSymbols = {"€", "￡", "¥"};

    /** Pictures of the glyphs in {@link #symbols}, in the same order: a signal shows them as images. */
    private static final int[] ICON_RES = {
            R.drawable.ic_symbol_rightarrow, R.drawable.ic_symbol_leftarrow, R.drawable.ic_symbol_downarrow,
            R.drawable.ic_symbol_uparrow, R.drawable.ic_symbol_heart
    };

    private ImageResolver() {
    }

    /** True when the signal's symbol is one of the glyphs shown as a picture. */
    public static boolean hasIcon(String label) {
        return Arrays.asList(symbols).contains(label);
    }

    /** The picture of the glyph; 0 when it has none. */
    public static int getIconRes(String label) {
        int i = Arrays.asList(symbols).indexOf(label);
        return i < 0 ? 0 : ICON_RES[i];
    }

    public static int imageAt(int index) {
        return images[index % 7];
    }

    public static String colorAt(int index) {
        return colorsByIndex[index % 7];
    }

    public static String ledColor(int index) {
        return colorAt(index);
    }

    public static int roxsImage(int index) {
        return imageAt(index);
    }

    /** Battery level picture: above 50 %, above 20 %, else low. */
    public static int getBatteryIcon(int battery) {
        if (battery > 50) {
            return R.drawable.rox_battery_status_1;
        }
        if (battery > 20) {
            return R.drawable.rox_battery_status_2;
        }
        return R.drawable.rox_battery_status_3;
    }

    public static int batteryIcon(int battery) {
        return getBatteryIcon(battery);
    }

    public static int getBatteryImage(int battery) {
        return getBatteryIcon(battery);
    }

    /** Where the colour that the group's pods light (RoxsTypeLabels.colors, groups 1 to 4 in turn) stands in colorNames. */
    private static int groupLight(int groupId) {
        return nameList.indexOf(RoxsTypeLabels.colors[(Math.max(groupId, 1) - 1) % (RoxsTypeLabels.colors.length - 1) + 1]);
    }

    /** Face of the group's colour; a pod in no group (id 0) shows the plain face. */
    public static int getGroupIcon(int groupId) {
        return groupId <= 0 ? R.drawable.rox_face_no_sub : FACES[groupLight(groupId)];
    }

    public static int groupIcon(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getGroupIconRes(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getGroupRoxIcon(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getGroupImage(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getGroupImageRes(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getRoxsIcon(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getRoxIcon(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int resolve(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getGroupIndicatorIcon(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getGroupBackground(int groupId) {
        return getGroupIcon(groupId);
    }

    public static int getImageRes(int groupId) {
        return getGroupIcon(groupId);
    }

    /** Colour swatch of the group's colour. */
    public static int getGroupColor(int groupId) {
        return colorIds[groupLight(groupId)];
    }

    public static int getGroupTagIcon(int groupId) {
        return getGroupColor(groupId);
    }

    public static int getTagIcon(int groupId) {
        return getGroupColor(groupId);
    }

    public static int getIdentifierIcon(int groupId) {
        return getGroupColor(groupId);
    }
}
