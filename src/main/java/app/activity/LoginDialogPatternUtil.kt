/*
 * Fetches VIP info and an activity link from MusicApi and shows the link in a dialog on the
 * current activity. A successful fetchVipInfo must come first: requestLink does nothing until the
 * cached vipInfo reports a current type equal to its activity type. It also skips users whose type
 * is not-active, active or all. The link response then selects a one-button confirm dialog when it
 * carries no url, or a three-button dialog that shows the url.
 */
package app.activity

import api.MusicApi
import app.model2.LinkInfo
import app.model2.RequestResult
import app.model2.VipInfo
import cn.zenrevik.base.bean.UserInfo
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import logging.Logger
import userinfo.UserInfoHelper

object LoginDialogPatternUtil {

    /**
     * Holds the last successful fetch; failed or null responses keep the previous value.
     */
    var vipInfo: VipInfo? = null
        private set

    private val requestCode = 10002

    /**
     * 请求活动链接
     * 非活动链接类型, 不进行请求处理
     */
    fun requestLink() {
        Logger.log("LoginDialogPatternUtil", "requestLinkV7:${UserInfoHelper.getUserInfo().userType}")
        if (!isLinkValid()) {
            Logger.log("LoginDialogPatternUtil", "不是活动类型，不需要请求")
            return
        }
        // Only user types other than these three go on to the request.
        if ((UserInfo.TYPE_NOT_ACTIVE == UserInfoHelper.getUserInfo().userType) ||
            (UserInfo.TYPE_ACTIVE == UserInfoHelper.getUserInfo().userType) ||
            UserInfo.TYPE_ALL == UserInfoHelper.getUserInfo().userType
        ) {
            Logger.log("LoginDialogPatternUtil", "非主动主动,不需要请求")
            return
        }
        MusicApi.requestLink(requestCode) {
            //显示确认框
            showLinkDialog(it)
        }
    }

    private fun showLinkDialog(rr: RequestResult<*>?) {
        if (rr == null) {
            return
        }
        if (rr.isOk()) {
            // Assumes a successful link response always carries LinkInfo; any other data throws
            // ClassCastException.
            val url = (rr.data as LinkInfo).url
            val tip = (rr.data as LinkInfo).tip
            // A null or empty url gives a plain confirm dialog that shows only the tip.
            if (url.isNullOrEmpty()) {
                //普通确认弹窗
                DialogUtils.showConfirmDialog(PlaybackController.getInstance().getCurrentActivity(),
                    "",
                    tip,
                    "确认") { dialog, _ -> DialogUtils.dismissDialog(dialog) }
            } else {
                DialogUtils.showThreeButtonDialog(PlaybackController.getInstance().getCurrentActivity(),
                    "",
                    url,
                    tip,
                    "确认",
                    null,
                    null) { dialog, _ -> DialogUtils.dismissDialog(dialog) }
            }
        } else {
            Logger.error("LoginDialogPatternUtil", "fetchLink7Vip fail code :${rr.code} ," + rr.message)
        }
    }

    /**
     * 请求 vip 信息
     */
    fun fetchVipInfo() {
        MusicApi.requestVipInfo {
            onVipInfoFetched(it)
        }
    }

    private fun onVipInfoFetched(rr: RequestResult<*>?) {
        if (rr != null && rr.isOk()) {
            vipInfo = rr.data as VipInfo
        }
    }

    /**
     * 当前是否为活动类型
     */
    fun isLinkValid(): Boolean {
        // Null until a fetch succeeds, so the check is false until then.
        vipInfo ?: return false
        return vipInfo!!.currentType == vipInfo!!.activityType
    }

}
