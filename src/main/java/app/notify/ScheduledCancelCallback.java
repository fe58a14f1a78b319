/*
 * Completion listener that, once a task finishes, removes its key from the client's pending
 * requests under that collection's lock and cancels the scheduled future without interrupting it,
 * so the scheduled action is dropped if it has not yet run.
 */
package app.notify;

import app.tasks.ResultTask;
import app.tasks.TaskCompleteListener;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledCancelCallback implements TaskCompleteListener {
    public final RpcClient tasks;
    public final String key;
    public final ScheduledFuture future;

    public ScheduledCancelCallback(RpcClient tasks, String key, ScheduledFuture future) {
        this.tasks = tasks;
        this.key = key;
        this.future = future;
    }

    @Override
    public final void onComplete(ResultTask task) {
        synchronized (this.tasks.pendingRequests) {
            this.tasks.pendingRequests.remove(this.key);
        }
        this.future.cancel(false);
    }
}
