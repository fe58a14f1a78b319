/*
 * Holds a shared instance slot, a listener, six long history slots and a timeout defaulting to
 * 6000.
 */
package app.motion;

public final class MotionTracker {

    public static MotionTracker instance = null;

    public interface MotionListener {

    }

    public MotionTracker.MotionListener listener;
    public final long[] history = new long[6];
    public int timeout = 6000;

}
