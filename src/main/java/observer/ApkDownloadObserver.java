package observer;

import logging.Logger;
import model.ApkInfo;
import model.UpgradeStatistics;

/**
 * Watches the checker's APK download: logs its course and reports the outcomes that the
 * checker's own callback does not report (failure and abort).
 */
public class ApkDownloadObserver implements UpgradeObserver {

    private static final String TAG = "ApkDownloadObserver";

    @Override
    public void onDownloadStart(ApkInfo apkInfo) {
        Logger.info(TAG, "download start");
    }

    @Override
    public void onProgress(int percent) {
        Logger.debug(TAG, "download progress " + percent);
    }

    @Override
    public void onDownloadFailed(ApkInfo apkInfo) {
        Logger.warn(TAG, "download failed");
        UpgradeStatistics.logStateEvent("DOWN_APK", null, "FAIL");
    }

    @Override
    public void onDownloadAborted() {
        Logger.warn(TAG, "download aborted");
        UpgradeStatistics.logStateEvent("DOWN_APK", null, "ABORT");
    }

    @Override
    public void onDownloadSucceeded(ApkInfo apkInfo) {
        Logger.info(TAG, "download succeeded");
    }
}
