package holder;

import cn.zenrevik.base.bean.Music;

/**
 * Shared state of the song rows: the folder that song covers are cached in, and whether a row
 * shows the member mark.
 */
public final class BaseMusicViewHolder {
    private static volatile String cachePath;

    private BaseMusicViewHolder() {
    }

    public static void setCachePath(String path) {
        cachePath = path;
    }

    /** A song without a charge type is free in every quality. */
    public static boolean isFreeMusic(Music music) {
        return music != null && music.getPayFlag() == 0;
    }
}
