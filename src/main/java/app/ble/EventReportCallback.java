/*
 * Response handler for the diagnostic upload: a successful reply is ignored, and any other
 * handling comes from StringResponseCallback.
 */
package app.ble;

import com.lzy.okgo.model.Response;
import app.callback.StringResponseCallback;

public final class EventReportCallback extends StringResponseCallback<String> {

    public EventReportCallback() {
        super(0);
    }

    @Override
    public void onSuccess(Response<String> response) {
    }

}
