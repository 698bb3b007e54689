package cn.zenrevik.open;

/**
 * The kinds of item in the user's favorites.
 */
public enum FavoriteType {
    Artist, Album, SongList
}
