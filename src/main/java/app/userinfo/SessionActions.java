/*
 * Hooks that the caller tags for a session action's start, success and failure.
 */
package app.userinfo;

public interface SessionActions {
    void setTag(String tag);
    void onStart();
    void onSuccess();
    void onFailure();
}
