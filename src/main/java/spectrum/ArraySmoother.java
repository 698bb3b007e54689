/*
 * Smooths a circular series with a seven-point weighted average (weights 1, 2, 3, 5, 3, 2, 1,
 * which sum to 17), wrapping neighbours past either end; inputs shorter than seven are copied
 * unchanged.
 */
package spectrum;

public class ArraySmoother {

    /**
     * Wraps only one period: with length 10, index -3 gives 7 and index 12 gives 2.
     */
    private static int wrapIndex(int index, int length) {
        if (index < 0) {
            return index + length;
        } else {
            return index % length;


        }
    }

    public static void smooth(double[] input, double[] output, int length) {
        if (length < 7) {
            for (int i = 0; i <= length - 1; i++) {
                output[i] = input[i];
            }

        } else {
            for (int j = 0; j < length; j++) {

                output[wrapIndex(j, length)] = (input[wrapIndex(j - 3, length)] + (input[wrapIndex(j - 2, length)] * 2.0D) + (input[wrapIndex(j - 1, length)] * 3.0D) + (input[wrapIndex(j, length)] * 5.0D) + (input[wrapIndex(j + 1, length)] * 3.0D) + (input[wrapIndex(j + 2, length)] * 2.0D) + input[wrapIndex(j + 3, length)]) / 17.0D;
            }
        }
    }
}
