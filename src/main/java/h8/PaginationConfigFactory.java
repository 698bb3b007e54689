package h8;

/**
 * Makes the config of a paged playlist from stored values; null when it cannot.
 */
public interface PaginationConfigFactory {

    paginator.PlaylistConfig create(String sessionId, int nextPage, int pageSize, int triggerThreshold);
}
