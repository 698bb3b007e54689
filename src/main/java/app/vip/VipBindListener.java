package app.vip;

import app.model2.BindResult;

/**
 * Hears a VIP bind: its start, and its success with the result or its failure.
 */
public interface VipBindListener {
    void onBindStart();

    void onBindSuccess(BindResult result);

    void onBindFailed();
}
