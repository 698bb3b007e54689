package subscribe;

/**
 * Asking whether a book is subscribed.
 */
public interface SubscribeApi {

    /** Status 2 subscribed, 1 not subscribed, -1 no user signed in. */
    int STATUS_SUBSCRIBED = 2;
    int STATUS_NOT_SUBSCRIBED = 1;
    int STATUS_NOT_LOGGED_IN = -1;

    interface StatusCallback {
        void onResult(int status);
    }
}
