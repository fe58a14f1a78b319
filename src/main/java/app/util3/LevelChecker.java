package app.util3;

/**
 * Levels besides the "Normal_N" ones that AppHelper.isNormalLevel accepts: a plain distance such as "20" or "_20",
 * which AppHelper.parseNormalLevel reads as a number once "Normal" and "_" are removed.
 */
public final class LevelChecker {
    private LevelChecker() {
    }

    public static boolean isKnownLevel(String level) {
        return level.replace("_", "").matches("\\d+");
    }
}
