package cn.zenrevik.base.bean.vinylquku;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a vinyl album: its tracks and its recommendation text.
 */
public class VinylAlbumDetailInfo {
    private List<VinylMusicInfo> musicList = new ArrayList<>();
    private RecommendInfo recommendInfo;

    public List<VinylMusicInfo> getMusicList() {
        return musicList;
    }

    public RecommendInfo getRecommendInfo() {
        return recommendInfo;
    }

    public static class RecommendInfo {
        private String recommend;

        public String getRecommend() {
            return recommend;
        }
    }
}
