package app.json;

import com.google.gson.Gson;

/**
 * Object to JSON and back over one shared Gson, with the class first as the callers pass it.
 */
public final class JsonConverter {

    /** The shared Gson; kept here so that neither class reads the other's fields while it is being set up. */
    static final Gson SHARED = new Gson();
    public static final JsonConverter INSTANCE = new JsonConverter(SHARED);
    public static final JsonConverter instance = INSTANCE;

    private final Gson gson;

    JsonConverter(Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public String getJson(Object value) {
        return toJson(value);
    }

    public <T> T fromJson(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(Class<T> type, String json) {
        return fromJson(type, json);
    }
}
