/*
 * Decides how playback reacts when the anti-stealing check reports an invalid session id,
 * reporting true through the SidCheckListener to keep playing or false to stop. All the work runs
 * on a background thread. The first SAME_SID report in the process only attempts automatic
 * re-login. A later report, or a report of another type, asks LoginManager.checkLoginState and
 * maps its callbacks to a result. The two private fields hold the once-per-process retry flag and
 * the time of the last attempt, which limits repeated reports to one every 3 seconds.
 */
package cn.zenrevik.mod.userinfo

import logging.DebugLog
import logging.Logger
import app.activity.ToastUtil
import app.userinfo.LoginManager
import app.userinfo.SessionActions
import session.SidCheckListener
import cn.zenrevik.base.util.ThreadUtils
import cn.zenrevik.unkeep.service.downloader.antistealing.InvalidSidType

/**
 * @file InvalidSidHandler.kt
 * @brief 非法SessionId处理句柄
 */
object InvalidSidHandler {

    /**
     * @param type sid 或 yid 非法
     * @param listener 校验结果回调
     * @brief 进行反盗链sid校验
     */
    fun AntiStealing_InvalidSid(type:Int, errCode:Int, listener:SidCheckListener) {
        ThreadUtils.runOnBackground {
            Logger.info("InvalidSidHandler", "AntiStealing_InvalidSid sidType:${type}  errCode:${errCode}")

            //只能重试一次
            if (type == InvalidSidType.SAME_SID.ordinal && !sidRetried) {
                //表示本次进程中，已经尝试过一次
                sidRetried = true
                val userInfo = LoginManager.getInstance().getUserInfo()
                // A logged-in user, meaning a login state other than 0, is marked with state 2
                // before the re-login decision.
                if (userInfo != null && userInfo.getLoginState() != 0) {
                    userInfo.setLoginState(2);
                }
                //记录是否可以执行自动登录逻辑
                val bAutoLogin : Boolean = LoginManager.getInstance().canAutoRelogin();
                if (bAutoLogin ==false) {
                    listener.onResult(false);

                    val msg = "type:${type}  errCode:${errCode}  msg:无法尝试自动登录逻辑更新sid，暂停播放"
                    Logger.warn("InvalidSidHandler", msg);
                    ToastUtil.show("登录态信息失效，请重新登录。");
                }
                else {
                    //设置时间戳，从现在开始计时，需要间隔一定的时间才能再次调用
                    lastRelogTime = System.currentTimeMillis()

                    val msg = "type:${type}  errCode:${errCode}  msg:尝试自动登录逻辑校验sid"
                    Logger.warn("InvalidSidHandler", msg);
                }
            }
            else {
                // While a login is already running, the report is dropped and the listener gets no
                // result.
                if (LoginManager.getInstance().isLogining()) {
                    val msg = "type:${type}  errCode:${errCode} status:isLogining"
                    Logger.warn("InvalidSidHandler", msg);
                    return@runOnBackground;
                }

                // Zero means no attempt has been made yet, so the first check skips throttling.
                // For example, a last attempt at 10000 ms and a report at 12500 ms give a
                // difference of 2500, which is under 3000, so the report is rejected with a toast.
                if (lastRelogTime > 0) {
                    val timeDiff = System.currentTimeMillis() - lastRelogTime;
                    if (timeDiff < 3 * 1000) {
                        ToastUtil.show("自动登录中，请稍后重新尝试播放下！");

                        val msg = "type:${type}  errCode:${errCode}  msg:回调频率太频繁，先等待上次的"
                        Logger.warn("InvalidSidHandler", msg);
                        return@runOnBackground;
                    }
                }

                //设置时间戳，从现在开始计时，需要间隔一定的时间才能再次调用
                lastRelogTime = System.currentTimeMillis();

                // setTag and onSuccess let playback continue, while onStart and onFailure stop it.
                val bRet = LoginManager.getInstance()
                    .checkLoginState(object : SessionActions {
                        override fun setTag(msg: String) {
                            listener.onResult(true)

                            val logMsg = "type:${type}  errCode:${errCode} msg:onIgnoreFail:${msg}"
                            DebugLog.debug("InvalidSidHandler", logMsg);
                        }

                        override fun onStart() {
                            //登录态失效时，停止播放
                            listener.onResult(false)

                            val msg = "type:${type}  errCode:${errCode} msg:onLoginOutKicked stop play"
                            Logger.warn("InvalidSidHandler", msg);
                        }

                        override fun onSuccess() {
                            listener.onResult(true)

                            val msg = "type:${type}  errCode:${errCode} msg:onLoginCheckOK"
                            DebugLog.debug("InvalidSidHandler", msg);
                        }

                        override fun onFailure() {
                            //登录态失效时，停止播放
                            listener.onResult(false)

                            val msg = "type:${type}  errCode:${errCode} msg:onLoginOutCancelAccount stop play"
                            Logger.warn("InvalidSidHandler", msg);
                        }
                    })
                // A false return means the login-state service could not be called, so playback is
                // stopped at once.
                if (bRet ==false) {
                    listener.onResult(false);

                    val msg = "type:${type}  errCode:${errCode}  msg:无法调用登录态服务校验sid，暂停播放"
                    Logger.warn("InvalidSidHandler", msg);
                    ToastUtil.show("登录态信息失效，请重新登录。");
                }
                else {
                    val msg = "type:${type}  errCode:${errCode}  msg:调用登录态服务校验sid"
                    Logger.warn("InvalidSidHandler", msg);
                }
            }
        }
    }

    //是否尝试过同sid重试
    private var sidRetried = false

    //上一次尝试sid校验的时间
    private var lastRelogTime = 0L
}
