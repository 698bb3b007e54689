package app.data.request;

/**
 * The result receivers of the remote music API's search and list requests.
 */
public final class RequestCallbacks {
    private RequestCallbacks() {
    }

    /** Receives the answer of a search. */
    public interface SearchCallback {
    }

    /** Receives a page of a list. */
    public interface ListCallback {
    }
}
