/*
 * Handles a string HTTP response, and on success stores the preference added_roxs as true through
 * PrefsHolder.
 */
package app.ble;

import com.lzy.okgo.model.Response;
import app.callback.StringResponseCallback;
import app.prefs.PrefsHolder;

public final class RoxsAddedCallback extends StringResponseCallback<String> {
    /**
     * 标记已添加 ROXs。
     *
     * @param response 返回结果
     */
    @Override
    public final void onSuccess(Response<String> response) {
        PrefsHolder.getInstance("").put("added_roxs", true);
    }

    public RoxsAddedCallback() {
        super(0);
    }
}
