/*
 * Single-method callback delivering a boolean result together with an integer type.
 */
package app.callback;

public interface BoolIntCallback {
    void onResult(boolean ret, int type);
}
