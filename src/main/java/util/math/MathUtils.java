/*
 * Converts a double to an int by delegating to MathBase.toInt.
 */
package util.math;

public final class MathUtils extends MathBase {

    public static int toIntValue(double d) {
        return MathBase.toInt(d);
    }
}
