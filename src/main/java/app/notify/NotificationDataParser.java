/*
 * Task continuation that takes the result Bundle of a finished task and wraps its
 * "notification_data" Intent in an IntentParcelable, or yields null when the bundle holds no such
 * intent.
 */
package app.notify;

import android.content.Intent;
import android.os.Bundle;

import app.tasks.ResultTask;
import app.tasks.TaskContinuation;

public final class NotificationDataParser implements TaskContinuation {
    public static final NotificationDataParser INSTANCE = new NotificationDataParser();

    @Override
    public final Object then(ResultTask task) {
        Bundle bundle = (Bundle) task.getResult();
        Intent intent = (Intent) bundle.getParcelable("notification_data");
        if (intent != null) {
            return new IntentParcelable(intent);
        }
        return null;
    }
}
