package app.listener;

/** What the Create tab reports when its inner tab changes: the Sessions tab or another one. */
public interface GroupStepListener {
    void onSelectSession();

    void onSelectOther();
}
