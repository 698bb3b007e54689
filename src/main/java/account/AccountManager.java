package account;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import lists.MusicListStore;

/**
 * What the user's account holds for a song: its copy on the user's cloud drive (a song of the
 * stored lists with play type 1 and the same name and artist) and whether it may be played at all.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** The song cannot be played for copyright reasons. */
    public boolean isNoCopyright(Music music) {
        return music != null && music.isUnavailable();
    }

    /** The sign of the song's cloud-drive copy; empty when it has none. */
    public String requestCloudSource(Music music) {
        Music cloud = findCloudCopy(music);
        return cloud == null ? "" : cloud.getSign();
    }

    /** The file of the song's cloud-drive copy; empty when it has none. */
    public String getCloudSourcePath(Music music) {
        Music cloud = findCloudCopy(music);
        return cloud == null ? "" : cloud.filePath;
    }

    private Music findCloudCopy(Music music) {
        if (music == null || TextUtils.isEmpty(music.name)) {
            return null;
        }
        for (MusicList list : MusicListStore.getInstance().getAllMusicLists()) {
            for (Music m : list.getMusics()) {
                if (m.getMusicPlayType() == 1 && music.name.equals(m.name)
                        && TextUtils.equals(music.artist, m.artist)) {
                    return m;
                }
            }
        }
        return null;
    }
}
