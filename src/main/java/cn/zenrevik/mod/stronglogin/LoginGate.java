package cn.zenrevik.mod.stronglogin;

import loginconfig.CallbackPayload;

/**
 * What the strong login knows across its parts: whether a login is running, whether the prompt
 * was shown in this run, and the last prompt decision.
 */
final class LoginGate {

    private static final LoginGate INSTANCE = new LoginGate();
    private static volatile boolean doing;

    volatile CallbackPayload result;
    volatile boolean shown;

    private LoginGate() {
    }

    static LoginGate getInstance() {
        return INSTANCE;
    }

    static boolean isDoing() {
        return doing;
    }

    static void setDoing(boolean inProgress) {
        doing = inProgress;
    }
}
