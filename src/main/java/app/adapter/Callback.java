/*
 * Declares a one-method callback, onAction, that takes no arguments and returns nothing.
 */
package app.adapter;

public interface Callback {
    void onAction();
}
