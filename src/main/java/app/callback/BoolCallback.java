/*
 * Single-method callback passing one boolean, named isOpen, to onToggle.
 */
package app.callback;

public interface BoolCallback {
    void onToggle(boolean isOpen);
}
