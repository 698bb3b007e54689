package antisteal;

import cn.zenrevik.unkeep.service.downloader.antistealing.InvalidSidType;

import encrypt.EncryptInfo;

/**
 * Outcome of an anti-stealing (play link) request.
 */
public interface AntiStealingListener {
    /** The server refused the account's session; needStopService asks to stop the download. */
    void onInvalidSid(InvalidSidType type, EncryptInfo encryptInfo, boolean needStopService);

    void onAntiStealingFinished(AntiStealingRequest request, boolean success, String errorCode,
                                EncryptInfo encInfo, long antiStealingTime);
}
