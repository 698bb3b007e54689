package model;

/**
 * One song of a billboard's song list (MusicApi.fetchBillboardMusicList).
 */
public class BillboardMusicItem {
}
