/*
 * Checks login-form input from a LoginView, then starts a password login, an SMS code send or a
 * phone-code login. Each flow hides the keyboard and stops at the first failed check with a toast.
 * Both login flows set MobileLoginDialog.loginType (1 for password, 2 for phone) before calling
 * UserInfoHelper. A phone login sends the token saved from the last successful code send, so a
 * code should be requested first; otherwise the initial empty token is passed. The remembered name
 * is kept in PreferenceStore under "appconfig"/"key_login_name".
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.zenrevik.base.util.KeyboardUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;

import prefs.PreferenceStore;

import logging.Logger;

import smsapi.SmsCodeApi;

import smsresult.SendCodeResult;

import userinfo.UserInfoHelper;

public class LoginPresenter {


    private LoginView loginView;
    private Context context;
    private final String loginType = "login";
    /**
     * Replaced on each successful send-code result and empty until then. It is read by
     * onPhoneLoginClicked.
     */
    private String verifyToken = "";

    public LoginPresenter(LoginView loginView, Context context) {
        this.loginView = loginView;
        this.context = context;
    }

    /**
     * Always hides the loading dialog first. A null result, or a failure with an empty message,
     * gives a generic retry toast. A failure that carries a message shows that message.
     */
    private void handleSendCodeResult(SendCodeResult pResult){
        loginView.hideLoadingDialog();
        if (pResult != null) {
            Logger.info("sendPhoneCode", "send phone code:" + pResult.toString());
            if (pResult.isSuccess()) {
                loginView.showToast("我们已经发送了验证码短信到你的手机");
                // Stores the new token and clears the code field so that a code from an earlier
                // send is not submitted with the new token.
                verifyToken = pResult.getToken();
                loginView.clearCode();
            } else {
                if (StringUtils.isEmpty(pResult.getMessage())) {
                    loginView.showToast("请求失败，请稍后再试");
                } else {
                    loginView.showToast(pResult.getMessage());
                }
            }
        } else {
            Logger.info("sendPhoneCode", "send phone code:pResult is null");
            loginView.showToast("请求失败，请稍后再试");
        }
    }

    /**
     * 处理账号密码登录的业务逻辑
     */
    public void onLoginClicked() {
        KeyboardUtils.hide(MainActivity.getActiveInstance());
        String name = loginView.getLoginName();
        String psw = loginView.getLoginPsw();

        // Checks run in a fixed order: name, then password, then the agreement checkbox. Only the
        // first failure is reported.
        if (TextUtils.isEmpty(name)) {
            loginView.showToast("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            loginView.showToast("密码不能为空");
            return;
        }

        if (!loginView.isReLoginChecked()) {
            loginView.showToast("请先同意酷我用户服务协议和用户隐私政策");
            return;
        }

        loginView.showLoading("正在登录...");
        MobileLoginDialog.loginType = 1;
        UserInfoHelper.login(name, psw);

        // Only the name is saved, and only after login has started with "remember" checked.
        // Unchecking the box does not remove a name that was saved earlier.
        if (loginView.isRememberPswChecked()) {
            PreferenceStore.setString("appconfig", "key_login_name", name, false);
        }
    }

    /**
     * Shows the reset-password tip on the view. It does nothing when loginView is null.
     */
    public void dismissLoading(){
        if (loginView != null) {
            loginView.showResetPswTip();
        }
    }

    /**
     * 处理发送短信验证码的业务逻辑
     */
    public void onSendCodeClicked() {
        KeyboardUtils.hide(MainActivity.getActiveInstance());
        String phone = loginView.getPhoneNumber();
        if (TextUtils.isEmpty(phone)){
            loginView.showToast("请输入正确的手机号");
            return;
        }
        // A phone number that is present but fails StringUtils.isMobileNumber is rejected before
        // the network check.
        if (!StringUtils.isMobileNumber(phone)) {
            loginView.showToast("请输入符合规范的中国大陆手机号码");
            return;
        }
        if (!NetworkUtils.isConnected()) {
            loginView.showToast("网络异常");
            return;
        }

        loginView.showLoading("发送验证码中...");
        // The callback hides the loading dialog that was shown just above, on success and on
        // failure alike.
        SmsCodeApi.sendCode(phone, (result) -> {
            handleSendCodeResult(result);
        });
    }

    public String getSavedLoginName() {
        return PreferenceStore.getString("appconfig", "key_login_name", null);
    }

    /**
     * 处理手机号登录的业务逻辑
     */
    public void onPhoneLoginClicked() {
        KeyboardUtils.hide(MainActivity.getActiveInstance());
        String phone = loginView.getPhoneNumber();
        String code = loginView.getMsgCode();

        if (TextUtils.isEmpty(phone)){
            loginView.showToast("请输入正确的手机号");
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            loginView.showToast("请输入符合规范的中国大陆手机号码");
            return;
        }
        if (!NetworkUtils.isConnected()) {
            loginView.showToast("网络异常");
            return;
        }
        // Codes shorter than 5 characters are rejected. For example, "1234" fails, while "12345"
        // moves on to the agreement check.
        if (TextUtils.isEmpty(code) || code.length() < 5) {
            loginView.showToast("请输入正确的验证码");
            return;
        }

        if (!loginView.isAcceptChecked()) {
            loginView.showToast("请先同意酷我使用协议和隐私政策");
            return;
        }

        loginView.showLoading("正在登录...");
        MobileLoginDialog.loginType = 2;
        UserInfoHelper.loginByMobile(phone, verifyToken, code);
    }

    public void openWebPage(Context context, String title, String url) {
        // Uses the given context when it is an Activity. Otherwise it falls back to MainActivity's
        // active instance.
        if (context instanceof Activity) {
            DialogUtils.showWebPageDialog((Activity)context, title, url);
        } else {
            DialogUtils.showWebPageDialog(MainActivity.getActiveInstance(), title, url);
        }

    }
}
