/*
 * Runtime exception that carries a numeric code and an optional Result, so callers can test the
 * code against 105, 104 or 401 and read the Result's data member back as a typed object.
 */
package com.obdadex.roxs2.utils.net;

import app.json.JsonParser;

import com.obdadex.roxs2.model.Result;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseException extends RuntimeException {
    private static final long serialVersionUID = -7378264248993476407L;
    private final int code;
    private final Result result;

    public ResponseException(String message, int code, Result result) {
        super(message);
        this.code = code;
        this.result = result;
    }

    /**
     * Converts the Result to JSON with the shared Gson instance, takes its "data" member and
     * parses that member's text into type. Returns null when result is null, or when the JSON has
     * no "data" key, in which case the JSONException is printed.
     */
    public <T> T getDataObj(final Class<T> type) {
        if (result == null) return null;
        final Gson gson = JsonParser.gson;
        final String json = gson.toJson(result);
        try {
            final JSONObject obj = new JSONObject(json);
            return (T) gson.fromJson(obj.get("data").toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isCode105() {
        return code == 105;
    }

    public boolean isCode104() {
        return code == 104;
    }

    public boolean isCode401() {
        return code == 401;
    }

    public Result getResult() {
        return result;
    }
}
