/*
 * Watches connectivity while its owner is started. onStart reads the current state and registers a
 * broadcast receiver for connectivity changes, onStop unregisters it, and the registered flag
 * makes repeated calls to either one harmless. On each broadcast the receiver recomputes the
 * connected state and acts only on a change. A change to connected walks the callback's task set
 * and restarts every task that is neither complete nor cancelled, by pausing it and then either
 * beginning it at once or queuing it on the deferred list while the queue is deferring. A change
 * to disconnected does nothing beyond the cast.
 */
package lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import loader.LoaderManager;
import request.LoadRequest;
import util.ListUtil;

public final class NetworkMonitor implements LifecycleObserver {
  public final Context context;
  public final ConnectivityListener listener;
  public boolean registered;
  public boolean connected;
  public final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      boolean previouslyConnected = NetworkMonitor.this.connected;

      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      boolean isNowConnected = info != null && info.isConnected();
      NetworkMonitor.this.connected = isNowConnected;

      // No transition, for example connected before and after, means no work; only the stored
      // state is refreshed.
      if (previouslyConnected == isNowConnected) {
        return;
      }

      ConnectivityListener listener = NetworkMonitor.this.listener;

      if (isNowConnected) {
        LoaderManager.ConnectivityCallback listener2 = (LoaderManager.ConnectivityCallback) listener;

        // Iterates a snapshot rather than the live weak set, whose entries can vanish as tasks are
        // collected.
        ArrayList<LoadRequest> tasks = (ArrayList<LoadRequest>) ListUtil.snapshot(listener2.queue.tasks);
        for (LoadRequest task : tasks) {
          if (!task.isComplete() && !task.isCancelled()) {
            task.pause();
            boolean shouldDefer = listener2.queue.deferring;
            if (!shouldDefer) {
              task.begin();
            } else {
              listener2.queue.deferred.add(task);
            }
          }
        }
      } else {
        ((LoaderManager.ConnectivityCallback) listener).getClass();
      }
    }
  };

  public NetworkMonitor(Context context, LoaderManager.ConnectivityCallback callback) {
    // The application context is kept so the registration does not hold a shorter-lived context.
    this.context = context.getApplicationContext();
    this.listener = callback;
  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onStart() {
    if (this.registered) return;

    Context context = this.context;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // Seeding the state here means the first broadcast after registering only triggers work on a
    // real change.
    this.connected = info != null && info.isConnected();

    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    context.registerReceiver(this.receiver, filter);
    this.registered = true;
  }

  @Override
  public void onStop() {
    if (!this.registered) return;

    BroadcastReceiver receiver = this.receiver;
    Context context = this.context;
    context.unregisterReceiver(receiver);
    this.registered = false;
  }

}
