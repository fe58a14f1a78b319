/*
 * Builds an upload payload from a list of game events: email comes from RoxsUtils.getStoredKey,
 * game id, name and version come from the first event, and assign_sn_list collects the sn values
 * found in events of type 112. These values are derived only in the constructor, so changing
 * detailed_data afterwards does not update them.
 */
package com.obdadex.roxs2.model;

import android.text.TextUtils;

import com.obdadex.roxs2.model.db.GameEvent;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import app.util3.RoxsUtils;

public class UploadGameEvent implements Serializable {
    private static final long serialVersionUID = 8205758154480598580L;
    public String email;
    public int game_id;
    public String game_name;
    public String game_version;
    public long game_length;
    public List<GameEvent> detailed_data;
    public List<String> assign_sn_list;


    public UploadGameEvent(long gameLength, List<GameEvent> detailedData) {
        game_length = gameLength;
        detailed_data = detailedData;
        email = RoxsUtils.getStoredKey();
        // Requires a non-empty list, since an empty one throws IndexOutOfBoundsException; only the
        // first event's game fields are read.
        GameEvent gameEvent = detailed_data.get(0);
        game_id = gameEvent.getGameId();
        game_name = gameEvent.getGameName();
        game_version = gameEvent.getGameVersion();
        // Keeps order and duplicates: two type-112 events both with sn A1 yield [A1, A1], while
        // one whose sn cannot be read is dropped by isNotEmpty.
        List<GameEvent> list = detailedData
                .stream()
                .filter(UploadGameEvent::isSnEvent)
                .collect(Collectors.toList());
        assign_sn_list = list
                .stream()
                .map(UploadGameEvent::extractSn)
                .filter(UploadGameEvent::isNotEmpty)
                .collect(Collectors.toList());
    }

    private static boolean isSnEvent(GameEvent event) {
        return event.event_type == 112;
    }


    /**
     * Returns "" when value is null or empty, is not valid JSON (outer catch) or lacks an sn key
     * (inner catch); value {"sn":"A1"} gives A1.
     */
    private static String extractSn(GameEvent event) {
        String value = event.value;
        String sn = "";
        if (value != null && value.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                try {
                    sn = jsonObject.getString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return sn;
    }

    private static boolean isNotEmpty(String sn) {
        return !TextUtils.isEmpty(sn);
    }

    @Override
    public String toString() {
        return "UploadGameEvent{" +
                "email=" + email +
                ", game_id=" + game_id +
                ", game_name=" + game_name +
                ", game_version=" + game_version +
                ", game_length=" + game_length +
                ", detailed_data=" + detailed_data +
                '}';
    }
}
