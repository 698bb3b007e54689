/*
 * Turns the server's JSON into an UpgradeConfig, decides from stored counters whether the upgrade
 * dialog may pop, and ties downloads to installation. The pop decision keeps its state in the
 * appconfig preferences: the config id, a total count, today's count, the per-day quota and the
 * last pop time. A config marked download-first shows its dialog only once the APK is on disk,
 * fetching it silently on Wi-Fi if needed. A user-started download registers a shared observer for
 * its duration, installs on success and runs the pending retry task on failure.
 */
package cn.zenrevik.mod.upgrade;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import http.HttpRequest;
import model.ApkInfo;
import model.UpgradeConfig;
import model.UpgradeStatistics;
import observer.ApkDownloadObserver;
import prefs.PreferenceStore;
import app.activity.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ApkUpgradeChecker extends ApkUpgradeBase {
    /**
     * One observer object is shared by every download started through doDownload.
     */
    private static final ApkDownloadObserver downloadObserver;

    static {
        ApkDownloadObserver apkDownloadObserver = new ApkDownloadObserver();
        downloadObserver = apkDownloadObserver;
    }

    /**
     * Each time the dialog is shown, a request to the channel-info URL for the config id is sent
     * on a network job; the response is not read.
     */
    private void sendDialogPing(UpgradeConfig upgradeConfig) {
        if (upgradeConfig == null) {
            return;
        }
        final String url = UrlManagerUtils.getChannelInfoUrl(upgradeConfig.getId());
        KwThreadPool.runJob(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                new HttpRequest().request(url);
            }
        });
    }

    // Gives classes outside this one access to the config parser.
    static UpgradeConfig access$2000(ApkUpgradeChecker checker, String data) throws JSONException {
        return checker.parseUpgradeConfig(data);
    }

    /**
     * Shows the dialog at once when the APK is already at its final path; otherwise it downloads
     * without the dialog only on Wi-Fi and shows the dialog on success. Off Wi-Fi or after a
     * failure nothing is shown.
     */
    private void downloadThenShowDialog(final UpgradeConfig upgradeConfig) {
        if (upgradeConfig == null) {
            return;
        }
        ApkInfo apkInfo = upgradeConfig.getApkInfo();
        if (apkInfo == null) {
            return;
        }
        if (isApkDownloaded(apkInfo)) {
            showUpgradeDialog(upgradeConfig);
        } else if (NetworkUtils.isWifi()) {
            downloadApk(apkInfo, true, new UpgradeCallback() {
                @Override
                public void onSucceeded() {
                    ApkUpgradeChecker.this.showUpgradeDialog(upgradeConfig);
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    final void checkAndShowDialog(UpgradeConfig upgradeConfig) {
        // A null config resets every counter so the next config received is treated as new.
        if (upgradeConfig == null) {
            PreferenceStore.putLong("appconfig", "key_apk_upgrade_dialog_id", -1L, false);
            PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_pop_count", 0, false);
            PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_one_day_pop", 0, false);
            PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_one_day_pop_constant", 0, false);
            PreferenceStore.putLong("appconfig", "key_apk_upgrade_dialog_pop_time", 0L, false);
            return;
        }
        long dialogId = PreferenceStore.getLong("appconfig", "key_apk_upgrade_dialog_id", -1L);
        boolean popCheckPass = true;
        // A new id seeds the total and daily counts from the config and lets the dialog pop.
        if (dialogId != upgradeConfig.getId()) {
            PreferenceStore.putLong("appconfig", "key_apk_upgrade_dialog_id", upgradeConfig.getId(), false);
            PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_pop_count", upgradeConfig.getTipNumber(), false);
            PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_one_day_pop", upgradeConfig.getTipDayNumber(), false);
            PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_one_day_pop_constant", upgradeConfig.getTipDayNumber(), false);
        } else {
            // Same id: if the last pop time is not before today, today's count must be positive.
            // On a later day the total count and the per-day quota must both be positive, and the
            // quota is copied back into today's count; for example a quota of 2 restores today's
            // count to 2.
            if (!KwDate.isBeforeToday(PreferenceStore.getLong("appconfig", "key_apk_upgrade_dialog_pop_time", 0L))) {
                if (PreferenceStore.getInt("appconfig", "key_apk_upgrade_dialog_one_day_pop", -1) <= 0) {
                    popCheckPass = false;
                }
            } else {
                if (PreferenceStore.getInt("appconfig", "key_apk_upgrade_dialog_pop_count", -1) <= 0) {
                    popCheckPass = false;
                } else {
                    int constant = PreferenceStore.getInt("appconfig", "key_apk_upgrade_dialog_one_day_pop_constant", -1);
                    if (constant <= 0) {
                        popCheckPass = false;
                    } else {
                        PreferenceStore.putInt("appconfig", "key_apk_upgrade_dialog_one_day_pop", constant, false);
                    }
                }
            }
        }
        // Once allowed, the download-first flag picks between the silent download path and showing
        // the dialog directly.
        if (popCheckPass) {
            if (upgradeConfig.isDownloadFirst()) {
                downloadThenShowDialog(upgradeConfig);
            } else {
                showUpgradeDialog(upgradeConfig);
            }
        }
    }

    /**
     * Returns null when the JSON has no data object, and missing fields fall back to the empty
     * string or 0. Only the value 1 turns popUp or forceUpgrade on, so forceUpgrade 2 leaves it
     * false. Malformed JSON throws to the caller.
     */
    private UpgradeConfig parseUpgradeConfig(String data) throws JSONException {
        UpgradeConfig config = null;
        JSONObject jsonContent = new JSONObject(data);
        JSONObject dataObj = jsonContent.optJSONObject("data");
        if (dataObj != null) {
            config = new UpgradeConfig();
            config.setBackgroundPic(dataObj.optString("backgroundPic"));
            config.setExitPic(dataObj.optString("exitPic"));
            config.setInstallPic(dataObj.optString("installPic"));
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.setUrl(dataObj.optString("installUrl"));
            apkInfo.setSize(dataObj.optLong("installSize"));
            apkInfo.setMd5(dataObj.optString("fileMd5"));
            config.setApkInfo(apkInfo);
            config.setTipNumber(dataObj.optInt("tipNumber"));
            config.setTipDayNumber(dataObj.optInt("tipDayNumber"));
            boolean forceUpgrade = false;
            config.setPopUp(dataObj.optInt("popUp") == 1);
            if (dataObj.optInt("forceUpgrade") == 1) {
                forceUpgrade = true;
            }
            config.setForceUpgrade(forceUpgrade);
            config.setId(dataObj.optLong("id"));
        }
        return config;
    }

    @Override
    protected void onDialogShown(UpgradeConfig upgradeConfig) {
        sendDialogPing(upgradeConfig);
    }

    @Override
    protected void doDownload(final ApkInfo apkInfo) {
        ApkUpgradeBase.addObserver(downloadObserver);
        downloadApk(apkInfo, false, new UpgradeCallback() {
            @Override
            public void onFailed() {
                ApkUpgradeBase.removeObserver(ApkUpgradeChecker.downloadObserver);
                ApkInstallHolder instance = ApkInstallHolder.INSTANCE;
                if (instance.hasPendingTask()) {
                    instance.runPendingTask();
                } else {
                    ToastUtil.show("\u5b89\u88c5\u5305\u4e0b\u8f7d\u5931\u8d25");
                }
            }

            @Override
            public void onSucceeded() {
                ApkInstallHolder.INSTANCE.clearPendingTask();
                ApkUpgradeBase.removeObserver(ApkUpgradeChecker.downloadObserver);
                UpgradeStatistics.logStateEvent("DOWN_APK", null, "SUCCESS");
                ApkUpgradeChecker.this.installApk(apkInfo);
            }
        });
    }

    public void cleanUpUpgrade() {
        // Returns at once while a download is in progress.
        if (downloadingId != 0) {
            return;
        }
        String url = UrlManagerUtils.getAppInfoUrl();
        KwThreadPool.runBackground(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
