/*
 * Builds a new list on each call from the recently played list, keeping its order. A song is kept
 * only if it has a positive rid and a finished cache file. Under TYPE_FREE_WITH_USER, a user who
 * is not VIP also loses songs that cannot play at FLUENT quality.
 */
package account;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.unkeep.base.bean.PlayCacheType;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import lists.MusicListStore;
import userinfo.UserInfoHelper;

/**
 * The songs that can play from the play cache: the recently played songs that have a whole cached
 * file, and (TYPE_FREE_WITH_USER) that the current user may play for free.
 */
public final class PlayCache {
    private static final PlayCache INSTANCE = new PlayCache();

    private PlayCache() {
    }

    public static PlayCache getInstance() {
        return INSTANCE;
    }

    public List<Music> getMusics(PlayCacheType type) {
        List<Music> result = new ArrayList<>();
        MusicList recent = MusicListStore.getInstance().getList(ListType.LIST_RECENTLY_PLAY.getListName());
        // With no recently played list yet, the result is an empty list, not null.
        if (recent == null) {
            return result;
        }
        // Read once before the loop, so every song is judged against the same VIP status.
        boolean vip = UserInfoHelper.isVip();
        for (Music music : recent.getMusics()) {
            if (music.musicRid <= 0 || DownloadCache.findFinishedCache(music.musicRid, 0) == null) {
                continue;
            }
            // Other types keep every cached song, and a VIP keeps them all under this type too.
            if (type == PlayCacheType.TYPE_FREE_WITH_USER && !vip && !music.canPlay(MusicQuality.FLUENT)) {
                continue;
            }
            result.add(music);
        }
        return result;
    }

    /**
     * Gives the same result as getMusics for the same type.
     */
    public List<Music> getMusicList(PlayCacheType type) {
        return getMusics(type);
    }
}
