/*
 * Inflates app layouts under the app theme and checks that the views looked up by id exist with
 * the expected classes. findViewById returns null for a missing id, and instanceof is false for
 * null. Each assertion therefore catches both a missing view and a wrong class.
 */
package com.obdadex.roxs2.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obdadex.roxs2.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own layouts inflate with the views, ids and classes its screens look up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLayoutsTest {

    /**
     * Wraps the application in R.style.AppTheme so that theme attributes referenced from the
     * layouts resolve during inflation.
     */
    private Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    /** ConsoleActivity's screen: the fields its initView assigns with findViewById. */
    @Test
    public void consoleLayoutHoldsTheViewsConsoleActivityLooksUp() {
        // A null parent inflates the layout as a standalone tree, with no parent layout params
        // applied.
        View root = LayoutInflater.from(themed()).inflate(R.layout.activity_console, null);

        assertTrue(root.findViewById(R.id.rv_profile) instanceof RecyclerView);
        assertTrue(root.findViewById(R.id.swipe_layout) instanceof SwipeRefreshLayout);
        assertTrue(root.findViewById(R.id.tv_value) instanceof TextView);
        assertTrue(root.findViewById(R.id.img_broadcast) instanceof ImageButton);
        for (int id : new int[]{R.id.img_power_off_all, R.id.img_led, R.id.img_led_mp3, R.id.img_mp3,
                R.id.img_subroxs_count}) {
            // instanceof also accepts subclasses of ImageView, such as ImageButton.
            assertTrue(root.findViewById(id) instanceof ImageView);
        }
    }

    /** ValuePickerDialog names its layout, buttons and title by number; those numbers still point at them. */
    @Test
    public void numericIdsWrittenInValuePickerDialogStillMatch() {
        Context context = themed();
        // Resource ids are assigned at build time and can shift when resources are added or
        // removed. The literal is therefore first pinned to the entry name "dialog_value_picker".
        assertEquals("dialog_value_picker", context.getResources().getResourceEntryName(0x7f0d006e));

        // Inflated by the same literal id; each literal view id below must then resolve inside
        // this tree.
        View root = LayoutInflater.from(context).inflate(0x7f0d006e, null);
        assertTrue(root.findViewById(0x7f0a00ce) instanceof Button);
        assertTrue(root.findViewById(0x7f0a02b7) instanceof ImageView);
        assertTrue(root.findViewById(0x7f0a02b8) instanceof ImageView);
        assertTrue(root.findViewById(0x7f0a0641) instanceof TextView);
        assertTrue(root.findViewById(0x7f0a06f3) instanceof TextView);
        // The literal string id must still resolve to the text "OK" under Robolectric's default
        // configuration.
        assertEquals("OK", context.getString(0x7f130378));
    }
}
