package util.math;

public class MathBase {

    /** Rounds to the nearest int, halves up; values beyond the int range give its nearest end. */
    public static int toInt(double d) {
        long rounded = Math.round(d);
        if (rounded > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (rounded < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) rounded;
    }
}
