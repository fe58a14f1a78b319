/*
 * Pins the tables ImageResolver serves: battery icon thresholds, group faces and colours, and the
 * letter, image and colour arrays that are looked up cyclically.
 */
package app.icon;

import static org.junit.Assert.assertEquals;

import com.obdadex.roxs2.R;

import org.junit.Test;

/** The colour and battery tables the setup lists draw from. */
public class ImageResolverTest {
    @Test
    public void batteryPictureFollowsTheHomeScreenThresholds() {
        // Above 50 gives status 1, 21 to 50 status 2, and 20 or below status 3; each pair of
        // values sits on either side of a boundary.
        assertEquals(R.drawable.rox_battery_status_1, ImageResolver.getBatteryIcon(51));
        assertEquals(R.drawable.rox_battery_status_2, ImageResolver.getBatteryIcon(50));
        assertEquals(R.drawable.rox_battery_status_2, ImageResolver.getBatteryIcon(21));
        assertEquals(R.drawable.rox_battery_status_3, ImageResolver.getBatteryIcon(20));
    }

    @Test
    public void groupsTakeTheLedColoursInTurn() {
        // Group 0 has its own no-sub face, apart from the colour cycle.
        assertEquals(R.drawable.rox_face_no_sub, ImageResolver.getGroupIcon(0));
        // group 2's pods light green (RoxsTypeLabels.colors)
        assertEquals(R.drawable.rox_face_green, ImageResolver.getGroupIcon(2));
        assertEquals(R.drawable.ico_color_green, ImageResolver.getGroupColor(2));
        // Group 9 shows the same icon as group 1, so group numbers past the table's end wrap
        // around.
        assertEquals(ImageResolver.getGroupIcon(1), ImageResolver.getGroupIcon(9));
    }

    @Test
    public void lettersCycleThroughSevenFacesAndColours() {
        // letters has at least 10 entries, while imageAt and colorAt wrap every seven: 9 gives
        // images[2] and the same green as group 2.
        assertEquals("J", ImageResolver.letters[9]);
        assertEquals(ImageResolver.images[2], ImageResolver.imageAt(9));
        assertEquals("00FF00", ImageResolver.colorAt(9));
    }
}
