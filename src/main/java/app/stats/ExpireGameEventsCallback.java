/*
 * Marks a batch of uploaded game events as expired once the server accepts the upload, and reports
 * the outcome to a listener. On success, every event in the list is flagged, the whole list is
 * saved through LitePal, and only then is the listener told true. On error, the base class
 * handling runs first and the listener is told false.
 */
package app.stats;

import app.callback.ResponseCallback;

import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.utils.NetworkUtils;

import app.helpers.CommonHelpers;
import com.lzy.okgo.model.Response;

import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;

public final class ExpireGameEventsCallback extends ResponseCallback {
    public final List expiredEvents;
    public final NetworkUtils.NetworkStateListener expireCallback;

    public ExpireGameEventsCallback(List eventsToExpire, NetworkUtils.NetworkStateListener callback) {
        super(0);
        this.expiredEvents = eventsToExpire;
        this.expireCallback = callback;
    }

    @Override
    public final void onSuccess(Response<String> response) {
        CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
        // Each element must be a GameEvent, or the cast throws before anything is saved or
        // reported.
        Iterator it = expiredEvents.iterator();
        while (it.hasNext()) {
            ((GameEvent) it.next()).setExpire(true);
        }
        // Saving comes after all flags are set, so one batch write persists the whole list.
        LitePal.saveAll(expiredEvents);
        expireCallback.onStateChanged(true);
    }

    @Override
    public final void onError(Response<String> response) {
        super.onError(response);
        expireCallback.onStateChanged(false);
    }
}
