package h8;

/**
 * Where a paged playlist stands: its session, the next page to load, the page size, and how many
 * songs before the end the next page is loaded.
 */
public interface PaginationConfig {

    String getSessionId();

    int getNextPage();

    int getPageSize();

    int getTriggerThreshold();
}
