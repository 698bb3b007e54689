/*
 * Decides whether playback may go ahead, opening the VIP page through the active MainActivity when
 * it may not.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.content.Context;

import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import logging.Logger;

import userinfo.UserInfoHelper;

/**
 * 播放权限
 */
public final class PlayPermissionChecker {
    private static final String TAG = "play_checker";


    /**
     * 是否可以播放，不可播放时打开会员页
     *
     * @param from 调用来源
     */
    public final boolean canPlay(Context pContext, boolean canPlayByFreeOrPaidCopy,
                                 int pVipMessage, boolean shouldCheckProductIsVipHd, String from) {
        Logger.trace(TAG, "isUserCanPlay from : " + from);

        // Returns true when the session is valid, or when canPlayByFreeOrPaidCopy is false and
        // isVerified reports true. Otherwise it opens the VIP page if a MainActivity is active and
        // returns false.
        boolean isVip = UserInfoHelper.isSessionValid();
        boolean isUnverified = UserInfoHelper.isVerified();

        if (isVip || (!canPlayByFreeOrPaidCopy && isUnverified)) {

            return true;
        }
        MainActivity activeInstance = MainActivity.getActiveInstance();
        if (activeInstance != null) {
            activeInstance.openVipPage(from, false);
        }
        return false;
    }

    public final boolean canPlayWithTips(Context pContext,
                                        boolean canPlayByFreeOrPaidCopy, String from) {
        // Calls canPlay with canPlayByFreeOrPaidCopy set to false and the listen-quality tips
        // string. The result therefore depends only on the session and verification state.
        return canPlay(pContext, false,
                R.string.dialog_vip_open_listen_quality_tips, false, from);

    }

}
