package cn.zenrevik.base.util;

/** Arithmetic that gives 0 rather than failing on a zero divisor or a malformed number. */
public final class MathUtils {

    private MathUtils() {
    }

    public static int divide(int dividend, int divisor) {
        return divisor == 0 ? 0 : dividend / divisor;
    }

    public static float divide(float dividend, float divisor) {
        return divisor == 0f ? 0f : dividend / divisor;
    }

    public static int divInt(int dividend, int divisor) {
        return divide(dividend, divisor);
    }

    /** The exact quotient of two whole numbers, e.g. 1020 / 320 = 3.1875. */
    public static float divFloat(int dividend, int divisor) {
        return divide((float) dividend, (float) divisor);
    }

    /** The remainder in 0 until divisor, also for a negative dividend; 0 for a divisor below 1. */
    public static int mod(int dividend, int divisor) {
        return divisor <= 0 ? 0 : Math.floorMod(dividend, divisor);
    }

    /** Keeps an amount of data used (VolumeCalculator) from going below 0. */
    public static float normalize(float value) {
        return Math.max(0f, value);
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A bitrate such as "320" or "128.0" (the text before "k") in whole kbps. */
    public static int parseKbps(String text) {
        try {
            return (int) Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
