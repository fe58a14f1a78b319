/*
 * Stand-in for the video player library's media manager (not served; named here in the package the
 * app imports). It only holds the size of the video that the current player prepared, read from
 * the file's metadata; no decoding is done here.
 */
package player;

public class MediaManager {

    private static final MediaManager INSTANCE = new MediaManager();

    /** 0 while unknown. */
    public int videoWidth;
    public int videoHeight;

    public static MediaManager instance() {
        return INSTANCE;
    }
}
