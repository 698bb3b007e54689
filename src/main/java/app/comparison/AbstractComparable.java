package app.comparison;

import java.util.Comparator;

/**
 * Base of the comparison helpers: holds ComparableUtil, which its subclasses reach by simple name.
 */
abstract class AbstractComparable {

    /**
     * Compares two values in their natural order; null sorts before any value.
     */
    static final class ComparableUtil {
        private ComparableUtil() {
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        static int compareValues(Comparable a, Comparable b) {
            if (a == b) {
                return 0;
            }
            if (a == null) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            return a.compareTo(b);
        }

        @SuppressWarnings("rawtypes")
        static Comparator naturalOrder() {
            return (Comparator<Comparable>) ComparableUtil::compareValues;
        }
    }
}
