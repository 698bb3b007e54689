/*
 * Holds the server pay switches and audition settings in an eagerly created singleton and decides
 * when to prompt for VIP or Hi-Res quality. requestSwitchInfo issues two requests. The pay-switch
 * result is parsed into flags, observers are notified and the ad presenter is updated; the
 * audition info is kept as tryInfo, and its first child id is handed to ChargeHelper. The string
 * fields of tryInfo are parsed to ints on each read and fall back to 0. Counters for dialogs shown
 * and auditions played live in the AD_CACHE preferences; markVipDialogShown and addAuditionCount
 * advance them, and shouldShowVipDialog reads them.
 */
package app.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.playback.state.PaySwitchResult;
import app.playback.state.SwitchItem;
import app.playback.state.TryChildInfo;
import app.playback.state.TrySwitchInfo;
import app.model2.RequestResult;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.unkeep.vip.charge.ChargeHelper;

import ad.AdPresenter;
import api.MusicApi;
import callback.ResultCallback;
import prefs.PreferenceStore;
import event.EventBus;
import logging.Logger;
import message.MessageIds;
import observer.PaySwitchInfoObserver;
import userinfo.UserInfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaySwitchUtil {
    private static String TAG = "PaySwitchUtil";
    private static PaySwitchUtil INSTANCE = new PaySwitchUtil();
    private boolean supportsSVip = false;
    private boolean supportsDigestAlbum;
    private TrySwitchInfo tryInfo;
    private TryChildInfo tryChildInfo;
    //-1 未请求,0 请求中，1 请求成功，2 请求失败
    private int requestState = -1;
    private boolean digestSwitchOn = false;
    /**
     * Registry of switch items, kept unique by key through addSwitchItem.
     */
    private List<SwitchItem> switchItems = new ArrayList<>();

    public static PaySwitchUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A null result leaves every flag at its previous value; each switch counts as on only when
     * the server value is exactly 1.
     */
    private void parseSwitchInfo(PaySwitchResult data) {
        if (data != null) {
            supportsSVip = data.getSuperVipSwitch() == 1;
            supportsDigestAlbum = data.getDigestAlbumSwitch() == 1;

            Logger.log(TAG, "支持超会 " +
                    "parseSwitchInfo isSupportSVip :" + supportsSVip
                    + " value:" + data.getSuperVipSwitch() + " :"
                    + supportsSVip + ",isSupportPayContentDigestAlbumSwitch:" +
                    supportsDigestAlbum + " value:" +
                    data.getDigestAlbumSwitch());
            // Observers registered for PAY_SWITCH_INFO are told that the switches arrived.
            EventBus.getInstance().post(MessageIds.PAY_SWITCH_INFO, new EventBus.EventCallback<PaySwitchInfoObserver>() {
                @Override
                public void call() {
                    Logger.log(TAG, "send IPaySwitchInfoOb_Success");

                    ob.onPaySwitchInfoSuccess();
                }
            });

            digestSwitchOn = data.getDigestSwitch() == 1;

            AdPresenter.getInstance().onPaySwitchInfo(data);
        }
    }

    public void addSwitchItem(SwitchItem item) {
        if (item == null) return;
        // An item whose key is already present is dropped, so the first registration for a key
        // wins.
        if (findSwitchItem(item.getKey()) == null) switchItems.add(item);
    }

    public SwitchItem findSwitchItem(String key) {
        for (int i = 0; i < switchItems.size(); i++) {
            final SwitchItem switchItem = switchItems.get(i);
            if (switchItem == null) continue;
            // A null or empty key never matches, so the scan ends and null is returned.
            if (!StringUtils.isNotEmpty(key)) continue;
            if (key.equals(switchItem.getKey())) return switchItem;
        }
        return null;
    }

    public TryChildInfo getTryChildInfo() {
        return tryChildInfo;
    }

    public TrySwitchInfo getTryInfo() {
        return tryInfo;
    }

    /**
     * A missing or unparsable value gives 0, which shouldShowVipDialog reads as no frequency
     * limit.
     */
    public int getShowSuperFrequency() {
        TrySwitchInfo tryInfo = getTryInfo();
        if (tryInfo != null) {
            try {
                return Integer.parseInt(tryInfo.getShowFrequency());
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Gives 0 when the value is missing or unparsable; shouldShowVipDialog reads 0 as no total
     * limit.
     */
    public int getShowSuperSumCount() {
        TrySwitchInfo tryInfo = getTryInfo();
        if (tryInfo != null) {
            try {
                return Integer.parseInt(tryInfo.getShowSumCount());
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * A parse failure is printed and gives 0, which stops shouldShowVipDialog from showing.
     */
    public int getSuperVipEnabled() {
        TrySwitchInfo tryInfo = getTryInfo();
        if (tryInfo != null) {
            try {
                return Integer.parseInt(tryInfo.getSuperVipEnabled());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /** How long the super VIP dialog stays, s; 0 when missing or unparsable. */
    public int getShowSuperTime() {
        TrySwitchInfo tryInfo = getTryInfo();
        if (tryInfo != null) {
            try {
                return Integer.parseInt(tryInfo.getShowSuperTime());
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Gives 0 when the value is missing or unparsable; requestSwitchInfo passes the value to the
     * player only when it is positive.
     */
    public int getTryEndPauseTime() {
        TrySwitchInfo tryInfo = getTryInfo();
        if (tryInfo != null) {
            try {
                return Integer.parseInt(tryInfo.getTryEndPauseTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void requestSwitchInfo() {
        // Requests start only from not-yet-requested (-1) or failed (2); while one is in flight
        // (0) or after success (1), calls do nothing. The state is set to 0 before sending, so a
        // repeat call cannot start a second pair of requests.
        if (requestState == -1
                || requestState == 2) {
            Logger.log(TAG, "init requestState" + requestState);
            requestState = 0;
            // 支付开关，数字专辑开关
            MusicApi.requestPaySwitch(new ResultCallback<PaySwitchResult>() {
                @Override
                public void onResult(RequestResult<PaySwitchResult> result) {
                    if (result.isOk()) {
                        // requestState follows only this pay-switch request; the audition request
                        // below never changes it.
                        requestState = 1;
                        PaySwitchResult data = result.getData();
                        parseSwitchInfo(data);
                    } else {
                        requestState = 2;
                        Logger.log(TAG, "result:" + result.getCode() + " message:" + result.getMessage());
                    }
                }
            });

            // 音质试听
            MusicApi.requestTryInfo(new ResultCallback<TrySwitchInfo>() {
                @Override
                public void onResult(RequestResult<TrySwitchInfo> result) {
                    // A failed or empty response clears tryInfo, so every try getter then returns
                    // 0.
                    if (result.isOk() && result.getData() != null) {
                        tryInfo = result.getData();
                        int pauseTime = getTryEndPauseTime();
                        if (pauseTime > 0) {
                            account.PlayerManager.getPlayer().setTryEndPauseTime(pauseTime);
                        }
                        if (result.getData().getChildInfos() != null
                                && result.getData().getChildInfos().size() > 0) {
                            // Only the first child entry is used, cast from the list's element
                            // type.
                            tryChildInfo = (TryChildInfo) result.getData().getChildInfos().get(0);
                            // 设置试听的子id
                            ChargeHelper.setTryChildId(tryChildInfo.getChildId());
                        } else {
                            Logger.error(TAG, "音质试听 paySwitchTryChildInfo null");
                            tryChildInfo = null;
                        }
                        Logger.error(TAG, "音质试听 paySwitchTryChildInfo :" + tryChildInfo + " ,tryEndPauseTime:" + pauseTime);
                    } else {
                        Logger.error(TAG, "音质试听 paySwitchTryInfo null");
                        tryInfo = null;
                    }
                }
            });
        }
    }

    public boolean shouldShowVipDialog() {
        Music music = account.PlayerManager.getPlayer().getCurrentMusic();
        int count = getShowSuperSumCount();
        int frequency = getShowSuperFrequency();
        int showCount = PreferenceStore.getInt("AD_CACHE", "super_vip_show_count", 0);
        int displayCount = PreferenceStore.getInt("AD_CACHE", "play_audition_count", 0);
        Logger.debug(TAG, StringUtils.format(" isShowSuperPayWeb showSuperSumCount:%s showSuperFrequency:%s showSuperCount:%s playAuditionCount:%s", count, frequency, showCount, displayCount));

        // The frequency test spaces out the prompt: with frequency 3 it passes at audition counts
        // 1, 4 and 7, where (count - 1) % 3 is 0, while a count of 0 gives -1 in Java and never
        // passes. A total limit of 0 removes the cap on showCount.
        boolean isShow = false;
        // 非会员 && 开关开启 && 次数不超过总数 && count%最低 == 0 && music是vip && 音质不免费
        if (!UserInfoHelper.isVerified() && getSuperVipEnabled() > 0
                && (count == 0 || showCount < count)
                && (frequency == 0 || (displayCount - 1) % frequency == 0)
                && music != null && music.isVipAny() && !music.isFreeStreamable()) {
            isShow = true;
        }
        return isShow;
    }

    public boolean isDigestSwitchOn() {
        return digestSwitchOn;
    }

    public boolean isSupportsDigestAlbum() {
        // A failed request is retried here, but the flag is returned at once, so it keeps its old
        // value until the new response is parsed.
        if (requestState == 2) requestSwitchInfo();
        return supportsDigestAlbum;
    }

    public boolean isSupportsSVip() {
        if (requestState == 2) requestSwitchInfo();
        return supportsSVip;
    }

    public void addAuditionCount() {
        int count = PreferenceStore.getInt("AD_CACHE", "play_audition_count", 0);
        // The counter wraps after 1000: a stored 1001 resets to 0 and is saved as 1, so the
        // frequency test in shouldShowVipDialog starts over from the first audition.
        if (count > 1000) {
            count = 0;
        }
        PreferenceStore.putInt("AD_CACHE", "play_audition_count", ++count, false);
    }

    public void markVipDialogShown() {
        int showCount = PreferenceStore.getInt("AD_CACHE", "super_vip_show_count", 0);
        long timestamp = PreferenceStore.getLong("AD_CACHE", "super_vip_show_time", 0l);
        // 同一天
        if (timestamp <= 0 || DateUtils.isToday(timestamp)) {
            showCount += 1;
            PreferenceStore.putInt("AD_CACHE", "super_vip_show_count", showCount, false);
            PreferenceStore.putLong("AD_CACHE", "super_vip_show_time", System.currentTimeMillis(), false);
        } else {
            // 重置次数
            showCount = 1;
            PreferenceStore.putInt("AD_CACHE", "super_vip_show_count", showCount, false);
            PreferenceStore.putLong("AD_CACHE", "super_vip_show_time", System.currentTimeMillis(), false);
        }
    }


    public void showHiresDialog(String title, String content) {
        // Nothing is shown when Hi-Res is already the default quality or the current list is
        // empty.
        if (account.PlayerManager.getSettings().getDefaultQualityIndex() == MusicQuality.HIRES.ordinal()) {
            return;
        }
        final MusicList mCurrentList = account.PlayerManager.getPlayer().getCurrentList();
        if (mCurrentList == null || mCurrentList.getMusics().size() == 0) {
            return;
        }
        // The dialog is shown at most once per day per user. The day's user ids are stored
        // comma-joined, and the lookup below matches a whole id in that string.
        String curData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String saveData = PreferenceStore.getString("appconfig", "key_is_show_hires", "");
        String saveUid = PreferenceStore.getString("appconfig", "key_is_show_hires_uid", "");

        String userId = "" + UserInfoHelper.getUserInfo().getUid();
        Logger.log(TAG, "showHiresDialog data:" + curData + "  saveData:" + saveData + "  --uid" + userId + "  saveUid:" + saveUid);

        if (curData.equals(saveData)) {
            if (!TextUtils.isEmpty(saveUid)) {
                // The commas added on both sides keep part of an id from matching: with saved
                // "12,34" and user 3, ",12,34," is searched for ",3,", nothing is found, and
                // "12,34,3" is stored.
                if (("," + saveUid + ",").contains("," + userId + ",")) {
                    return;
                }
                userId = saveUid + "," + userId;
            }
            // The record is written before the dialog appears, so cancelling still counts as shown
            // for today.
            PreferenceStore.putString("appconfig", "key_is_show_hires_uid", userId, false);
        } else {
            PreferenceStore.putString("appconfig", "key_is_show_hires", curData, false);
            PreferenceStore.putString("appconfig", "key_is_show_hires_uid", userId, false);
        }

        DialogUtils.showTextButtonsDialog(MainActivity.getActiveInstance(), title,
                content,
                "好的", "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Confirming sets Hi-Res as the quality, then replays the captured
                                // list from the player's current position.
                                PlayController.getInstance().setQuality(MusicQuality.HIRES.ordinal());
                                int curPosition = account.PlayerManager.getPlayer().getCurrentPosition();
                                PlayController.getInstance().replacePlaylistAndPlay(mCurrentList.getMusics(), curPosition);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                            }
                            break;
                        }
                    }
                });
    }
}
