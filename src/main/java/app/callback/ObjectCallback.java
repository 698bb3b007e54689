package app.callback;

import loginconfig.CallbackPayload;

/**
 * Adds a payload callback. Implementers must also handle onToggle from BoolCallback.
 */
public interface ObjectCallback extends BoolCallback{
    /**
     * 获取回调内容
     * @param payload 获取到的内容
     */
    void onObject(CallbackPayload payload);
}
