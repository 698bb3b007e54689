package app.quarania;

import androidx.annotation.NonNull;

import cn.zenrevik.base.bean.Music;

import java.util.List;

import app.player.control.Player;

/**
 * 每日推荐播放调用接口
 */
public interface QuaraNiaPlayer extends Player {
    /**
     * 获取发现的每日推荐列表（类型0）
     */
    void requestType0(QuaraNiaCallback callback);


    /**
     * 获取发现的每日推荐列表（类型1）
     */
    void requestType1(QuaraNiaCallback callback);


    /**
     * 获取发现的每日推荐列表（类型2）
     */
    void requestType2(QuaraNiaCallback callback);

    /**
     * 设置监听器
     */
    void setListener(QuaraNiaListener listener);

    /**
     * 播放每日推荐列表并记录播放来源
     */
    void playQuaraNia(@NonNull QuaraNiaInfo quaraNiaInfo, List<Music> musicList, int pos);

    /**
     * 是否每日推荐列表播放
     */
    boolean isQuaraNiaPlaying();

    /**
     * 获取保存的最近一次默认的信息
     */
    QuaraNiaInfo getLastDefaultInfo();

    /**
     * 是否是每日推荐的歌曲
     */
    boolean isQuaraNiaMusic(Music music);
}
