/*
 * Callback for position changes, passing raw and interpolated values.
 */
package app.dispatch;

public interface PositionListener {
    void onPositionChanged(float position, float interpolated);

}
