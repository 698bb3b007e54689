/*
 * Null-tolerant list helpers. find and indexOf return the first element the predicate accepts, and
 * a null predicate accepts the first element. They return null or -1 when the list is null, empty
 * or has no match. getOrNull returns null for an out-of-range index instead of throwing.
 */
package app.activity;

import java.util.List;

public class ListUtils {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public static <T> T find(List<T> list, Predicate<T> predicate) {
        if (list == null || list.size() == 0) {
            return null;
        }

        for (T t : list) {
            if (predicate == null || predicate.test(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * For example, on [a, b, c] with a predicate accepting only c, the index counts 0 and 1 for
     * the rejected items and returns 2.
     */
    public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        int index = 0;
        for (T t : list) {
            if (predicate == null || predicate.test(t)) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    public static <T> T getOrNull(List<T> list, int index) {
        if (list == null) {
            return null;
        } else if (index < 0 || index >= list.size()) {
            return null;
        }

        return list.get(index);
    }

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.size() <= 0;
    }
}
