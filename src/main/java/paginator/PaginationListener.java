package paginator;

/**
 * Follows the page loads of a playlist paginator session.
 */
public interface PaginationListener {
    void onPageLoadStart(String sessionId, int page);

    void onPageLoadFinished(String sessionId, int page, boolean success, int loadedCount, int total, boolean isLastPage);
}
