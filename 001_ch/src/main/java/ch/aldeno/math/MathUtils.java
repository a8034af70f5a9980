package ch.aldeno.math;

import ch.aldeno.util.Tool;

/**
 * Numeric checks.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * True when both values are real numbers, neither NaN nor infinite.
     */
    public static boolean isValid(double min, double max) {
        return Tool.isValid(min) && Tool.isValid(max);
    }
}
