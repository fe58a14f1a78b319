/*
 * Registers a broadcast receiver with an explicit export flag.
 */
package app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistrar {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Flag 2 is Context.RECEIVER_EXPORTED, which lets other apps' broadcasts reach this
        // receiver.
        context.registerReceiver(receiver, intentFilter, 2);
    }
}
