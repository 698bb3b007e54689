/*
 * Receives an outcome: success flag, message, error type and LoginResultHandler.
 */
package app.userinfo;

public interface ResultCallback {
    void onResult(boolean success, String message, String errType, LoginResultHandler handler);
}
