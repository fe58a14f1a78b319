/*
 * Used for uploads of athlete games. It flags every uploaded GameEvent as expired after a
 * successful response and persists the list with LitePal. It then reports true to the network
 * state listener. A failed response goes through the base class error handling and then reports
 * false, leaving the events unflagged.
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

public final class ExpireGameEventsSecondCallback extends ResponseCallback {
    public final List expiredEvents;
    public final NetworkUtils.NetworkStateListener expireCallback;

    public ExpireGameEventsSecondCallback(List eventsToExpire, NetworkUtils.NetworkStateListener callback) {
        super(0);
        this.expiredEvents = eventsToExpire;
        this.expireCallback = callback;
    }

    @Override
    public final void onSuccess(Response<String> response) {
        CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
        // The listener is only notified after every element has been cast, flagged and saved, so a
        // non-GameEvent element stops the success report.
        Iterator it = expiredEvents.iterator();
        while (it.hasNext()) {
            ((GameEvent) it.next()).setExpire(true);
        }
        LitePal.saveAll(expiredEvents);
        expireCallback.onStateChanged(true);
    }

    @Override
    public final void onError(Response<String> response) {
        super.onError(response);
        expireCallback.onStateChanged(false);
    }
}
