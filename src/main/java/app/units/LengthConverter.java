/*
 * Each method turns its doubles into BigDecimal through valueOf, which uses the double's shortest
 * decimal text, so 0.1 becomes exactly 0.1. The exact decimal work happens in add, subtract,
 * multiply, divide, round and roundToStep. Every other method only forwards its arguments
 * unchanged to multiply, divide, add or subtract.
 */
package app.units;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic without binary floating-point error: sums, differences, products and
 * quotients rounded half-up to a given number of decimals. The one-letter names are the spellings
 * the wheel adapters call.
 */
public final class LengthConverter {

    private LengthConverter() {
    }

    public static double add(double first, double second) {
        // No rounding is applied, so the exact decimal sum comes back: 0.1 and 0.2 give 0.3, not
        // the binary 0.30000000000000004.
        return BigDecimal.valueOf(first).add(BigDecimal.valueOf(second)).doubleValue();
    }

    public static double subtract(double first, double second) {
        return BigDecimal.valueOf(first).subtract(BigDecimal.valueOf(second)).doubleValue();
    }

    public static double multiply(double first, double second, int decimals) {
        // Rounding is applied to the exact product: 1.005 times 1 with 2 decimals is 1.005, which
        // rounds half-up to 1.01.
        return BigDecimal.valueOf(first).multiply(BigDecimal.valueOf(second))
                .setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static double divide(double first, double second, int decimals) {
        // A second value of zero makes BigDecimal.divide throw ArithmeticException. Otherwise 1
        // divided by 3 with 2 decimals gives 0.33.
        return BigDecimal.valueOf(first).divide(BigDecimal.valueOf(second), decimals, RoundingMode.HALF_UP)
                .doubleValue();
    }

    public static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** The nearest multiple of {@code step}, halves rounded up: 3.3 with step 0.5 gives 3.5. */
    public static double roundToStep(double value, double step) {
        // The quotient is rounded to a whole count of steps before multiplying back: 3.24 with
        // step 0.5 is 6.48 steps, then 6, then 3.0. HALF_UP rounds halves away from zero, so -3.25
        // gives -3.5. A step of zero throws ArithmeticException.
        BigDecimal steps = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(step), 0, RoundingMode.HALF_UP);
        return steps.multiply(BigDecimal.valueOf(step)).doubleValue();
    }

    public static double scale(double value, double factor, int decimals) {
        return multiply(value, factor, decimals);
    }

    public static double scaleByProgress(double value, double factor, int decimals) {
        return multiply(value, factor, decimals);
    }

    public static double convert(double value, double factor, int decimals) {
        return multiply(value, factor, decimals);
    }

    public static double roundTo(double value, double factor, int decimals) {
        return multiply(value, factor, decimals);
    }

    /**
     * Only divides and never multiplies by 100: 1 of 4 with 2 decimals gives 0.25.
     */
    public static double toPercent(double value, double total, int decimals) {
        return divide(value, total, decimals);
    }

    public static double f(double first, double second) {
        return add(first, second);
    }

    public static double H(double first, double second) {
        return subtract(first, second);
    }

    public static double x(double first, double second, int decimals) {
        return multiply(first, second, decimals);
    }

    public static double j(double first, double second, int decimals) {
        return divide(first, second, decimals);
    }
}
