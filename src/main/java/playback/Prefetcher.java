package playback;

import cn.zenrevik.bean.PlayContent;

/**
 * Preloads the next content to play, and clears what was preloaded.
 */
public interface Prefetcher {

    /**
     * 下一个播放的
     *
     * @param info 要播放的下一个数据
     */
    void prefetch(PlayContent info);

    /**
     * 清除预加载的数据
     */
    void clearPrefetch();

}
