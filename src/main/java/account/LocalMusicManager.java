package account;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import lists.MusicListStore;

/**
 * The songs on this device: the local list ("local.all") and the downloaded list, and their files.
 */
public final class LocalMusicManager {
    private static final String LOCAL = ListType.LIST_LOCAL_ALL.getListName();
    private static final String DOWNLOADED = ListType.LIST_DOWNLOAD_FINISHED.getListName();
    private static final LocalMusicManager INSTANCE = new LocalMusicManager();

    private LocalMusicManager() {
    }

    public static LocalMusicManager getInstance() {
        return INSTANCE;
    }

    /** Songs found on the device join the local list (those already there stay where they are). */
    public void onMusicsAdded(List<Music> musics) {
        if (musics != null && !musics.isEmpty()) {
            MusicListStore.getInstance().appendMusics(LOCAL, musics);
        }
    }

    /** Takes the songs out of the local and downloaded lists and deletes their files. */
    public boolean deleteMusics(List<Music> musics) {
        return deleteMusics(musics, true);
    }

    /** Takes the songs out of the local and downloaded lists; their files too when deleteFiles. */
    public boolean deleteMusics(List<Music> musics, boolean deleteFiles) {
        if (musics == null) {
            return false;
        }
        List<Music> copy = new ArrayList<>(musics);
        MusicListStore store = MusicListStore.getInstance();
        boolean removed = store.removeMusics(LOCAL, copy);
        removed |= store.removeMusics(DOWNLOADED, copy);
        if (deleteFiles) {
            for (Music music : copy) {
                if (music != null && !TextUtils.isEmpty(music.filePath)) {
                    new File(music.filePath).delete();
                }
            }
        }
        return removed;
    }

    /** The local song stored at the path; null when there is none. */
    public Music findByPath(String path) {
        MusicList local = MusicListStore.getInstance().getList(LOCAL);
        if (local == null || TextUtils.isEmpty(path)) {
            return null;
        }
        for (Music music : local.getMusics()) {
            if (path.equals(music.filePath)) {
                return music;
            }
        }
        return null;
    }
}
