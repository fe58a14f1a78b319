/*
 * Runs each submitted task at once on the calling thread, with no queue or thread handoff.
 */
package app.notify;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    /**
     * Shared instance; the class holds no state, so one object serves every caller.
     */
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public final void execute(Runnable command) {
        command.run();
    }
}
