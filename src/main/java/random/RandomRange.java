package random;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A random value in a "min~max" range, as the game screens draw delays and timeouts.
 */
public final class RandomRange {

    private RandomRange() {
    }

    /** A uniform value from min to max; the bounds may come in either order. */
    public static double between(double min, double max) {
        if (min == max) return min;
        double low = Math.min(min, max);
        double high = Math.max(min, max);
        return low + ThreadLocalRandom.current().nextDouble() * (high - low);
    }
}
