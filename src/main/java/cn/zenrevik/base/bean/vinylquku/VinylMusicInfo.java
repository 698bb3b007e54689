package cn.zenrevik.base.bean.vinylquku;

import cn.zenrevik.base.bean.Music;

/**
 * A track of a vinyl album.
 */
public class VinylMusicInfo {
    private Music music;

    public Music getMusic() {
        return music;
    }
}
