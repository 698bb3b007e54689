package cn.zenrevik.kwmusiccar.ui.dialog;

/**
 * The login screen as LoginPresenter drives it: the account page (name, password, remember,
 * agreement) and the phone page (number, SMS code, agreement).
 */
public interface LoginView extends LoginTipView {

    void showLoading(String message);

    void hideLoadingDialog();

    String getLoginName();

    String getLoginPsw();

    boolean isRememberPswChecked();

    /** The agreement box of the account page. */
    boolean isReLoginChecked();

    /** The agreement box of the phone page. */
    boolean isAcceptChecked();

    String getPhoneNumber();

    String getMsgCode();

    /** A code was sent: the code button starts its wait. */
    void clearCode();
}
