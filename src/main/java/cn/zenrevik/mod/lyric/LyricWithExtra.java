package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;

/**
 * A lyric request that also names a related song and carries a flag for the caller.
 */
public class LyricWithExtra extends Lyric {
    private final boolean flag;
    private final Music relatedMusic;

    public LyricWithExtra(Music music, boolean flag, Music relatedMusic) {
        super(music);
        this.flag = flag;
        this.relatedMusic = relatedMusic;
    }
}
