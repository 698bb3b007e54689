/*
 * Tests whether an item at a given list position matches a condition.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

public interface ItemMatcher<T> {
    boolean matches(T item, int position);
}
