// The branches of the merged MultiEventRouter router that run library internals (datatransport's guarded scheduling
// of the stored contexts, a Firebase Messaging task completion). The served libraries' own classes are the ones built:
// this file stays in left-out.txt (see README, "Library copies left out").
package app.listeners;

final class MultiEventRouterLibraryCopies implements async.PermissionCallback, lock.LockGuard.GuardedTask {
    public final Object target;

    MultiEventRouterLibraryCopies(Object target) {
        this.target = target;
    }

    /**
     * As the guarded task, this schedules every item loaded from the store with 1 and always
     * returns null. An empty load schedules nothing.
     */
    @Override
    public final Object execute() {
        final work.TaskRunner runner = (work.TaskRunner) target;
        for (final session.SessionItem item : runner.store.loadItems())
            runner.scheduler.schedule(item, 1);
        return null;
    }

    /**
     * The AsyncResult is ignored. Only target is used.
     */
    @Override
    public final void onComplete(async.AsyncResult result) {
        ((com.google.firebase.messaging.M_2.a_2) target).b.c(null);
    }
}
