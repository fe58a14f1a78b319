// The branch of the merged DeferredTask router that runs library internals (it reads a static field of datatransport's
// AlarmManagerSchedulerBroadcastReceiver). The served library's own class is the one built: this file stays in
// left-out.txt (see README, "Library copies left out").
package app.listeners;

final class DeferredTaskLibraryCopies {
    static void run(int type) {
        switch (type) {
            // Only reads the static field; nothing else is done.
            default: { final int ignored = com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver.a; } return;
        }
    }
}
