package cache;

import java.util.List;

/**
 * The built-in program list (of Game), built once by the first Programs page and shared by later
 * ones.
 */
public final class GameCache {

    @SuppressWarnings("rawtypes")
    public static List proGames;

    private GameCache() {
    }
}
