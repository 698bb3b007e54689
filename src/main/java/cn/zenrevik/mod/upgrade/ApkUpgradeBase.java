/*
 * Runs the shared part of the in-app upgrade: a dialog built from three remote pictures, a
 * download of the APK to a temp path with progress pushed to observers, a check that the file on
 * disk matches the running app's package name and first certificate, and the launch of
 * installation. Static state is shared by every instance: one download listener, the observer hub,
 * the URL hash of the running download (0 when idle) and the APK waiting to be installed.
 * Subclasses supply doDownload, which startDownload and the pending retry task call, and may
 * override onDialogShown. The dialog is built in showUpgradeDialog but shown later by
 * DialogShowListener.
 */
package cn.zenrevik.mod.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.application.App;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DelayedAction;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.KwBaseDialog;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.upgrade.util.FileUtil;
import cn.zenrevik.mod.upgrade.widget.AppVersionCheckState;
import app.activity.ActivityLifecycleHub;
import net.jalvovia.DownloadTask;
import func.VoidResult;
import download.DownloadCallbacks;
import network.DownloadListener2;
import http.HttpRequest;
import imageloader.ImageLoader;
import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;
import logging.Logger;
import model.ApkInfo;
import model.UpgradeConfig;
import model.UpgradeStatistics;
import network.HttpCall;
import network.HttpResponse;
import observer.UpgradeObserver;
import observer.UpgradeObserverHub;
import app.activity.ToastUtil;

import java.io.File;
import java.io.IOException;

public abstract class ApkUpgradeBase {
    /**
     * One listener object serves every download; begin() overwrites its target and callback, so
     * starting a second download replaces the first one's callback.
     */
    private static final ApkDownloadListener downloadCallback;
    private static final UpgradeObserverHub upgradeObservers;
    /**
     * URL hash of the download in progress; downloadApk sets it and the succeeded and finished
     * callbacks reset it to 0. The install button refuses to start a download while it is
     * non-zero.
     */
    public static int downloadingId;
    public static final String apkDirectory = PathUtil.getDir(35);
    /**
     * APK remembered for a later install: downloadApk stores it when a download starts, installApk
     * stores it when called while the app is in the background, and installPendingApk reads it
     * back.
     */
    private static ApkInfo pendingApkInfo;
    /**
     * Per-instance dialog; dismissDialog and the install button set it to null, and the image
     * callbacks check for null before touching it.
     */
    private Dialog upgradeDialog;
    /**
     * Countdown created in showUpgradeDialog; each image that loads with a positive size counts it
     * down once.
     */
    private DelayedAction progressTimer;

    public interface UpgradeCallback {
        void onFailed();

        void onSucceeded();
    }

    /**
     * Runs when the countdown completes; if the dialog was dropped in the meantime it shows
     * nothing and sends no statistics or onDialogShown call.
     */
    private class DialogShowListener implements DelayedAction.DelayedActionListener {
        private UpgradeConfig upgradeConfig;

        public DialogShowListener(UpgradeConfig upgradeConfig) {
            this.upgradeConfig = upgradeConfig;
        }

        @Override
        public void onShow() {
            if (ApkUpgradeBase.this.upgradeDialog != null) {
                ApkUpgradeBase.this.upgradeDialog.show();
                UpgradeStatistics.logEvent("PAGE_IN", null);
                ApkUpgradeBase.this.onDialogShown(this.upgradeConfig);
            }
        }
    }

    static {
        UpgradeObserverHub upgradeObserverHub = new UpgradeObserverHub();
        upgradeObservers = upgradeObserverHub;
        ApkDownloadListener apkDownloadListener = new ApkDownloadListener();
        downloadCallback = apkDownloadListener;
        downloadingId = 0;
    }

    protected static void addObserver(UpgradeObserver upgradeObserver) {
        upgradeObservers.addObserver(upgradeObserver);
    }

    /**
     * The file name is keyed on the URL's hashCode, so the same URL maps to the same file and
     * isApkDownloaded can find it again; for example a URL hashing to -123 gives kwplayer_-123.apk
     * in apkDirectory.
     */
    public static String getApkPath(ApkInfo apkInfo) {
        return apkDirectory + File.separator + "kwplayer_" + apkInfo.getUrl().hashCode() + ".apk";
    }

    /**
     * Downloads are written to this temp name; the final name from getApkPath is the one checked
     * by isApkDownloaded and installApk.
     */
    public static String getTempApkPath(ApkInfo apkInfo) {
        return apkDirectory + File.separator + "kwplayer_temp_" + apkInfo.getUrl().hashCode() + ".apk";
    }

    /**
     * Returns true only when the archive parses, its package name equals the running app's, and
     * the first certificate read by ApkInstaller equals the app's first certificate as character
     * strings. Any null along the way or an empty signature array gives false, and certificates
     * after index 0 on either side are not compared.
     */
    private boolean isApkSignatureMatch(String apkFilePath) {
        Signature[] localSignatures;
        Signature[] apkSignatures;
        Signature fileSignature;
        Context context = App.getInstance();
        PackageManager pm = context.getPackageManager();
        // The archive info is used only for its package name; the certificates come from
        // ApkInstaller's reflection instead.
        PackageInfo apkPackInfo = pm.getPackageArchiveInfo(apkFilePath, 1);
        PackageInfo localPackInfo = null;
        Signature[] fileSignatures = ApkInstaller.getApkSignatures(apkFilePath);
        try {
            // A failure to read the app's own package info is logged and falls through to the null
            // check below, which returns false.
            localPackInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localPackInfo == null) {
            localSignatures = null;
        } else {
            localSignatures = localPackInfo.signatures;
        }
        if (localPackInfo == null || apkPackInfo == null || fileSignatures == null || localSignatures == null) {
            return false;
        }
        if (localSignatures.length > 0 && (apkSignatures = fileSignatures) != null && apkSignatures.length > 0 && (fileSignature = apkSignatures[0]) != null && localSignatures[0] != null) {
            String localSti = localSignatures[0].toCharsString();
            String fileSti = fileSignature.toCharsString();
            if (!localPackInfo.packageName.equals(apkPackInfo.packageName) || !localSti.equals(fileSti)) {
                return false;
            }
            return true;
        }
        return false;
    }

    protected static void removeObserver(UpgradeObserver upgradeObserver) {
        if (upgradeObserver != null) {
            upgradeObservers.removeObserver(upgradeObserver);
        }
    }

    /**
     * A null config or missing ApkInfo shows a toast and stops, and with no network only a toast
     * is shown. If the final APK file already exists the download is skipped and installApk runs
     * at once; otherwise a pending task is registered, a start event is logged and doDownload is
     * called.
     */
    @CallSuper
    protected void startDownload(final UpgradeConfig upgradeConfig) {
        if (upgradeConfig == null) {
            ToastUtil.show("\u5b89\u88c5\u5305\u4e0b\u8f7d\u5931\u8d25");
            return;
        }
        ApkInfo apkInfo = upgradeConfig.getApkInfo();
        if (apkInfo == null) {
            ToastUtil.show("\u5b89\u88c5\u5305\u4e0b\u8f7d\u5931\u8d25");
            return;
        }
        if (!NetworkUtils.isAvailable()) {
            ToastUtil.show("\u6ca1\u6709\u8054\u7f51\uff0c\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\u54e6");
        } else if (!isApkDownloaded(apkInfo)) {
            // The pending task is the retry path: the subclass's failure callback runs it when one
            // is held and calls doDownload again with the info the task receives, and its success
            // callback clears it.
            ApkInstallHolder.INSTANCE.setPendingTask(new ApkInstallHolder.ApkDownloadTask(apkInfo) {
                @Override
                public void onReady(@NonNull ApkInfo readyInfo) {
                    ApkUpgradeBase.this.doDownload(readyInfo);
                }
            });
            ToastUtil.show("\u5f00\u59cb\u4e0b\u8f7d\u6700\u65b0\u5b89\u88c5\u5305");
            UpgradeStatistics.logStateEvent("DOWN_APK", null, "START");
            doDownload(apkInfo);
        } else {
            installApk(apkInfo);
        }
    }

    protected abstract void doDownload(ApkInfo apkInfo);

    /**
     * Any exception from dismiss is swallowed so the reference is still cleared; subclasses
     * overriding this must call super.
     */
    @CallSuper
    public void dismissDialog() {
        Dialog dialog = this.upgradeDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            this.upgradeDialog = null;
        }
    }

    /**
     * Sends a background request to the device-info URL only when that URL is non-empty and the
     * network is available; the response is not used here.
     */
    public void clearCachedApk() {
        final String url = UrlManagerUtils.getDeviceInfoUrl();
        if (!TextUtils.isEmpty(url) && NetworkUtils.isAvailable()) {
            KwThreadPool.runBackground(new Runnable() {
                @Override
                public void run() {
                    new HttpRequest().request(url);
                }
            });
        }
    }

    void installApk(ApkInfo apkInfo) {
        // Installation waits until the app is in the foreground again.
        if (!ActivityLifecycleHub.getInstance().isForeground()) {
            // Keeping the info lets installPendingApk repeat this call later with the same APK.
            pendingApkInfo = apkInfo;
            return;
        }
        String filePath = getApkPath(apkInfo);
        // No active activity, no file at the final path, or a signature mismatch all lead to the
        // same toast and no install.
        if (MainActivity.getActiveInstance() == null || !isApkDownloaded(apkInfo) || !isApkSignatureMatch(filePath)) {
            ToastUtil.show("\u5b89\u88c5\u6587\u4ef6\u683c\u5f0f\u635f\u574f\uff0c\u65e0\u6cd5\u5b89\u88c5");
        } else {
            ApkInstaller.startInstall(filePath);
        }
    }

    /**
     * Repeats the install for pendingApkInfo, which is either the APK deferred by installApk or
     * the last APK whose download began.
     */
    void installPendingApk() {
        installApk(pendingApkInfo);
    }

    /**
     * Only the existence of the final-path file is checked, not its size or content; null info
     * counts as not downloaded.
     */
    boolean isApkDownloaded(ApkInfo apkInfo) {
        if (apkInfo == null) {
            return false;
        }
        String apkPath = getApkPath(apkInfo);
        File apkFile = new File(apkPath);
        return apkFile.exists();
    }

    /**
     * Hook called right after the dialog is shown and the page-in event is logged; empty here.
     */
    protected void onDialogShown(UpgradeConfig info) {
    }

    /**
     * Null info does nothing. Otherwise the APK directory is created if needed, the shared
     * listener is armed with the callback, observers hear of the start, and the file is downloaded
     * to the temp path.
     */
    void downloadApk(ApkInfo apkInfo, boolean isDialog, UpgradeCallback listener) {
        if (apkInfo == null) {
            return;
        }
        File apkFolder = new File(apkDirectory);
        if (!apkFolder.exists()) {
            apkFolder.mkdirs();
        }
        // Set before the request begins so the install button already sees a download in progress
        // before the first progress callback.
        downloadingId = apkInfo.getUrl().hashCode();
        HttpRequest mgr = new HttpRequest();
        pendingApkInfo = apkInfo;
        ApkDownloadListener apkDownloadListener = downloadCallback;
        apkDownloadListener.begin(apkInfo, !isDialog, listener);
        upgradeObservers.notifyDownloadStart(apkInfo);
        mgr.download(apkInfo.getUrl(), getTempApkPath(apkInfo), apkDownloadListener);
    }

    /**
     * Builds the dialog from dlg_apk_upgrade without showing it; nothing happens when the config
     * is null or no activity is active.
     */
    protected void showUpgradeDialog(final UpgradeConfig upgradeConfig) {
        if (upgradeConfig == null || MainActivity.getActiveInstance() == null) {
            return;
        }
        // The dialog is shown once the three pictures have loaded.
        this.progressTimer = new DelayedAction(3, new DialogShowListener(upgradeConfig));
        this.upgradeDialog = new KwBaseDialog(MainActivity.getActiveInstance(), R.style.KwDialog);
        View upgradeView = LayoutInflater.from(MainActivity.getActiveInstance()).inflate(R.layout.dlg_apk_upgrade, null);
        this.upgradeDialog.setContentView(upgradeView);
        this.upgradeDialog.setCancelable(false);
        // Tapping outside is enabled only when the upgrade is not forced.
        this.upgradeDialog.setCanceledOnTouchOutside(!upgradeConfig.isForceUpgrade());
        final ImageView centerPage = (ImageView) upgradeView.findViewById(R.id.center_pic);
        final ImageView leftButton = (ImageView) upgradeView.findViewById(R.id.left_pic);
        final ImageView rightButton = (ImageView) upgradeView.findViewById(R.id.right_pic);
        Activity dialogContext = MainActivity.getActiveInstance();
        if (dialogContext == null) {
            Logger.d("AsyncCheckImpl", "showUpgradeDialog activity is null!");
            return;
        }
        final KwRequestOptions centerOptions = ImageLoader.newOptions();
        int width = dialogContext.getResources().getDimensionPixelSize(R.dimen.y576);
        int height = dialogContext.getResources().getDimensionPixelSize(R.dimen.y448);
        // A zero or negative dimension is replaced by 1 by 1 so resize always receives a positive
        // size.
        if (width <= 0 || height <= 0) {
            width = 1;
            height = 1;
        }
        centerOptions.resize(width, height);
        final KwRequestOptions buttonOptions = ImageLoader.newOptions();
        int buttonWidth = dialogContext.getResources().getDimensionPixelSize(R.dimen.x192);
        int buttonHeight = dialogContext.getResources().getDimensionPixelSize(R.dimen.x64);
        if (buttonWidth <= 0 || buttonHeight <= 0) {
            buttonWidth = 1;
            buttonHeight = 1;
        }
        buttonOptions.resize(buttonWidth, buttonHeight);
        // The two button images are requested only after the background picture arrives with a
        // positive size, so the countdown completes only when the background and both buttons each
        // load a non-empty bitmap.
        ImageLoader.withActivity(dialogContext).asBitmap().load(upgradeConfig.getBackgroundPic()).apply(centerOptions).into(new ImageLoadListener<Bitmap>() {
            // Sets the bitmap and sizes both the dialog window and the image view to the y576 by
            // y448 dimensions; errors such as a missing activity are only logged.
            private void adjustCenterPic(Bitmap bmp, int vw, float vh) {
                if (ApkUpgradeBase.this.upgradeDialog == null) {
                    return;
                }
                try {
                    centerPage.setImageBitmap(bmp);
                    int dialogWidth = MainActivity.getActiveInstance().getResources().getDimensionPixelSize(R.dimen.y576);
                    int dialogHeight = MainActivity.getActiveInstance().getResources().getDimensionPixelSize(R.dimen.y448);
                    Window window = ApkUpgradeBase.this.upgradeDialog.getWindow();
                    if (window != null) {
                        window.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = dialogWidth;
                        lp.height = dialogHeight;
                        window.setAttributes(lp);
                    }
                    ViewGroup.LayoutParams pageParams = centerPage.getLayoutParams();
                    pageParams.width = dialogWidth;
                    pageParams.height = dialogHeight;
                    centerPage.setLayoutParams(pageParams);
                } catch (Exception e) {
                    Logger.d("AsyncCheckImpl", "adjustCenterPicDialog error: " + e.getLocalizedMessage());
                }
            }

            // Falls back to the application context when no activity is active; with neither
            // available it dismisses and drops the dialog and cancels the countdown, so that
            // dialog is not shown.
            private void adjustButtonPic(String imgUrl, final ImageView imgView) {
                if (ApkUpgradeBase.this.upgradeDialog == null) {
                    return;
                }
                Context context = MainActivity.getActiveInstance();
                if (context == null) {
                    Context appContext = null;
                    try {
                        appContext = KwApp.getInstance().getApplicationContext();
                    } catch (Exception e) {
                    }
                    context = appContext;
                }
                if (context == null) {
                    try {
                        if (ApkUpgradeBase.this.upgradeDialog != null && ApkUpgradeBase.this.upgradeDialog.isShowing()) {
                            ApkUpgradeBase.this.upgradeDialog.dismiss();
                        }
                        ApkUpgradeBase.this.upgradeDialog = null;
                        ApkUpgradeBase.this.progressTimer.cancel();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                ImageLoader.withContext(context).asBitmap().load(imgUrl).apply(buttonOptions).into(new ImageLoadListener<Bitmap>() {
                    @Override
                    public void onImageLoaded(@NonNull Bitmap resource, @Nullable ImageDataSource imageDataSource) {
                        int vh2 = resource.getHeight();
                        int vw2 = resource.getWidth();
                        // An empty bitmap does not count down, which leaves the dialog unshown.
                        if (vh2 > 0 && vw2 > 0) {
                            ApkUpgradeBase.this.progressTimer.countDown();
                            try {
                                imgView.setImageBitmap(resource);
                                ViewGroup.LayoutParams lp = imgView.getLayoutParams();
                                // The view is sized to the x192 by x64 dimensions, the same ones
                                // used to resize the request.
                                lp.width = MainActivity.getActiveInstance().getResources().getDimensionPixelSize(R.dimen.x192);
                                lp.height = MainActivity.getActiveInstance().getResources().getDimensionPixelSize(R.dimen.x64);
                                imgView.setLayoutParams(lp);
                            } catch (Exception e) {
                                Logger.d("AsyncCheckImpl", "downAdjustButtonPic error: " + e.getLocalizedMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onImageLoaded(@NonNull Bitmap resource, @Nullable ImageDataSource imageDataSource) {
                int vh = resource.getHeight();
                int vw = resource.getWidth();
                // Counting down before adjustCenterPic means the background still counts even if
                // sizing it throws.
                if (vh > 0 && vw > 0) {
                    ApkUpgradeBase.this.progressTimer.countDown();
                    adjustCenterPic(resource, vh, vw);
                    adjustButtonPic(upgradeConfig.getExitPic(), leftButton);
                    adjustButtonPic(upgradeConfig.getInstallPic(), rightButton);
                }
            }
        });
        // Cancel logs a click; for a forced upgrade it exits the app instead of dismissing the
        // dialog.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeStatistics.logEvent("OPERATION_STATISTICS", "CLICK_UPGRADE_CANCLE");
                if (upgradeConfig.isForceUpgrade()) {
                    KwApp.getInstance().exitApp();
                } else if (ApkUpgradeBase.this.upgradeDialog != null) {
                    ApkUpgradeBase.this.upgradeDialog.dismiss();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-zero downloadingId means a download is already running, so a further tap
                // only shows a toast.
                if (ApkUpgradeBase.downloadingId != 0) {
                    ToastUtil.show("\u6700\u65b0\u5b89\u88c5\u5305\u6b63\u5728\u4e0b\u8f7d\u4e2d");
                    return;
                }
                UpgradeStatistics.logEvent("OPERATION_STATISTICS", "CLICK_UPGRADE_DOWN");
                // The dialog is dismissed and released right after the cache check is requested,
                // without waiting for its result.
                FileUtil.INSTANCE.checkLocalCacheUseful(cachedApkPath -> {
                    onLocalCacheChecked(upgradeConfig, cachedApkPath);
                    return kotlin.Unit.INSTANCE;
                }, upgradeConfig);
                if (ApkUpgradeBase.this.upgradeDialog != null) {
                    ApkUpgradeBase.this.upgradeDialog.dismiss();
                }
                ApkUpgradeBase.this.upgradeDialog = null;
            }

            // An empty path means no usable cached APK, so a normal download starts; a cached file
            // whose signature matches is installed directly, without installApk's foreground
            // check; any other file gets the same toast installApk shows on rejection.
            private VoidResult onLocalCacheChecked(final UpgradeConfig upgradeConfig, final String cachedApkPath) {
                if (TextUtils.isEmpty(cachedApkPath)) {
                    ApkUpgradeBase.this.startDownload(upgradeConfig);
                    return null;
                } else if (ApkUpgradeBase.this.isApkSignatureMatch(cachedApkPath)) {
                    ApkInstaller.startInstall(cachedApkPath);
                    return null;
                } else {
                    ToastUtil.show("\u5b89\u88c5\u6587\u4ef6\u683c\u5f0f\u635f\u574f\uff0c\u65e0\u6cd5\u5b89\u88c5");
                    return null;
                }
            }
        });
    }

    /**
     * Bridges the HTTP download to the upgrade observers: begin() sets the target info and
     * callback, progress is reported as whole percentages, and the succeeded and finished
     * callbacks reset the shared state before notifying.
     */
    private static class ApkDownloadListener implements DownloadListener2 {
        /**
         * Static, so the last reported percentage is kept across downloads until begin or a
         * completion callback sets it back to 0.
         */
        private static int downloadProgress = 0;
        private ApkInfo downloadingInfo;
        private int downloadingApkId;
        private UpgradeCallback callback;

        ApkDownloadListener() {
        }

        void begin(ApkInfo info, boolean viewUpdate, UpgradeCallback listener) {
            this.downloadingInfo = info;
            this.downloadingApkId = info.getUrl().hashCode();
            this.callback = listener;
            downloadProgress = 0;
        }

        @Override
        public void onProgress(DownloadTask task, int totalLen, int downLen, byte[] buffer, int count) {
            if (totalLen > 0) {
                // The product is taken as a long so large files do not overflow an int; for
                // example 52,428,800 of 104,857,600 bytes gives 5,242,880,000 / 104,857,600 = 50.
                // Observers and the state are updated only when the whole percentage changes.
                int curPercent = (int) ((downLen * 100L) / totalLen);
                if (downloadProgress != curPercent) {
                    AppVersionCheckState.State.DOWNLOADING.setValue(curPercent);
                    downloadProgress = curPercent;
                    ApkUpgradeBase.upgradeObservers.notifyProgress(curPercent);
                }
            }
        }

        @Override
        public boolean isPaused() {
            return DownloadCallbacks.isPaused(this);
        }

        @Override
        public void onDownloadFinished(DownloadTask task, HttpResult result) {
            downloadProgress = 0;
            AppVersionCheckState.State.DOWNLOADING.setValue(0);
            ApkUpgradeBase.downloadingId = 0;
            ApkUpgradeBase.upgradeObservers.notifyDownloadFailed(this.downloadingInfo);
            if (this.callback != null) {
                this.callback.onFailed();
            }
        }

        @Override
        public void onDownloadAborted(DownloadTask task, int reason, HttpResult result) {
            downloadProgress = 0;
            AppVersionCheckState.State.DOWNLOADING.setValue(0);
            ApkUpgradeBase.upgradeObservers.notifyDownloadAborted();
        }

        @Override
        public void onDownloadStarted(DownloadTask task) {
            DownloadCallbacks.onDownloadStarted(this, task);
        }

        @Override
        public void onDownloadResumed(DownloadTask task, long totalLen, long downLen) {
            DownloadCallbacks.onDownloadResumed(this, task, totalLen, downLen);
        }

        @Override
        public void onRequestFailed(HttpCall call, IOException ex) {
            DownloadCallbacks.onRequestFailed(this, call, ex);
        }

        @Override
        public void onResponseReceived(HttpCall call, HttpResponse httpResponse) {
            DownloadCallbacks.onResponseReceived(this, call, httpResponse);
        }

        @Override
        public void onDownloadEnded(DownloadTask task, HttpResult result) {
            DownloadCallbacks.onDownloadEnded(this, task, result);
        }

        @Override
        public void onDownloadSucceeded(DownloadTask task, HttpResult result) {
            downloadProgress = 0;
            AppVersionCheckState.State.DOWNLOADING.setValue(0);
            ApkUpgradeBase.downloadingId = 0;
            ApkUpgradeBase.upgradeObservers.notifyDownloadSucceeded(this.downloadingInfo);
            if (this.callback != null) {
                this.callback.onSucceeded();
            }
        }
    }
}
