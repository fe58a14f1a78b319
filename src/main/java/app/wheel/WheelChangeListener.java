/*
 * Callbacks a WheelView listener receives when scrolling starts and when an item position is
 * selected.
 */
package app.wheel;

import com.obdadex.roxs2.view.wheel.view.WheelView;

public interface WheelChangeListener {

    void onScrollStarted(WheelView view);

    void onItemSelected(int position);
}
