/*
 * Button handler for the rebind prompt. It always dismisses the dialog, and only the positive
 * button (-1, DialogInterface.BUTTON_POSITIVE) starts a new bind with the failed task's uid and
 * session id.
 */
package app.sdklogin;

import android.content.DialogInterface;

class RebindClickListener
implements DialogInterface.OnClickListener {
    final RebindPromptTask promptTask;

    RebindClickListener(RebindPromptTask rebindPromptTask) {
        this.promptTask = rebindPromptTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (-1 == which) {
            SdkLoginControl sdkLoginControl = this.promptTask.bindTask.control;
            int uid = this.promptTask.bindTask.kwUid;
            String sid = this.promptTask.bindTask.kwSid;
            sdkLoginControl.bindAccount(uid, sid);
        }
    }
}
