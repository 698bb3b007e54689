package paginator;

import h8.PaginationConfigFactory;

/**
 * What a paged playlist keeps to be restored after a restart: it rebuilds the playlist's config
 * from the values PlaylistPaginationUtils stored.
 */
public interface StoredConfig extends PaginationConfigFactory {
}
