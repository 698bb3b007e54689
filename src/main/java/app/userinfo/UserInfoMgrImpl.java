/*
 * Keeps the current user's login state and drives the login, validation and logout paths around
 * one UserInfo held in memory. Public entry points mostly just post work to the main thread.
 * There, a start method cancels any running login, asks loginInterceptor whether to refuse, and
 * starts a handler whose result comes back through onLoginResult. isLoggingIn and
 * currentLoginHandler are set together when a login starts and cleared together by onLoginResult
 * or cancelCurLogin. After a successful login a repeating timer re-validates the session with the
 * server, and network events switch the user between offline and online login types. Logout clears
 * local state first and then calls the server on a network thread.
 */
package app.userinfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.event.EmptyStateListener;
import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DebugAssert;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.mod.stronglogin.StrongLoginManager;
import cn.zenrevik.open.inner.ErrorCode;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoDataRWHelper;
import cn.zenrevik.unkeep.mod.userinfo.box.AutoLoginHandler;
import cn.zenrevik.unkeep.mod.userinfo.box.LoginByTokenHandler;
import cn.zenrevik.unkeep.mod.userinfo.box.MobileLoginHandler;
import cn.zenrevik.unkeep.mod.userinfo.box.NPLoginHandler;

import network.DownloadListener2;
import http.HttpRequest;
import net.jalvovia.DownloadTask;
import logging.Logger;
import event.EventBus;
import event.EventKeys;
import account.PlayerManager;
import qrlogin.QrLoginHandler;
import prefs.PreferenceStore;
import vip.VipInfoManager;
import kotlin.Unit;

import java.util.List;

import org.json.JSONObject;

public class UserInfoMgrImpl implements UserStateListener, ViewScroller.ScrollListener {
    /**
     * Handler of the login now running; assigned right after onLoginStart and cleared in
     * onLoginResult, so cancelCurLogin has something to cancel.
     */
    private CancelableCallback currentLoginHandler;
    /**
     * True from onLoginStart until onLoginResult or onLoginCanceled; volatile so reads through
     * isLoggingIn() see the latest value.
     */
    private volatile boolean isLoggingIn = false;
    /**
     * Guard flag for initUserInfoLocal, also exposed through isInitInvitedState().
     */
    private volatile boolean isInitInvited = false;

    /**
     * Registered in init and unregistered in release. Losing the network moves a user with
     * non-zero status to the offline login type. Regaining it runs changeToOnlineLogin, which
     * decides by status what to do.
     */
    private final EmptyStateListener appObserver = new EmptyStateListener() {
        @Override
        public void onNetworkStateChanged(boolean isOK, boolean first) {
            Logger.log("UserInfoMgrImpl", "LOGIN---AppObserver-IAppObserver_NetworkStateChanged-state:" + isOK +
                    " getLoginStatus():" + getPendingCount());
            if (!isOK) {
                if (getPendingCount() != 0) {
                    changeToOfflineLogin();
                }
                return;
            }
            changeToOnlineLogin();
        }
    };

    /**
     * Returns true when a login must not start, after reporting why through LoginNotifier. Checks
     * run in order: a login already running, a null user, no network, then the status. Past the
     * first three, only status 0 or 2 lets the login through, so status 1 is refused with
     * READYLOGIN. Mode 1, passed by both auto login paths, is the only mode that gets no LOGINING
     * notice when a login is already running.
     */
    private final UserPredicate loginInterceptor = new UserPredicate() {
        @Override
        public boolean matches(UserInfo userInfo, int loginMode) {
            if (isLoggingIn) {
                Logger.log("UserInfoMgrImpl", "LOGIN---is doing login actType:+" + loginMode + ">>return");
                if (loginMode != 1) {
                    ErrorCode.LoginErrorCode loginErrorCode = ErrorCode.LoginErrorCode.LOGINING;
                    LoginNotifier.notifyResult(false, loginErrorCode.getCode(), loginErrorCode.getMessage());
                }
                return true;
            } else if (userInfo == null) {
                Logger.log("UserInfoMgrImpl", "LOGIN---userInfo is null>>return");
                ErrorCode.LoginErrorCode loginErrorCode = ErrorCode.LoginErrorCode.PARAMERROR;
                LoginNotifier.notifyResult(false, loginErrorCode.getCode(), loginErrorCode.getMessage());
                return true;
            } else if (!NetworkUtils.isAvailable()) {
                Logger.log("UserInfoMgrImpl", "LOGIN---!NetworkStateUtil.isAvaliable()>>return");
                ErrorCode.LoginErrorCode loginErrorCode = ErrorCode.LoginErrorCode.HTTPERROR;
                LoginNotifier.notifyResult(false, loginErrorCode.getCode(), loginErrorCode.getMessage());
                return true;
            } else if (UserInfoMgrImpl.this.userInfo.getLoginStatus() == 0 || 2 == UserInfoMgrImpl.this.userInfo.getLoginStatus()) {
                return false;
            } else {
                Logger.log("UserInfoMgrImpl", "LOGIN---already login, exit>>return");
                ErrorCode.LoginErrorCode loginErrorCode = ErrorCode.LoginErrorCode.READYLOGIN;
                LoginNotifier.notifyResult(false, loginErrorCode.getCode(), loginErrorCode.getMessage());
                return true;
            }
        }
    };
    /**
     * Current user; replaced only by applyUserInfo, which turns a null argument into an empty
     * UserInfo.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Repeating validation timer; this class is its ScrollListener, so each tick lands in onTick.
     */
    @NonNull
    private final ViewScroller pollTimer = new ViewScroller(this);

    /**
     * Registers the network observer at once; release() is needed to unregister it.
     */
    public UserInfoMgrImpl() {
        init();
        Logger.log("UserInfoMgrImpl", "LOGIN---UserInfoMgrImpl()-hashCode:" + hashCode());
    }

    /**
     * Asks the server whether the stored uid and sid still form a valid session. It returns false
     * without a request when there is no user, the uid is negative or the sid is empty, and true
     * once the request is sent. The outcome reaches actions later: onSuccess for result ok,
     * onFailure after a logout for a missing user, onStart after a logout for an invalid user,
     * setTag for other reasons. A missing, failed or empty response calls nothing.
     */
    private boolean validateLoginStatus(@Nullable final SessionActions actions) {
        if (this.userInfo == null || this.userInfo.getUid() < 0 || TextUtils.isEmpty(this.userInfo.getSid())) {
            Logger.log("UserInfoMgrImpl", "LOGIN---validateLoginStatus-return");
            return false;
        }
        // The uid is kept as a string so the answer can be compared with whoever is logged in when
        // it arrives.
        final String reqUid = String.valueOf(this.userInfo.getUid());
        String reqSid = this.userInfo.getSid();
        Logger.log("UserInfoMgrImpl", "LOGIN---validateLoginStatus-uid:" + reqUid);
        HttpRequest httpRequest = new HttpRequest();
        // 10000 ms, that is a 10 second timeout.
        httpRequest.setTimeout(10000L);
        httpRequest.request(UrlManagerUtils.getUserAgentParams(reqUid, reqSid),
                new DownloadListener2() {
                    @Override
                    public void onResult(DownloadTask dlTask, HttpResult re) {
                        UserInfo tmpInfo = UserInfoMgrImpl.this.userInfo;
                        if (tmpInfo == null) {
                            Logger.log("UserInfoMgrImpl", "LOGIN---validateLoginStatus-null==curLoginUserInfo-return");
                            if (actions != null) {
                                actions.setTag("validateLoginStatus-null==curLoginUserInfo");
                            }
                        } else if (!reqUid.equals("" + tmpInfo.getUid())) {
                            Logger.log("UserInfoMgrImpl", "LOGIN---validateLoginStatus-not same uid==return==reqUid:" + reqUid + " curUid:" + tmpInfo.getUid());
                            if (actions != null) {
                                actions.setTag("uid not same");
                            }
                        } else {
                            if (re != null) {
                                Logger.log("UserInfoMgrImpl", "LOGIN---onValidateCallbackFinish, isOk:" + re.isOk() + ", dataToString:" + re.dataToString());
                            } else {
                                Logger.log("UserInfoMgrImpl", "LOGIN---onValidateCallbackFinish, re=null");
                            }
                            if (re != null && re.isOk() && !TextUtils.isEmpty(re.dataToString())) {
                                try {
                                    JSONObject json = new JSONObject(re.dataToString());
                                    // Only a result field equal to ok counts as success; a missing
                                    // field gives an empty string and so counts as failure.
                                    boolean isLoginOK = "ok".equals(json.optString("result"));
                                    String reason = json.optString("reason");
                                    if (!isLoginOK) {
                                        // A missing user is logged out with type 111, and an
                                        // invalid user with type 2; any other failure reason is
                                        // only passed on through setTag.
                                        if ("error_user_not_exist".equals(reason)) {
                                            UserInfoMgrImpl.this.logout(111, "validateLoginStatus:" + reason);
                                            LoginNotifier.notifyUserNotExist();
                                            if (actions != null) {
                                                actions.onFailure();
                                            }
                                        } else if ("error_user_invalid".equals(reason)) {
                                            UserInfoMgrImpl.this.logout(2, "validateLoginStatus:" + reason);
                                            if (actions != null) {
                                                actions.onStart();
                                            }
                                        } else if (actions != null) {
                                            actions.setTag(reason);
                                        }
                                    } else if (actions != null) {
                                        actions.onSuccess();
                                    }
                                } catch (Throwable ex) {
                                    Logger.log("UserInfoMgrImpl", "LOGIN---mValidateCallback:" + ex.getMessage());
                                    if (actions != null) {
                                        actions.setTag("parse error");
                                    }
                                }
                            }
                        }
                    }
                });
        return true;
    }

    /**
     * Resets both in-progress flags; unlike onLoginResult it leaves currentLoginHandler and the
     * timer alone.
     */
    private void onLoginCanceled() {
        StrongLoginManager.setLoginInProgress(false);
        this.isLoggingIn = false;
        Logger.log("UserInfoMgrImpl", "LOGIN---onCancel");
    }

    /**
     * Persists an empty UserInfo so the next readUserInfo finds no stored login.
     */
    private void clearLastUserInfo() {
        Logger.log("UserInfoMgrImpl", "LOGIN---clearLastUserInfo()");
        UserInfoDataRWHelper.saveUserInfo(new UserInfo(), true);
    }

    /**
     * Returns Unit so it fits the lambda passed to ThreadUtils; stop is skipped when the timer is
     * idle.
     */
    private Unit stopPollTimer() {
        if (this.pollTimer.isRunning()) {
            this.pollTimer.stop();
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---stopTimer");
        return null;
    }

    /**
     * Restarts the timer with a 300000 ms (five minute) period. Debug builds may read another
     * period from preferences, falling back to the same 300000.
     */
    private Unit startPollTimer() {
        stopPollTimerOnMainThread();
        int pollTime = 300000;
        if (App.IS_DEBUG_CONFIG) {
            pollTime = PreferenceStore.getInt("", "key_test_user_status_poll_time", 300000);
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---start timer pollTime = " + pollTime);
        this.pollTimer.start(pollTime);
        return null;
    }

    /**
     * Validates with no actions, so a bad session acts only through the logout calls inside
     * validateLoginStatus; users whose status is not 1 are skipped.
     */
    @Override
    public void onTick(ViewScroller timer) {
        UserInfo user = this.userInfo;
        if (user == null) {
            user = new UserInfo();
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---onTimer-uid:" + user.getUid());
        if (this.userInfo != null && this.userInfo.getLoginStatus() == 1) {
            validateLoginStatus(null);
        }
    }

    /**
     * Returns false when there is no usable uid and sid, true when the check was sent.
     */
    @Override
    public boolean handleActions(@NonNull SessionActions actions) {
        return validateLoginStatus(actions);
    }

    /**
     * Marks a login as running here and in StrongLoginManager. It must be followed by
     * onLoginResult or onLoginCanceled, or loginInterceptor keeps refusing any login that does not
     * cancel first.
     */
    private void onLoginStart() {
        StrongLoginManager.setLoginInProgress(true);
        this.isLoggingIn = true;
        Logger.log("UserInfoMgrImpl", "LOGIN---onLoginStart");
    }

    /**
     * Reached from every handler through the lambda passed to start(), and asserted to run on the
     * main thread. On success it starts the validation timer and updates the offline login
     * counter. On failure the timer restarts only when the handler asks to retry and the status is
     * not 0.
     */
    private void onLoginResult(boolean isOK, @Nullable String message, @Nullable String retErrType, @Nullable LoginResultHandler loginResultHandler) {
        Logger.log("UserInfoMgrImpl", "LOGIN---onLoginResult-suc:" + isOK + " msg:" + message + " retErrType:" + retErrType + " loginResultHandler:" + loginResultHandler);
        ThreadUtils.assertMainThread(() -> assertLoginResultMainThread());
        StrongLoginManager.setLoginInProgress(false);
        this.isLoggingIn = false;
        // The handler has already reported, so cancelling it here only drops it; the field is
        // cleared so cancelCurLogin will not touch it again.
        if (this.currentLoginHandler != null) {
            this.currentLoginHandler.cancel();
        }
        this.currentLoginHandler = null;
        if (isOK) {
            startPollTimerOnMainThread();
            updateOfflineLoginNum2();
        } else if (loginResultHandler != null && loginResultHandler.shouldRetry() && getPendingCount() != 0) {
            startPollTimerOnMainThread();
        }
    }

    private void startPollTimerOnMainThread() {
        ThreadUtils.runOnMainThread(() -> startPollTimer());
    }

    /**
     * setLoginType changes the shared object, so the in-memory user is offline at once;
     * updateUserInfo then reapplies it and saves the login ids.
     */
    private void changeToOfflineLogin() {
        ThreadUtils.assertMainThread(() -> assertOfflineLoginMainThread());
        Logger.log("UserInfoMgrImpl", "LOGIN---changeTo【OffLine】Login");
        UserInfo user = getUserInfo();
        user.setLoginType(UserInfo.LOGIN_TYPE_OFFLINE);
        updateUserInfo(user);
        LoginNotifier.notifyStatus(false, "offline");
    }

    @Override
    public void scanQrLogin(JSONObject loginResult) {
        scanQrLogin(loginResult, false);
    }

    /**
     * Decides by status. Status 1 flips the login type to online once and notifies. Status 2
     * reloads uid and sid from preferences, where an unparsable uid becomes 0, and starts a silent
     * auto login. Any other status does nothing.
     */
    private void changeToOnlineLogin() {
        ThreadUtils.assertMainThread(() -> assertOnlineLoginMainThread());
        // Status and user come from LoginManager rather than from this instance's fields.
        int status = LoginManager.getInstance().getPendingCount();
        UserInfo user = LoginManager.getInstance().getUserInfo();
        boolean needChange = false;
        if (status == 1) {
            needChange = user.getLoginType() != UserInfo.LOGIN_TYPE_ONLINE;
            Logger.log("UserInfoMgrImpl", "LOGIN---changeTo【OnLine】Login-USER_ONLINE-needChange:" + needChange);
            if (needChange) {
                user.setLoginType(UserInfo.LOGIN_TYPE_ONLINE);
                updateUserInfo(user);
                LoginNotifier.notifyStatus(true, "online");
            }
        } else if (status == 2) {
            Logger.log("UserInfoMgrImpl", "LOGIN---changeTo【OnLine】Login-USER_ONLINE-autoLoginButNoLoginNotify()");
            int offineUid = StringUtils.parseIntOrDefault(PreferenceStore.getString("", "login_uid", "0"), 0);
            String offineSid = PreferenceStore.getString("", "login_sid", "");
            user.setUid(offineUid);
            user.setSid(offineSid);
            user.setLoginType(UserInfo.LOGIN_TYPE_ONLINE);
            autoLoginNoNotify();
        }
    }

    /**
     * Delegates with no callback.
     */
    @Override
    public void logout(int type, String reason) {
        logout(type, reason, null);
    }

    /**
     * Returns the first entry of the full VIP list whose type is vip and whose isValid() is true.
     * It gives null when there is no such entry, no list or no user.
     */
    @Override
    public VipUserInfo getVipInfo() {
        VipUserInfo result = null;
        List<VipUserInfo> list = VipInfoManager.getInstance().getVipList();
        if (this.userInfo == null || list == null) {
            return null;
        }
        int i = 0;
        while (true) {
            if (i >= list.size()) {
                break;
            } else if (!"vip".equals(list.get(i).vipType) || !list.get(i).isValid()) {
                i++;
            } else {
                result = list.get(i);
                break;
            }
        }
        return result;
    }

    private void stopPollTimerOnMainThread() {
        ThreadUtils.runOnMainThread(() -> stopPollTimer());
    }

    /**
     * Posted to the main thread; startTokenLogin cancels any running login first.
     */
    @Override
    public void loginByToken(final String appID, final String token) {
        Logger.log("UserInfoMgrImpl", "LOGIN---loginByToken-appId-token");
        ThreadUtils.runOnMainThread(() -> startTokenLogin(appID, token));
    }

    /**
     * Counts successful logins while the status is 2 and resets the count at status 1; other
     * statuses leave it alone. Example: a stored 89 becomes 90. The next call at status 2 finds
     * 90, which is not below 90, and logs the user out with type 3 instead of counting.
     */
    private void updateOfflineLoginNum2() {
        Logger.log("UserInfoMgrImpl", "LOGIN---updateOfflineLoginNum()");
        int offlineVipLoginNum = PreferenceStore.getInt("vip", "offline_vip_login_num", 0);
        if (2 == this.userInfo.getLoginStatus()) {
            Logger.log("UserInfoMgrImpl", "LOGIN---updateOfflineLoginNum-curNum:" + offlineVipLoginNum);
            if (offlineVipLoginNum < 90) {
                PreferenceStore.putInt("vip", "offline_vip_login_num", offlineVipLoginNum + 1, false);
            } else {
                logoutCloud(3, "offline-login-timeout", null);
            }
        } else if (1 == this.userInfo.getLoginStatus()) {
            Logger.log("UserInfoMgrImpl", "LOGIN---updateOfflineLoginNum-reset-num");
            PreferenceStore.putInt("vip", "offline_vip_login_num", 0, false);
        }
    }

    /**
     * Posted; the user passed in goes to NPLoginHandler, while the interceptor checks the stored
     * user.
     */
    @Override
    public void login(final UserInfo user) {
        Logger.log("UserInfoMgrImpl", "LOGIN---kwLogin");
        ThreadUtils.runOnMainThread(() -> startKwLogin(user));
    }

    /**
     * Posted; the given user goes to MobileLoginHandler.
     */
    @Override
    public void loginByMobile(final UserInfo appInfo) {
        Logger.log("UserInfoMgrImpl", "LOGIN---mobileLogin");
        ThreadUtils.runOnMainThread(() -> startMobileLogin(appInfo));
    }

    @Override
    public boolean isLoggingIn() {
        return this.isLoggingIn;
    }

    /**
     * Returns the stored user's login status, or 0 with no user; callers here compare it with 0, 1
     * and 2.
     */
    @Override
    public int getPendingCount() {
        if (this.userInfo == null) {
            return 0;
        }
        return this.userInfo.getLoginStatus();
    }

    /**
     * Posted; the scan result and useWXQR flag go unchanged to QrLoginHandler.
     */
    @Override
    public void scanQrLogin(JSONObject loginResult, boolean useWXQR) {
        Logger.log("UserInfoMgrImpl", "LOGIN---scanQRLogin-useWXQR:" + useWXQR);
        ThreadUtils.runOnMainThread(() -> startScanQrLogin(useWXQR, loginResult));
    }

    /**
     * Like getVipInfo, but reads the cached list and takes the first vip entry whose status field
     * is 0.
     */
    @Override
    public VipUserInfo getCurrentVip() {
        VipUserInfo result = null;
        List<VipUserInfo> list = VipInfoManager.getInstance().getCachedVipList();
        if (this.userInfo == null || list == null) {
            return null;
        }
        int i = 0;
        while (true) {
            if (i >= list.size()) {
                break;
            } else if (!"vip".equals(list.get(i).vipType) || list.get(i).status != 0) {
                i++;
            } else {
                result = list.get(i);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean autoLoginWithoutNotify() {
        // Returns whether a silent auto login was started.
        Logger.log("UserInfoMgrImpl", "LOGIN---autoLoginWithoutNotify()");
        return autoLoginNoNotify();
    }

    /**
     * Silent variant: it does not call cancelCurLogin, so a login already running makes the
     * interceptor refuse it, and mode 1 sends no LOGINING notice. The handler starts with notify
     * mode 0. A user with no uid and no name and password is reported as PARAMERROR.
     */
    private boolean autoLoginNoNotify() {
        Logger.log("UserInfoMgrImpl", "LOGIN---autoLoginButNoLoginNotify()");
        ThreadUtils.assertMainThread(() -> assertAutoLoginMainThread());
        if (this.userInfo == null) {
            updateUserInfo(UserInfoDataRWHelper.readUserInfo());
        }
        if (!isAutoLoginAvailable(this.userInfo)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---doAutoLoginButNoLoginNotify| error uid=0");
            ErrorCode.LoginErrorCode loginErrorCode = ErrorCode.LoginErrorCode.PARAMERROR;
            LoginNotifier.notifyResult(false, loginErrorCode.getCode(), loginErrorCode.getMessage());
            return false;
        } else if (this.loginInterceptor.matches(this.userInfo, 1)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---autoLoginButNoLoginNotify()-isIntercept-return");
            return false;
        } else {
            Logger.log("UserInfoMgrImpl", "LOGIN---autoLoginButNoLoginNotify()-start");
            onLoginStart();
            AutoLoginHandler handler = new AutoLoginHandler(this.userInfo);
            this.currentLoginHandler = handler;
            handler.setNotifyMode(0);
            handler.start((isOK, message, retErrType, loginResultHandler) ->
                    onLoginResult(isOK, message, retErrType, loginResultHandler));
            return true;
        }
    }

    /**
     * Message supplier for the main-thread assertion; the other assert...MainThread methods work
     * the same way.
     */
    private static Object assertAutoLoginMainThread() {
        return "UserInfoMgrImpl-autoLoginButNoLoginNotify() must run in mainThread!";
    }

    /**
     * Any non-zero uid, a negative one included, is enough. Otherwise both user name and password
     * must be non-empty, and null gives false.
     */
    private boolean isAutoLoginAvailable(UserInfo user) {
        boolean available = false;
        if (user != null) {
            if (user.getUid() != 0) {
                available = true;
            } else if (!TextUtils.isEmpty(user.getUserName()) && !TextUtils.isEmpty(user.getPassword())) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Called by the constructor; pairs with release().
     */
    @Override
    public void init() {
        Logger.log("UserInfoMgrImpl", "LOGIN---UserInfoMgrImpl()-init()-" + hashCode());
        EventBus.getInstance().register(EventKeys.NETWORK_STATE_CHANGED, this.appObserver);
    }

    @Override
    public void release() {
        Logger.log("UserInfoMgrImpl", "LOGIN---UserInfoMgrImpl()-release()-" + hashCode());
        EventBus.getInstance().unregister(EventKeys.NETWORK_STATE_CHANGED, this.appObserver);
    }

    private static Object assertOfflineLoginMainThread() {
        return "UserInfoMgrImpl-changeToOffLineLogin must run in MainThread";
    }

    private static Object assertOnlineLoginMainThread() {
        return "UserInfoMgrImpl-changeToOnLineLogin must run in MainThread";
    }

    private static Object assertCancelLoginMainThread() {
        return "UserInfoMgrImpl-cancelCurLogin() must run in mainThread!";
    }

    /**
     * Unlike autoLoginNoNotify, it cancels a running login first and returns without any report
     * when no credentials exist.
     */
    private Unit doAutoLogin() {
        Logger.log("UserInfoMgrImpl", "LOGIN---doAutoLogin");
        if (this.userInfo == null) {
            updateUserInfo(UserInfoDataRWHelper.readUserInfo());
        }
        cancelCurLogin();
        if (!isAutoLoginAvailable(this.userInfo)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---doAutoLogin-end-isAutoLoginAvailable==false");
        } else if (this.loginInterceptor.matches(this.userInfo, 1)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---doAutoLogin-intercept-return");
        } else {
            Logger.log("UserInfoMgrImpl", "LOGIN---doAutoLogin-onStart");
            onLoginStart();
            this.currentLoginHandler = new AutoLoginHandler(this.userInfo);
            this.currentLoginHandler.start((isOK, message, retErrType, loginResultHandler) ->
                    onLoginResult(isOK, message, retErrType, loginResultHandler));
        }
        return null;
    }

    /**
     * Cancels only while isLoggingIn. The debug assert flags a running login without a handler,
     * and the null check lets the method go on if the assert does not throw.
     */
    private void cancelCurLogin() {
        ThreadUtils.assertMainThread(() -> assertCancelLoginMainThread());
        Logger.log("UserInfoMgrImpl", "LOGIN---cancelCurLogin-isDoingLogin:" + this.isLoggingIn);
        if (this.isLoggingIn) {
            CancelableCallback handler = this.currentLoginHandler;
            DebugAssert.assertTrue(handler != null, "登录状态不对，正在登录，但是handler为空");
            if (handler != null) {
                handler.cancel();
            }
            onLoginCanceled();
            Logger.log("UserInfoMgrImpl", "LOGIN---cancelCurLogin");
        }
    }

    /**
     * Resets the user held by LoginManager to an empty UserInfo.
     */
    private void clearUserInfo() {
        Logger.log("UserInfoMgrImpl", "LOGIN---clearUserInfo()");
        UserInfo updatedUserInfo = new UserInfo();
        LoginManager.getInstance().updateUserInfo(updatedUserInfo);
    }

    /**
     * With no user, a negative uid or an empty sid, it only answers the listener with (false,
     * false). Otherwise local state goes first: timer stopped, running login cancelled, user
     * cleared in memory and in storage, logout announced. uid and sid are captured before clearing
     * because the server call on the NET pool still needs them.
     */
    private void logoutCloud(int type, String message, @Nullable final UserStateListener.ActionCallback listener) {
        Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-reason:" + message);
        ThreadUtils.assertMainThread(() -> assertLogoutMainThread());
        UserInfo currentUserInfo = this.userInfo;
        if (currentUserInfo == null) {
            Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-null==currentUserInfo-return");
            if (listener != null) {
                listener.onStateChanged(false, false);
                return;
            }
            return;
        }
        final int uid = currentUserInfo.getUid();
        final String sid = this.userInfo.getSid();
        if (uid < 0 || TextUtils.isEmpty(sid)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-noNeed-return");
            if (listener != null) {
                listener.onStateChanged(false, false);
                return;
            }
            return;
        }
        stopPollTimerOnMainThread();
        cancelCurLogin();
        clearUserInfo();
        clearLastUserInfo();
        Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-local clear");
        LoginNotifier.notifyLogout(type);
        Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-http");
        final String logoutUrl = UrlManagerUtils.buildUidSidUrl(uid, sid);
        KwThreadPool.runJob(KwThreadPool.JobType.NET, new Runnable() {
            public void run() {
                UserInfoMgrImpl.this.logoutCloudHttp(listener, logoutUrl, uid, type);
            }
        });
    }

    /**
     * Runs on a network thread. With a listener, a timeout task and the finished request race
     * under the httpRequest lock, and hasRun lets only the first of them answer. A timeout answers
     * (false, true); completion posts (true, false) to the main thread whatever the result.
     * LogoutHandler gets the result in every case, even after a timeout.
     */
    private void logoutCloudHttp(final UserStateListener.ActionCallback listener, String logoutUrl, int uid, int type) {
        final HttpRequest httpRequest = new HttpRequest();
        TimeoutTask checkTimeOut = null;
        if (listener != null) {
            checkTimeOut = new TimeoutTask() {
                @Override
                public void call() {
                    synchronized (httpRequest) {
                        Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-http-checkTimeOut-hasRun:" + this.hasRun);
                        if (!this.hasRun) {
                            this.hasRun = true;
                            Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-http-[timeOut]");
                            listener.onStateChanged(false, true);
                        }
                    }
                }
            };
            // The listener's timeout in milliseconds is used both for the request
            // and for the scheduled check, so the two fire together.
            int timeOut = listener.getTimeout();
            httpRequest.setTimeout(timeOut);
            EventBus.getInstance().schedule(timeOut, checkTimeOut);
        }
        // Synchronous call, which is why this method runs off the main thread.
        HttpResult re = httpRequest.execute(logoutUrl);
        synchronized (httpRequest) {
            if (checkTimeOut == null || !checkTimeOut.hasRun) {
                if (checkTimeOut != null) {
                    checkTimeOut.hasRun = true;
                }
                Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-http-[resultOk]");
                if (listener != null) {
                    ThreadUtils.runOnMainThread(() -> notifyLogoutListener(listener));
                }
            }
            Logger.log("UserInfoMgrImpl", "LOGIN---logoutCloud-http-[parse]");
        }
        new LogoutHandler(this.userInfo, uid, type).handleResult(re);
    }

    /**
     * Replaces the in-memory user and saves its login ids. A uid of 0 or below is saved as "0"
     * with an empty sid, so uid -1 stores "0" and "".
     */
    private Unit applyUserInfo(UserInfo user) {
        Logger.log("UserInfoMgrImpl", "LOGIN---updateUserInfo-userInfo:" + user);
        if (user == null) {
            this.userInfo = new UserInfo();
        } else {
            this.userInfo = user;
        }
        if (this.userInfo.getUid() <= 0) {
            Logger.log("UserInfoMgrImpl", "LOGIN---updateUserInfo-no-uid");
            UserInfoDataRWHelper.saveLoginIds("0", "", false);
        } else {
            Logger.log("UserInfoMgrImpl", "LOGIN---updateUserInfo-uid:" + this.userInfo.getUid());
            UserInfoDataRWHelper.saveLoginIds(String.valueOf(this.userInfo.getUid()), this.userInfo.getSid(), false);
        }
        return null;
    }

    /**
     * Always cancels a running login first. Only a user with status 1 or 2 goes on to logoutCloud;
     * anyone else gets (false, false) on the listener.
     */
    private Unit doLogout(int reason, String message, UserStateListener.ActionCallback listener) {
        cancelCurLogin();
        if (this.userInfo == null || (1 != this.userInfo.getLoginStatus() && 2 != this.userInfo.getLoginStatus())) {
            Logger.log("UserInfoMgrImpl", "LOGIN---doLogout-exit-type:" + reason + "  reason:" + message);
            if (listener != null) {
                listener.onStateChanged(false, false);
            }
            return null;
        }
        Logger.log("UserInfoMgrImpl", "doLogout-logoutCloud");
        logoutCloud(reason, message, listener);
        return null;
    }

    /**
     * Runs once per instance. A stored uid above 0 is reported as a successful login straight
     * away, before any server check, and then an auto login is started through autoLogin().
     */
    private Unit initUserInfoLocal() {
        Logger.log("UserInfoMgrImpl", "LOGIN---initUserInfo()-isInitInvited:" + this.isInitInvited);
        if (this.isInitInvited) {
            return null;
        }
        this.isInitInvited = true;
        Logger.log("UserInfoMgrImpl", "LOGIN---initUserInfo()");
        UserInfo user = UserInfoDataRWHelper.readUserInfo();
        updateUserInfo(user);
        VipInfoManager.getInstance().loadLocalData();
        // Uses the local user read above, since updateUserInfo is posted and the field may not
        // hold it yet.
        if (user.getUid() > 0) {
            Logger.log("UserInfoMgrImpl", "LOGIN---initUserInfo-localLogin-suc-uid:" + user.getUid());
            ErrorCode.LoginErrorCode loginErrorCode = ErrorCode.LoginErrorCode.SUCCESS;
            LoginNotifier.notifyResult(true, loginErrorCode.getCode(), loginErrorCode.getMessage());
            updateOfflineLoginNum2();
        }
        // autoLogin() posts doAutoLogin.
        autoLogin();
        return null;
    }

    /**
     * Mode 2 for the interceptor. cancelCurLogin has just cleared isLoggingIn, so the interceptor
     * can only refuse here for a null stored user, no network or status 1.
     */
    private Unit startKwLogin(UserInfo user) {
        cancelCurLogin();
        if (this.loginInterceptor.matches(this.userInfo, 2)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---kwLogin-intercept");
            return null;
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---kwLogin-onStart");
        onLoginStart();
        this.currentLoginHandler = new NPLoginHandler(user);
        this.currentLoginHandler.start((isOK, message, retErrType, loginResultHandler) ->
                onLoginResult(isOK, message, retErrType, loginResultHandler));
        return null;
    }

    /**
     * Same flow as startKwLogin, with mode 6 and MobileLoginHandler.
     */
    private Unit startMobileLogin(UserInfo user) {
        cancelCurLogin();
        if (this.loginInterceptor.matches(this.userInfo, 6)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---mobileLogin-isIntercept");
            return null;
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---mobileLogin-onStart");
        onLoginStart();
        this.currentLoginHandler = new MobileLoginHandler(user);
        this.currentLoginHandler.start((isOK, message, retErrType, loginResultHandler) ->
                onLoginResult(isOK, message, retErrType, loginResultHandler));
        return null;
    }

    public boolean isInitInvitedState() {
        return this.isInitInvited;
    }

    /**
     * Same flow as startKwLogin, with mode 8 and a handler built from the app id and token.
     */
    private Unit startTokenLogin(String appId, String token) {
        cancelCurLogin();
        if (this.loginInterceptor.matches(this.userInfo, 8)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---loginByToken-appId-token-intercept");
            return null;
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---loginByToken-appId-token-http");
        onLoginStart();
        this.currentLoginHandler = new LoginByTokenHandler(appId, token);
        this.currentLoginHandler.start((isOK, message, retErrType, loginResultHandler) ->
                onLoginResult(isOK, message, retErrType, loginResultHandler));
        return null;
    }

    /**
     * Same flow as startKwLogin, with mode 14 and QrLoginHandler.
     */
    private Unit startScanQrLogin(boolean useWXQR, JSONObject loginResult) {
        cancelCurLogin();
        if (this.loginInterceptor.matches(this.userInfo, 14)) {
            Logger.log("UserInfoMgrImpl", "LOGIN---scanQRLogin-isIntercept-useWXQR:" + useWXQR);
            return null;
        }
        Logger.log("UserInfoMgrImpl", "LOGIN---scanQRLogin-start-useWXQR:" + useWXQR);
        onLoginStart();
        this.currentLoginHandler = new QrLoginHandler(loginResult, useWXQR);
        this.currentLoginHandler.start((isOK, message, retErrType, loginResultHandler) ->
                onLoginResult(isOK, message, retErrType, loginResultHandler));
        return null;
    }

    private static Object assertLogoutMainThread() {
        return "UserInfoMgrImpl-logoutCloud must run in MainThread";
    }

    /**
     * Records the reason with PlayerManager on the calling thread, then posts doLogout to the main
     * thread.
     */
    @Override
    public void logout(final int type, final String message, @Nullable final UserStateListener.ActionCallback listener) {
        Logger.log("UserInfoMgrImpl", "LOGIN---doLogout-type:" + type + " reason:" + message + " listener:" + listener);
        PlayerManager.getInstance().recordLogoutReason(message);
        ThreadUtils.runOnMainThread(() -> doLogout(type, message, listener));
    }

    /**
     * hasRun is read and written only under the lock of the request it guards in logoutCloudHttp.
     */
    private static abstract class TimeoutTask extends EventBus.Task {
        boolean hasRun;

        private TimeoutTask() {
            super();
            this.hasRun = false;
        }
    }

    /**
     * Reports the uid only for status 1 or 2; any other status, or no user, yields 0.
     */
    @Override
    public int getLoginUid() {
        if (this.userInfo == null) {
            return 0;
        }
        if (1 != this.userInfo.getLoginStatus() && 2 != this.userInfo.getLoginStatus()) {
            return 0;
        }
        return this.userInfo.getUid();
    }

    @Override
    public void autoLogin() {
        ThreadUtils.runOnMainThread(() -> doAutoLogin());
    }

    /**
     * Uses logout type 2, the same type validateLoginStatus uses for an invalid user.
     */
    @Override
    public void logoutWithReason(String reason) {
        logout(2, reason);
    }

    private static Object assertLoginResultMainThread() {
        return "UserInfoMgrImpl-onLoginHandlerResult must run in MainThread";
    }

    /**
     * Returns the live field, so changes to it, as changeToOfflineLogin makes, alter the current
     * user at once.
     */
    @Override
    @NonNull
    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Posted, so the field changes only when the main thread runs applyUserInfo.
     */
    @Override
    public void updateUserInfo(final UserInfo user) {
        ThreadUtils.runOnMainThread(() -> applyUserInfo(user));
    }

    /**
     * Posted; initUserInfoLocal returns at once on every call after the first.
     */
    @Override
    public void initUserInfo() {
        ThreadUtils.runOnMainThread(() -> initUserInfoLocal());
    }

    /**
     * Reports a finished server logout as (true, false); used only by logoutCloudHttp.
     */
    private static Unit notifyLogoutListener(UserStateListener.ActionCallback listener) {
        listener.onStateChanged(true, false);
        return null;
    }
}
