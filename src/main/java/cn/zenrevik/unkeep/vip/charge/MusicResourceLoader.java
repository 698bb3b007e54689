package cn.zenrevik.unkeep.vip.charge;

import api.MusicApi;
import cn.zenrevik.base.bean.Music;

/**
 * Loads the qualities a song is served in (its net resources) from the music server into the song.
 */
public final class MusicResourceLoader {

    public interface Callback {
        void onFailed();

        void onSuccess();
    }

    private MusicResourceLoader() {
    }

    public static void load(Music music, Callback callback) {
        MusicApi.fetchMusicById(music.musicRid, result -> {
            Music loaded = result == null || !result.isSuccess() ? null : result.getData();
            if (loaded == null || loaded.getResources() == null || loaded.getResources().isEmpty()) {
                callback.onFailed();
                return;
            }
            music.setResources(loaded.getResources());
            callback.onSuccess();
        });
    }
}
