package app.listeners;

/** Runnable that runs the static work selected by type. */
public final class DeferredTask implements Runnable {
    /**
     * Only 0 clears the Glide cache. Every other value takes the default branch instead.
     */
    public final int type;

    public DeferredTask(int type) {
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: com.obdadex.roxs2.activity.SplashActivity.clearGlideCache(); return;
            default: return; // library internals: the body is in DeferredTaskLibraryCopies
        }
    }

}
