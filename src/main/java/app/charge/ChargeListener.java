/*
 * Callbacks for a verify task: when it starts, when it is done, and with its charge task.
 */
package app.charge;

import cn.zenrevik.changtingkit.verify.TsChargeTask;
import cn.zenrevik.changtingkit.verify.VerifyTask;

public interface ChargeListener {
    void onVerifyDone(VerifyTask verifyTask);

    void onVerifyStart(VerifyTask verifyTask);

    void onVerifyTask(VerifyTask verifyTask, TsChargeTask chargeTask);
}
