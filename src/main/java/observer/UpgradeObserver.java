package observer;

import model.ApkInfo;

/**
 * Follows one APK download of the upgrade flow.
 */
public interface UpgradeObserver {
    void onDownloadStart(ApkInfo apkInfo);

    void onProgress(int percent);

    void onDownloadFailed(ApkInfo apkInfo);

    void onDownloadAborted();

    void onDownloadSucceeded(ApkInfo apkInfo);
}
