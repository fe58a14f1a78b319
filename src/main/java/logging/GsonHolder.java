package logging;

import com.google.gson.Gson;

public final class GsonHolder {
    /**
     * A single Gson instance, created when GsonHolder is first loaded.
     */
    public static final Gson GSON = new Gson();
}
