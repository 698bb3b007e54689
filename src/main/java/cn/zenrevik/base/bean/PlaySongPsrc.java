package cn.zenrevik.base.bean;

/**
 * Where a song that is played was found in the app (its psrc path), as reported with the play.
 */
public class PlaySongPsrc {
}
