package app.util;

/**
 * 所有涉及到坐标位置的转化都应该走这个方法进行4舍5入
 */
public final class DimenConverter {

    /**
     * 统一的float用到的UI坐标的四舍五入
     *
     * @param v float类型的坐标值
     * @return 四舍五入之后的坐标值
     */
    public static final int roundFloat(float v) {
        // Rounding is delegated so every float coordinate goes through the same rule.
        return NumberConverter.converter.roundFloat(v);
    }

    /**
     * 统一的Int类型的UI坐标点的四舍五入
     *
     * @param v int类型
     * @return 四舍五入之后的坐标值
     */
    public static final int roundInt(int v) {
        // Int values also pass through the shared converter, so int and float coordinates follow
        // one rule.
        return NumberConverter.converter.roundInt(v);
    }
}
