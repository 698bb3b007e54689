package download;

import java.io.File;

import cn.zenrevik.service.DownloadProxy;
import logging.Logger;

/**
 * Receives the files that finished downloads produced, as a customized build hands them on.
 */
public final class DownloadResultHandler {

    private DownloadResultHandler() {
    }

    public static void onFileDownloaded(int taskId, File file, DownloadProxy.DownType type, int quality) {
        Logger.info("DownloadResult", "task " + taskId + " " + type + " quality " + quality + ": "
                + file.getPath() + " (" + file.length() + " bytes)");
    }
}
