/*
 * Drives a car-side login from a JSON payload handed in through setLoginJson. loginFromJson parses
 * token, gateway, gift and session fields into this singleton, then logs in by token, logs out
 * first, or prompts for login. Two listeners registered in the constructor continue the flow. An
 * empty-list event reruns loginFromJson when a saved sid exists, and a login result either offers
 * the membership gift to a bound account or starts binding an unbound one. giveMembership and
 * BindTask run on network threads and read the token, base URL, params and uid held here.
 */
package app.sdklogin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;

import java.util.List;

import logging.Logger;
import event.EventBus;
import event.EventKeys;
import app.player.AdListener;
import app.player.MusicListListener;
import http.HttpRequest;
import app.player.event.EmptyUserListener;
import config.ConfigManager;
import app.activity.ToastUtil;
import prefs.PreferenceStore;
import userinfo.UserInfoHelper;

import org.json.JSONObject;

/**
 * Handles the login and account binding requested through the vehicle SDK.
 */
public class SdkLoginControl {


    /**
     * Created on the first getInstance call.
     */
    private static SdkLoginControl instance;
    /**
     * Token and gateway URL are filled by loginFromJson and read directly by BindTask from the
     * same package.
     */
    String pateoToken;
    String baseUrl;
    private String pateoParams;
    /**
     * Stays null until a payload is parsed. The login listener does nothing while either this or
     * isBinding is null.
     */
    private Boolean giveMembers = null;
    public int giveTime;
    /**
     * True when the payload carried a session token. BindTask also sets it after a successful
     * bind.
     */
    public Boolean isBinding = null;
    /**
     * The uid expected to be bound. It is compared with the logged-in uid before a gift is offered
     * or a login kept.
     */
    public int kuwoUid = 0;
    /**
     * Written on a BindTask thread and read by the login listener.
     */
    volatile boolean isBindingInProgress = false;
    private String loginJson;
    private boolean isVisitor;

    /**
     * Becomes true when loginFromJson finds no payload or a visitor, or on onAdError. Until then,
     * setLoginJson only stores the payload.
     */
    private boolean loginReady = false;

    private SdkLoginControl() {
        // Registering here means both listeners are active from the first getInstance call.
        EventBus.getInstance().register(EventKeys.userLoginKey, userObserver);
        EventBus.getInstance().register(EventKeys.musicListKey, userListener);
    }


    private MusicListListener userListener = new MusicListListener() {
        @Override
        public void onListName(String listId) {
        }

        @Override
        public void onListCreated(String listId) {

        }

        @Override
        public void onListDeleted(String listId) {

        }

        @Override
        public void onListDiff(String listId, List<Music> all, List<Music> struct) {

        }

        @Override
        public void onListLoaded() {

        }

        @Override
        public void onListRenamed(String listId, String name) {

        }

        @Override
        public void onListEmpty() {
            // Log in again automatically when a session id was saved earlier
            String sid = PreferenceStore.getString("", "login_sid", "");
            Logger.info("SdkLoginControl", " m:IListObserver_initComplete hasSid:" + !TextUtils.isEmpty(sid));
            // loginFromJson still returns early when no payload has been set.
            if (!TextUtils.isEmpty(sid)) {
                Logger.info("SdkLoginControl", "autoLogin 自动登录");
                getInstance().loginFromJson();
            }

        }

        @Override
        public void onListSynced() {

        }

    };


    private AdListener userObserver = new EmptyUserListener() {
        @Override
        public void onLoginResult(boolean success, String msg, String errType) {
            Logger.info("SdkLoginControl-onLogin", "SdkLoginControl:" + StringUtils.format(" IUserInfoMgrObserver_OnLogin success:%s msg:%s errType:%s", success, msg, errType));
            boolean isLogin = UserInfoHelper.isLoggedIn();
            Logger.debug("SdkLoginControl", "isLogin:" + isLogin);
            // A failed login with nobody logged in shows a toast unless the mobile login dialog is
            // up. A failure while a user remains logged in does nothing.
            if (!success && !isLogin) {
                if (!MobileLoginDialog.loginDialogShowing) {
                    ToastUtil.postToastForced("登录失败");
                }
                return;
            } else if (success) {
                Logger.info("SdkLoginControl", StringUtils.format(" IUserInfoMgrObserver_OnLogin isVisitor:%s isGiveMembers:%s isBinding:%s doBinding:%s ",
                        isVisitor, giveMembers, isBinding, isBindingInProgress));
                if (isVisitor) {
                    Logger.info("SdkLoginControl", "访客登录不执行逻辑");
                    return;
                }
                // isBinding stays null when the payload had an error, was a visitor or lacked
                // token or gateway, so such logins are ignored.
                if (giveMembers != null && isBinding != null) {
                    // A running BindTask starts giveMembership itself on success, so this event is
                    // skipped.
                    if (isBindingInProgress) {
                        Logger.info("SdkLoginControl", "正在做绑定，不处理");
                        return;
                    }
                    if (isBinding) {
                        if (TextUtils.isEmpty(pateoParams)) {
                            Logger.info("SdkLoginControl", "isBinding-empty pateoParams>>return");
                            return;
                        }
                        if (giveMembers) {
                            Logger.info("SdkLoginControl", "isBinding-isGiveMembers");
                            if (MainActivity.getActiveInstance() == null) {
                                Logger.info("SdkLoginControl", "isBinding-isGiveMembers null mainActivity>>return");
                                return;
                            } else {
                                UserInfo userInfo = UserInfoHelper.getUserInfo();
                                // Example: bound uid 123 with user 456 logged in gives no gift. A
                                // null userInfo passes this check.
                                if (userInfo != null && userInfo.getUid() != kuwoUid) {
                                    Logger.info("SdkLoginControl", "登录的用户与Northgate已经绑定的用户uid不相同，不赠送会员");
                                    return;
                                }
                                Logger.info("SdkLoginControl-onLogin", "SdkLoginControl-IUserInfoMgrObserver_OnLogin-[do]GiveMebers");
                                EventBus.getInstance().post(new EventBus.Task() {
                                    @Override
                                    public void call() {
                                        Dialog dialog = DialogUtils.showConfirmDialog(MainActivity.getActiveInstance(), "Melodia提示", "是否接受赠送的会员", "接受", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                                    // true so the success toast is shown after the user
                                                    // accepts.
                                                    giveMembership(true);
                                                }
                                            }
                                        });
                                        if (dialog != null) {
                                            // Not cancelable, so back or outside taps cannot
                                            // dismiss it without a button.
                                            dialog.setCancelable(false);
                                        }
                                    }
                                });
                            }
                        }
                        // Reached only when no early return above fired. From then on giveMembers
                        // is false, not null, so later logins pass the null check but no longer
                        // offer the gift.
                        resetGiveMembers();
                    } else {
                        // Unbound branch: binds the account just logged in, using its uid and
                        // session id. A missing user name skips the bind.
                        UserInfo userInfo = UserInfoHelper.getUserInfo();
                        Logger.info("SdkLoginControl-onLogin", "SdkLoginControl-IUserInfoMgrObserver_OnLogin userInfo-have userInfo:" + (userInfo != null));
                        if (userInfo != null && userInfo.getUserName() != null) {
                            Logger.info("SdkLoginControl-onLogin", "SdkLoginControl-IUserInfoMgrObserver_OnLogin-[do] send");
                            bindAccount(userInfo.getUid(), userInfo.getSessionId());
                        }
                    }
                } else {
                    Logger.info("SdkLoginControl", "未调用sdk login");
                }
            }
        }

        @Override
        public void onAdError(boolean success, String msg, int errType) {
            super.onAdError(success, msg, errType);
            // This listener also marks loginReady.
            loginReady = true;
        }
    };

    public static SdkLoginControl getInstance() {
        if (instance == null) {
            instance = new SdkLoginControl();
        }
        return instance;
    }


    /**
     * Converts days to the largest whole unit, truncating: 400 gives "1年", 59 gives "1月", 20 gives
     * "20天".
     */
    private static String formatDuration(int giveTime) {
        int year = giveTime / 365;
        if (year > 0) {
            return year + "年";
        }
        int month = giveTime / 30;
        if (month > 0) {
            return month + "月";
        }
        return giveTime + "天";
    }


    /**
     * Posts the params as a form body with the bearer token. Here statusCode is read as a string,
     * and "0" means success; the success toast appears only when isFocus is true. Every failure
     * shows the server statusMessage or a default text and zeroes giveTime.
     */
    final void giveMembership(final boolean isFocus) {
        // Without params nothing is sent and no toast appears.
        if (TextUtils.isEmpty(pateoParams)) return;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                HttpResult httpResult = null;
                String msgBack = "";
                try {
                    HttpRequest request = new HttpRequest();
                    request.setHeader("Authorization", "Bearer " + pateoToken);
                    String url = baseUrl + "/mscpactivity/api/kuwo/childActivity/join";
                    String params = "params=" + pateoParams;
                    httpResult = request.post(url, params.getBytes());
                    // A non-success HTTP result or empty data falls through to the default failure
                    // toast.
                    if (httpResult != null && httpResult.isSuccess() && httpResult.data != null) {
                        msgBack = httpResult.getContent("UTF-8");
                        JSONObject jsonObject = new JSONObject(msgBack);
                        String statusCode = jsonObject.optString("statusCode");
                        if ("0".equals(statusCode)) {
                            Logger.info("SdkLoginControl", "赠送会员成功");
                            if (isFocus) {
                                ToastUtil.postToastForced("会员赠送成功，恭喜您获得" + formatDuration(giveTime) + "会员" + "权益。");
                            }
                            // Returning here skips the failure handling below.
                            return;
                        } else {
                            errorMessage = jsonObject.optString("statusMessage");
                        }

                    }
                } catch (Exception e) {
                    Logger.info("SdkLoginControl", "赠送会员异常 " + e);
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "会员赠送失败，重启车机将再次尝试为您赠送。";
                }
                Logger.info("SdkLoginControl", "赠送会员失败 " + msgBack);
                ToastUtil.postToastForced(errorMessage);
                SdkLoginControl.this.giveTime = 0;
            }
        });
    }

    /**
     * 0 when nobody is logged in, which matches kuwoUid's default.
     */
    private int getLoginUid() {
        UserInfo userInfo = UserInfoHelper.getUserInfo();
        if (userInfo != null) {
            return userInfo.getUid();
        }
        return 0;
    }


    /**
     * Used by the login listener for unbound accounts and by the rebind dialog.
     */
    final void bindAccount(int uid, String sid) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new BindTask(SdkLoginControl.this, uid, sid));
    }


    /**
     * Returns false for no payload, an error field, a visitor, missing token or gateway, or any
     * throwable. It returns true once a login or logout has been started, or when the bound uid is
     * already logged in.
     */
    public boolean loginFromJson() {
        Logger.info("SdkLoginControl", "login() json length=" + (loginJson == null ? 0 : loginJson.length()));
        boolean autoPlay = ConfigManager.getInstance().getBoolean("isAutoPlay", false);
        try {
            if (TextUtils.isEmpty(loginJson)) {
                // Marks readiness so a later setLoginJson processes its payload at once.
                loginReady = true;
                Logger.info("SdkLoginControl", "sdk未调用Northgate绑定  什么也不用干");
                return false;
            }
            JSONObject root = new JSONObject(loginJson);
            String error = root.optString("error");
            if (!TextUtils.isEmpty(error)) {
                Logger.info("SdkLoginControl", "账号绑定关系获取失败");
                return false;
            }
            pateoToken = root.optString("pateoToken");
            pateoParams = root.optString("pateoParams");
            // The fallback applies only when the key is absent. An empty value stays empty and is
            // caught by the check below.
            baseUrl = root.optString("pateoGateway", "https://gateway.example");
            giveMembers = root.optBoolean("giveMembers");
            giveTime = root.optInt("giveTime");
            String visitorType = root.optString("visitorType");
            String kwSid = root.optString("kwToken");
            kuwoUid = root.optInt("kuwoUid", 0);
            isVisitor = "0".equals(visitorType);
            if (isVisitor) {
                Logger.info("SdkLoginControl", "此账号为访客  什么也不用干");
                loginReady = true;
                return false;
            }
            if (TextUtils.isEmpty(pateoToken) || TextUtils.isEmpty(baseUrl)) {
                Logger.info("SdkLoginControl", "获取车机信息错误 pateoToken==null||pateoGateway==null");
                return false;
            }
            if (!baseUrl.startsWith("http"))
                baseUrl = "https://" + baseUrl;
            isBinding = !TextUtils.isEmpty(kwSid);

            UserInfo currentUser = UserInfoHelper.getUserInfo();
            int loginType = currentUser == null ? 0 : currentUser.getLoginStatus();
            // Any nonzero login status counts as logged in.
            if (loginType != 0) {
                int loginUid = getLoginUid();
                Logger.debug("SdkLoginControl", "isBinding:" + isBinding + " kuwoUid:" + kuwoUid + " loginUid:" + loginUid);
                // Already logged in as the bound uid, so the session is kept. Otherwise the
                // current user is logged out first, and the callback gets the sid and autoPlay
                // flag for the follow-up login.
                if (isBinding && loginUid == kuwoUid) {
                    Logger.debug("SdkLoginControl", "isBinding and expect login uid == now login uid return");
                    return true;
                }
                Logger.info("SdkLoginControl", "UserInfoHelper.logout()");
                UserInfoHelper.logoutWithListener("SdkLoginControl-login-logout()", new LogoutCallback(this, kwSid, autoPlay));
            } else {
                performLogin(kwSid, autoPlay);
            }

            return true;
        } catch (Throwable e) {
            Logger.info("SdkLoginControl", "login2 failed " + e.getClass().getName());
            return false;
        }
    }

    /**
     * A bound account logs in with the saved session token. For an unbound one, when the UI is up
     * and a gift is pending, the login dialog opens after 1000 ms; the login listener then binds
     * the account once the user logs in.
     */
    private void performLogin(String sid, boolean isAuto) {
        if (isBinding) {
            Logger.info("SdkLoginControl", "Now Trying to login By Token");
            UserInfoHelper.loginByToken(sid);
        } else {
            Logger.info("SdkLoginControl", "login4Kw() - not binding");
            if (MainActivity.getActiveInstance() == null) {
                Logger.info("SdkLoginControl", "界面未启动");
                return;
            }

            if (giveMembers) {
                Logger.info("SdkLoginControl", "have GiveMembers");
                EventBus.getInstance().postDelayed(1000, new EventBus.Task() {
                    @Override
                    public void call() {
                        DialogUtils.showLoginDialog(MainActivity.getActiveInstance());
                    }
                });
            }
        }
    }


    private void onLogout(final String sid, final boolean isAutoPlay, boolean success, boolean timedOut) {
        Logger.debug("SdkLoginControl", "logout-httpOk:" + success + " timeOut:" + timedOut);
        // The login proceeds whatever the logout outcome was; success and timedOut are only
        // logged.
        performLogin(sid, isAutoPlay);
    }


    public void setLoginJson(String json) {
        Logger.info("SdkLoginControl", "login(String json) json length=" + (json == null ? 0 : json.length()));
        this.loginJson = json;
        // Before readiness the payload is only stored and waits for a later loginFromJson call. It
        // is also deferred while no activity is active.
        if (loginReady) {
            if (MainActivity.getActiveInstance() != null) {
                loginFromJson();
            }
        }
    }

    /**
     * Static entry that forwards a logout result to the private onLogout.
     */
    public static void onLogoutResult(SdkLoginControl control, String sid, boolean isAutoPlay, boolean success, boolean timedOut) {
        control.onLogout(sid, isAutoPlay, success, timedOut);
    }

    public void resetGiveMembers() {
        giveMembers = false;
    }

}
