package h8

/**
 * Where a paged playlist stands (its session, next page, page size and how many songs before the
 * end the next page is loaded): the playlist's own config.
 */
typealias PaginationConfig = paginator.PlaylistConfig
