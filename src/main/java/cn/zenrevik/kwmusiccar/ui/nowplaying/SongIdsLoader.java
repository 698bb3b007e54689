package cn.zenrevik.kwmusiccar.ui.nowplaying;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import api.MusicApi;
import app.activity.PlayController;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.StringUtils;
import lists.MusicListStore;
import task.Cancelable;

/**
 * Loads the songs named by a comma-separated list of rids (as an outside app hands them to the
 * play page) and puts them, in that order, into the play list: played at once with autoPlay,
 * otherwise placed in the temporary list. Songs that cannot be loaded are left out.
 */
public class SongIdsLoader {

    public interface Callback {
        void onLoading();

        void onSuccess();

        void onFail(String msg);
    }

    private final Callback callback;
    private final List<Cancelable> requests = new ArrayList<>();
    private boolean released;

    public SongIdsLoader(Callback callback) {
        this.callback = callback;
    }

    public void load(String ids, boolean autoPlay) {
        final List<Long> rids = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                long rid = StringUtils.parseLong(id);
                if (rid > 0) {
                    rids.add(rid);
                }
            }
        }
        if (rids.isEmpty()) {
            callback.onFail("没有可播放的歌曲");
            return;
        }
        callback.onLoading();
        final Music[] loaded = new Music[rids.size()];
        final int[] pending = {rids.size()};
        for (int i = 0; i < rids.size(); i++) {
            final int slot = i;
            requests.add(MusicApi.fetchMusicById(rids.get(i), (RequestResult<Music> result) -> {
                if (released) {
                    return;
                }
                if (result.isOk()) {
                    loaded[slot] = result.getData();
                }
                if (--pending[0] == 0) {
                    finish(loaded, autoPlay);
                }
            }));
        }
    }

    private void finish(Music[] loaded, boolean autoPlay) {
        List<Music> musics = new ArrayList<>();
        for (Music music : loaded) {
            if (music != null) {
                musics.add(music);
            }
        }
        if (musics.isEmpty()) {
            callback.onFail("歌曲加载失败");
            return;
        }
        if (autoPlay) {
            PlayController.getInstance().replacePlaylistAndPlay(musics, 0);
        } else {
            MusicListStore.getInstance().insertMusics(ListType.LIST_TEMPORARY.getListName(), musics, 0);
        }
        callback.onSuccess();
    }

    /** Cancels what is still loading; no callback follows. */
    public void release() {
        released = true;
        for (Cancelable request : requests) {
            if (request != null) {
                request.cancel();
            }
        }
        requests.clear();
    }
}
