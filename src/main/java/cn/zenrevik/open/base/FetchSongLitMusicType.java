package cn.zenrevik.open.base;

/**
 * Whether a song list's songs are fetched with the songs that cannot be played here left out
 * (Filter) or all of them (NotFilter).
 */
public enum FetchSongLitMusicType {
    Filter,
    NotFilter
}
