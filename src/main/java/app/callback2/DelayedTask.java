package app.callback2;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.NetworkDiagnosticsFragment;

/**
 * A Runnable posted to a handler or run on the UI thread. The kind picks both the action and the
 * type target is cast to, so a mismatched pair throws ClassCastException inside run.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            // In a session the game screen closes after the settlement screen has opened.
            case 7: ((GameOpenReact3Activity) target).finishWithoutTransition(); break;
            // Run after every ping line; the check acts only once the connect-test item is listed.
            default: NetworkDiagnosticsFragment.checkDbStatus((NetworkDiagnosticsFragment) target); break;
        }
    }
}
