package app.userinfo;

import app.player.AdListener;
import event.EventBus;
import event.EventKeys;

/**
 * Tells the user observers (AdListener, on EventKeys.USER_INFO) of login results, online or
 * offline changes and logouts.
 * <ul>
 * <li>onLoginResult(success, message, code): a login finished;</li>
 * <li>onAdError(online, reason, code): the login status changed or the user is gone;</li>
 * <li>onAdStatus(true, type): the user was logged out.</li>
 * </ul>
 */
public final class LoginNotifier {

    /** The code of a user the server does not know. */
    static final int USER_NOT_EXIST = 111;

    private LoginNotifier() {
    }

    public static void notifyResult(final boolean success, final int code, final String message) {
        EventBus.getInstance().post(EventKeys.USER_INFO, new EventBus.EventCallback<AdListener>() {
            @Override
            public void call() {
                ob.onLoginResult(success, message, String.valueOf(code));
            }
        });
    }

    public static void notifyStatus(final boolean online, final String reason) {
        EventBus.getInstance().post(EventKeys.USER_INFO, new EventBus.EventCallback<AdListener>() {
            @Override
            public void call() {
                ob.onAdError(online, reason, online ? 1 : 2);
            }
        });
    }

    public static void notifyUserNotExist() {
        EventBus.getInstance().post(EventKeys.USER_INFO, new EventBus.EventCallback<AdListener>() {
            @Override
            public void call() {
                ob.onAdError(false, "user not exist", USER_NOT_EXIST);
            }
        });
    }

    public static void notifyLogout(final int type) {
        EventBus.getInstance().post(EventKeys.USER_INFO, new EventBus.EventCallback<AdListener>() {
            @Override
            public void call() {
                ob.onAdStatus(true, String.valueOf(type));
            }
        });
    }
}
