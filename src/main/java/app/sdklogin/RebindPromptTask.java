/*
 * EventBus task posted by BindTask after an unexpected bind status. It shows a two-button confirm
 * dialog whose clicks go to a RebindClickListener bound to the failed task.
 */
package app.sdklogin;

import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import event.EventBus;

class RebindPromptTask
extends EventBus.Task {
    final BindTask bindTask;

    RebindPromptTask(BindTask bindTask) {
        this.bindTask = bindTask;
    }

    @Override
    public void call() {
        MainActivity mainActivity = MainActivity.getActiveInstance();
        DialogUtils.showConfirmDialogWithNegative(mainActivity, "Melodia提示", "绑定失败，请重新绑定Drivenet账号。", "重新绑定", "我不需要", new RebindClickListener(this));
    }
}
