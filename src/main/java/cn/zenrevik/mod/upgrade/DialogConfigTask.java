/*
 * Event-bus task that carries a config to the owning request's checker; when run, it passes the
 * config to checkAndShowDialog, which also resets state for null.
 */
package cn.zenrevik.mod.upgrade;

import event.EventBus;
import model.UpgradeConfig;

class DialogConfigTask extends EventBus.Task {
    final UpgradeConfigRequest owner;
    final UpgradeConfig config;

    DialogConfigTask(UpgradeConfigRequest owner, UpgradeConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void call() {
        this.owner.checker.checkAndShowDialog(this.config);
    }
}
