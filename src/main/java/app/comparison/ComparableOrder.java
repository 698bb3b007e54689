/*
 * Exposes static comparison helpers that delegate each call to ComparableUtil, adding no logic of
 * its own.
 */
package app.comparison;

import java.util.Comparator;

/**
 * 比较顺序
 *
 * @see ComparableAdapter
 */
public final class ComparableOrder extends ComparableAdapter {

    /**
     * {@link ComparableUtil#compareValues(java.lang.Comparable, java.lang.Comparable)}
     */
    public static int compareValues(Comparable a, Comparable b) {
        // Returns ComparableUtil's result unchanged.
        return ComparableUtil.compareValues(a, b);
    }

    /**
     * 具有自然顺序的比较器
     */
    public static Comparator naturalOrder() {
        // The raw Comparator type gives callers no generic type checking.
        return ComparableUtil.naturalOrder();
    }
}
