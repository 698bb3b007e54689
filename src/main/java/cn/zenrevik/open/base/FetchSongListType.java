package cn.zenrevik.open.base;

/**
 * The kind of song lists a song list request asks for.
 */
public enum FetchSongListType {
}
