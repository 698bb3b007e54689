package cn.zenrevik.kwmusiccar.ui.dialog;

/**
 * The messages the login screen shows the user.
 */
public interface LoginTipView {

    void showToast(String msg);

    void showResetPswTip();
}
