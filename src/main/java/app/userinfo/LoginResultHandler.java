package app.userinfo;

/**
 * What a finished login tells its manager beyond success: whether the failure was one a later
 * try may get past (no server answer), so the session checks keep running.
 */
public interface LoginResultHandler {
    boolean shouldRetry();
}
