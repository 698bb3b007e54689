package cn.zenrevik.unkeep.mod.userinfo.box;

import android.text.TextUtils;

import java.util.Map;

import api.AccountApi;
import app.model2.RequestResult;
import app.userinfo.CancelableCallback;
import app.userinfo.LoginManager;
import app.userinfo.LoginNotifier;
import app.userinfo.LoginResultHandler;
import app.userinfo.ResultCallback;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.open.inner.ErrorCode;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoDataRWHelper;
import logging.Logger;
import presenter.BasePresenter;
import task.Cancelable;

/**
 * One login at the account service. A user in the answer becomes the signed-in user (online) and
 * is saved; the observers are told the result unless notifying is off; then the manager's
 * callback runs. A cancelled login reports nothing.
 */
public abstract class BaseLoginHandler implements CancelableCallback, LoginResultHandler {

    private static final String TAG = "LoginHandler";

    private Cancelable request;
    private volatile boolean canceled;
    private boolean retry;
    private boolean notify = true;

    /** The kind of login at the service ("np", "auto", "mobile", "token"). */
    protected abstract String kind();

    protected abstract Map<String, Object> query();

    /** The login type the signed-in user gets. */
    protected abstract String loginType();

    /**
     * @param mode 0 logs in without telling the observers, any other value tells them
     */
    public void setNotifyMode(int mode) {
        notify = mode != 0;
    }

    @Override
    public void start(ResultCallback cb) {
        request = AccountApi.login(kind(), query(), result -> finish(cb, result));
    }

    private void finish(ResultCallback cb, RequestResult<UserInfo> result) {
        if (canceled) {
            return;
        }
        UserInfo user = result == null ? null : result.getData();
        boolean ok = result != null && result.isOk() && user != null && user.getUid() > 0
                && !TextUtils.isEmpty(user.getSid());
        int code = result == null ? 0 : result.getCode();
        String message = result == null ? "" : result.getMessage();
        retry = !ok && BasePresenter.mapErrorCode(code) == BasePresenter.STATE_NETWORK;
        Logger.log(TAG, kind() + " login ok:" + ok + " code:" + code + " msg:" + message);
        if (ok) {
            user.setLoginStatus(UserInfo.STATUS_ONLINE);
            user.setLoginType(loginType());
            onLoggedIn(user);
            LoginManager.getInstance().updateUserInfo(user);
            UserInfoDataRWHelper.saveUserInfo(user, true);
            code = ErrorCode.LoginErrorCode.SUCCESS.getCode();
        } else {
            onFailed(retry);
        }
        if (notify) {
            LoginNotifier.notifyResult(ok, code, message);
        }
        if (cb != null) {
            cb.onResult(ok, message, String.valueOf(code), this);
        }
    }

    /** Lets a login keep more of the user than the service sends. */
    protected void onLoggedIn(UserInfo user) {
    }

    /**
     * @param noAnswer the service could not be reached
     */
    protected void onFailed(boolean noAnswer) {
    }

    @Override
    public void cancel() {
        canceled = true;
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public boolean shouldRetry() {
        return retry;
    }
}
