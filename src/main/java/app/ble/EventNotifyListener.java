/*
 * Receives notifications from a host's event characteristic, which SubRoxsManager subscribes when
 * the host connects. Diagnostic frames are collected in the owner's eventCache under the host mac
 * until a terminator frame arrives. The whole group is then logged and uploaded as JSON in a POST
 * whose response goes to EventReportCallback. All other frames, including empty ones, are
 * forwarded unchanged on the EventBus as EventMsgReceived.
 */
package app.ble;

import org.greenrobot.eventbus.EventBus;
import app.api.ApiUrls;
import com.obdadex.roxs2.model.event.EventMsgReceived;
import com.lzy.okgo.request.PostRequest;
import app.collection.CollectionUtils;
import app.hex.HexUtils;
import logging.CodeLogger;
import logging.GsonHolder;
import logging.LoggerProvider;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleNotifyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventNotifyListener implements BleNotifyResponse {

    public final String mac;
    public final SubRoxsManager owner;

    public EventNotifyListener(SubRoxsManager owner, String mac) {
        this.owner = owner;
        this.mac = mac;
    }

    @Override
    public void onResponse(int code) {
        CodeLogger.logCode(code, "onResponse(notifyEvent) called with: code = [", "]: ");
    }

    @Override
    public void onNotify(byte[] value) {
        // Frames starting with 100 that have a second byte are diagnostic records: buffered per
        // host and uploaded as a group. Every other frame is an event and is posted below.
        if (value.length > 0) {
            if (value[0] == 100 && value.length > 1) {
                String hex = HexUtils.toHexString(value, true);
                Logger3.debug("onNotify#: " + hex);
                List<String> records = owner.eventCache.get(mac);
                // A list emptied by an earlier upload stays in the map, so it is replaced here by
                // a fresh one; the first frame for a mac also lands here.
                if (CollectionUtils.isEmpty(records)) {
                    records = new ArrayList<>();
                    owner.eventCache.put(mac, records);
                }
                // 0xff 表示一组事件结束, 此时上报
                if (value[1] != (byte) 0xff) {
                    records.add(hex);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("mac", mac);
                    map.put("eventDiagnostic", records);
                    String json = GsonHolder.GSON.toJson(map);
                    Logger3.json(json);
                    // Clearing only after toJson matters because the JSON string already holds the
                    // records; clearing first would upload an empty list. The terminator frame
                    // itself is never stored, and a terminator with nothing buffered still uploads
                    // an empty eventDiagnostic.
                    records.clear();
                    LoggerProvider.getLogger("event_diagnostic").log(5, json);
                    String url = ApiUrls.eventDiagnosticUrl;
                    PostRequest<String> post = new PostRequest<>(url);
                    post.tag(this).
                            params("type", 1).
                            params("ts", System.currentTimeMillis()).
                            params("data", json).execute(new EventReportCallback());
                }
                return;
            }
        }
        EventBus.getDefault().post(new EventMsgReceived(mac, value));
    }

}
