package app.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdadex.roxs2.model.Result;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's shared Gson and its JSON readers: plain arrays, and server answers whose {@code data} is a list.
 */
public final class JsonParser {

    public static final Gson gson = JsonConverter.SHARED;
    public static final Gson GSON = gson;
    public static final Gson gsonNoNulls = gson;

    public static final JsonConverter INSTANCE = JsonConverter.INSTANCE;
    public static final JsonConverter instance = INSTANCE;
    public static final JsonConverter parser = INSTANCE;
    public static final JsonConverter defaultParser = INSTANCE;
    public static final JsonConverter uploadParser = INSTANCE;
    public static final JsonConverter DEFAULT = INSTANCE;
    public static final JsonConverter SERIALIZER = INSTANCE;

    private JsonParser() {
    }

    /** Reads a JSON array of {@code type} items. */
    public static <T> List<T> parseList(Class<T> type, String json) {
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        return gson.fromJson(json, listType);
    }

    /** Reads a server answer whose {@code data} holds a list of {@code type} items. */
    public static <T> Result<List<T>> parse(Class<T> type, String json) {
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        Type resultType = TypeToken.getParameterized(Result.class, listType).getType();
        return gson.fromJson(json, resultType);
    }

    public static <T> Result<List<T>> fromJson(Class<T> type, String json) {
        return parse(type, json);
    }

    public static <T> Result<List<T>> parseObject(Class<T> type, String json) {
        return parse(type, json);
    }
}
