package cn.zenrevik.mod.upgrade;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.ok.OkHttpSession;
import cn.zenrevik.base.util.UrlManagerUtils;
import event.EventBus;
import logging.Logger;
import model.UpgradeConfig;

/**
 * Fetches the upgrade configuration of the app and, when the server offers one, hands it to the
 * checker on the event thread to decide about the upgrade dialog. Run it on a worker thread.
 */
class UpgradeConfigRequest implements Runnable {
    final ApkUpgradeChecker checker;

    UpgradeConfigRequest(ApkUpgradeChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        HttpResult result = new OkHttpSession().get(UrlManagerUtils.getAppInfoUrl());
        if (!result.isSuccess() || result.data == null) {
            Logger.info("UpgradeConfigRequest", "no upgrade config: " + result);
            return;
        }
        try {
            UpgradeConfig config = ApkUpgradeChecker.access$2000(checker, result.getContent());
            EventBus.getInstance().post(new DialogConfigTask(this, config));
        } catch (Exception e) {
            Logger.info("UpgradeConfigRequest", "bad upgrade config: " + e.getMessage());
        }
    }
}
