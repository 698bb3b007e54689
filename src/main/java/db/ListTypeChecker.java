package db;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;

/**
 * What kind of stored list a list is.
 */
public final class ListTypeChecker {

    private ListTypeChecker() {
    }

    /** The lists of downloads, finished or not, whose songs have files of the download service. */
    public static boolean isDownloadList(ListType type) {
        return type == ListType.LIST_DOWNLOAD_FINISHED || type == ListType.LIST_DOWNLOAD_UNFINISHED;
    }

    /** The lists of songs on this device: local music and finished downloads. */
    public static boolean isLocalList(MusicList list) {
        if (list == null) {
            return false;
        }
        ListType type = list.getType();
        return type == ListType.LIST_LOCAL_ALL || type == ListType.LIST_LOCAL_ARTIST || type == ListType.LIST_LOCAL_DISK
                || type == ListType.LIST_LOCAL_PATH || type == ListType.LIST_DOWNLOAD_FINISHED;
    }
}
