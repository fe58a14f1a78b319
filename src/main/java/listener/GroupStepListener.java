package listener;

/**
 * The Create tab's inner-tab callback to its host: the Sessions tab or another tab was chosen.
 */
public interface GroupStepListener {

    void onSelectSession();

    void onSelectOther();
}
