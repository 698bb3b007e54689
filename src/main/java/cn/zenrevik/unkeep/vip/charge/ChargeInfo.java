package cn.zenrevik.unkeep.vip.charge;

import java.util.List;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;

/**
 * What a charge query asks about: the action, the quality to play at and the songs.
 */
public class ChargeInfo {
    private final String action;
    private final MusicQuality playQuality;
    private final List<Music> musicList;

    public ChargeInfo(String action, MusicQuality playQuality, List<Music> musicList) {
        this.action = action;
        this.playQuality = playQuality;
        this.musicList = musicList;
    }

    public String getAction() {
        return action;
    }

    public MusicQuality getPlayQuality() {
        return playQuality;
    }

    public List<Music> getMusicList() {
        return musicList;
    }
}
