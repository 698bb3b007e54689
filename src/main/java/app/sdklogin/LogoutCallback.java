package app.sdklogin;

import app.userinfo.RequestTimeouts;
import app.userinfo.UserStateListener;

/**
 * Waits for the logout that precedes an SDK login, then lets the control log in.
 */
class LogoutCallback implements UserStateListener.ActionCallback {
    final SdkLoginControl control;
    final String kwSid;
    final boolean autoPlay;

    LogoutCallback(SdkLoginControl control, String kwSid, boolean autoPlay) {
        this.control = control;
        this.kwSid = kwSid;
        this.autoPlay = autoPlay;
    }

    /** The logout's timeout in ms. */
    @Override
    public int getTimeout() {
        return RequestTimeouts.getTimeout(this);
    }

    @Override
    public void onStateChanged(boolean success, boolean timedOut) {
        SdkLoginControl.onLogoutResult(control, kwSid, autoPlay, success, timedOut);
    }
}
