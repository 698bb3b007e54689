/*
 * Returns the same 2000 ms timeout whatever callback is passed in.
 */
package app.userinfo;

public final class RequestTimeouts {
    public static int getTimeout(UserStateListener.ActionCallback cb) {
        return 2000;
    }
}
