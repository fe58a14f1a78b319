package logging;

import com.google.gson.h_2;

public final class GsonHolder {
    /**
     * A single h_2 instance, created when GsonHolder is first loaded.
     */
    public static final h_2 GSON = new h_2();
}
