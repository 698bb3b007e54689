package cn.zenrevik.open.base;

/**
 * The order an artist's songs and albums are fetched in; Hot puts the most played first.
 */
public enum SortArtistAlbumType {
    Hot
}
