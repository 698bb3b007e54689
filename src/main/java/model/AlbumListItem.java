package model;

/**
 * One album of a category's album list (MusicApi.fetchAlbumList).
 */
public class AlbumListItem {
}
