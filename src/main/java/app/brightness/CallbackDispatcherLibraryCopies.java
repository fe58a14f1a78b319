// The branches of the merged app.brightness.CallbackDispatcher router that run library internals (EasyHttp's
// CallProxy factory of a download request, datatransport's SynchronizationGuard critical section over its event
// store). The served libraries' own classes are the ones built: this file stays in left-out.txt (see README,
// "Library copies left out").
package app.brightness;

import app.guard.SectionGuard;
import app.store.LocalStore;

import com.hjq.http.model.CallProxy;
import com.hjq.http.request.DownloadRequest;

final class CallbackDispatcherLibraryCopies implements CallProxy.Factory, SectionGuard.ScrollStateCallback {
    public final Object target;

    CallbackDispatcherLibraryCopies(Object target) {
        this.target = target;
    }

    @Override
    public CallProxy create() {
        // The proxy comes straight from the download request; kind plays no part.
        return DownloadRequest.f((DownloadRequest) target);
    }

    @Override
    public Object execute() {
        // Returns whatever compute yields, without wrapping.
        return ((LocalStore) target).compute();
    }
}
