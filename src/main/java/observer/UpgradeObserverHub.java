package observer;

import java.util.concurrent.CopyOnWriteArrayList;

import model.ApkInfo;

/**
 * Hands each upgrade download event to every added observer, in the order they were added.
 */
public class UpgradeObserverHub {

    private final CopyOnWriteArrayList<UpgradeObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(UpgradeObserver observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    public void removeObserver(UpgradeObserver observer) {
        observers.remove(observer);
    }

    public void notifyDownloadStart(ApkInfo apkInfo) {
        for (UpgradeObserver observer : observers) {
            observer.onDownloadStart(apkInfo);
        }
    }

    public void notifyProgress(int percent) {
        for (UpgradeObserver observer : observers) {
            observer.onProgress(percent);
        }
    }

    public void notifyDownloadFailed(ApkInfo apkInfo) {
        for (UpgradeObserver observer : observers) {
            observer.onDownloadFailed(apkInfo);
        }
    }

    public void notifyDownloadAborted() {
        for (UpgradeObserver observer : observers) {
            observer.onDownloadAborted();
        }
    }

    public void notifyDownloadSucceeded(ApkInfo apkInfo) {
        for (UpgradeObserver observer : observers) {
            observer.onDownloadSucceeded(apkInfo);
        }
    }
}
