package smsapi;

import api.AccountApi;
import smsresult.SendCodeResult;

/**
 * Sends the SMS login code to a phone number. The callback runs on the main thread with the
 * service's answer; a failed call gives an unsent result carrying the failure message.
 */
public final class SmsCodeApi {

    public interface Callback {
        void onResult(SendCodeResult result);
    }

    private SmsCodeApi() {
    }

    public static void sendCode(String phone, Callback callback) {
        AccountApi.sendSmsCode(phone, result -> {
            SendCodeResult sent = result.isOk() ? result.getData() : null;
            callback.onResult(sent != null ? sent : new SendCodeResult(false, null, result.getMessage()));
        });
    }
}
