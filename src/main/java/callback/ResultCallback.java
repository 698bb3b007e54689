package callback;

import app.model2.RequestResult;

/**
 * Receives the result of a request to the app's server, on the thread the request names (the main
 * thread for ServerCall).
 */
public interface ResultCallback<T> {
    void onResult(RequestResult<T> result);

    /** A request that did not run (no user logged in, for instance); by default it goes to onResult. */
    default void onFail(RequestResult<T> result) {
        onResult(result);
    }
}
