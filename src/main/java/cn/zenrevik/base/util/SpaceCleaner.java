package cn.zenrevik.base.util;

import java.io.File;

/**
 * Frees the room that broken downloads hold: the partial files (".dat") left in the cache folder
 * by downloads that stopped, with what is kept beside them. A file written to within the last
 * minute belongs to a running download and stays.
 */
public final class SpaceCleaner {

    private static final long IDLE_MS = 60_000L;

    private SpaceCleaner() {
    }

    public static void clean() {
        File[] files = new File(PathUtil.getDir(7)).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            String path = file.getPath();
            if (FileUtils.isTempFile(path) && now - file.lastModified() > IDLE_MS) {
                FileUtils.deleteFile(path);
                FileUtils.deleteFile(path + ".size");
                FileUtils.deleteFile(path + ".info");
            }
        }
    }
}
