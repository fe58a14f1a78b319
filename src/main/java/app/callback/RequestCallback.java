package app.callback;

/**
 * A {@link StringResponseCallback} for text bodies that also come from OkGo's cache: the network
 * body reaches onResponse, the cached one onCachedResponse, and onRequestFinished ends either way.
 */
public class RequestCallback extends StringResponseCallback<String> {

    @Override
    public void onFinish() {
        onRequestFinished();
    }

    public void onRequestFinished() {
    }
}
