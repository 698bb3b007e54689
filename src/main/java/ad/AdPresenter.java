package ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import adrequest.AdRequester;
import aditem.AdItem;
import app.data.AdInfo;
import app.data.TrackInfo;
import app.model2.RequestResult;
import app.music.placeholder.SentinelHolder;
import app.playback.state.PaySwitchResult;
import banner.BannerAdapter;
import callback.ResultCallback;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.commercialization.FreeModeType;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import event.EventBus;
import freemode.FreeModeListener;
import freemode.FreeModeObserver;
import freemode.FreeModeState;
import logging.Logger;

/**
 * The app's ads and free mode. Ads are shown only as the ad service sends them. Free mode is
 * offered when the pay switches say so, and opens only when the music service grants it for the
 * token the pay page gave; its state is announced to the FreeModeListeners.
 */
public final class AdPresenter implements FreeModeObserver {

    private static final String TAG = "AdPresenter";
    private static final int FREE_MODE_OPEN = 1;
    private static final int FREE_MODE_CLOSE = 0;

    private static final AdPresenter INSTANCE = new AdPresenter();

    /** Tips bubble: 0 none, 1 small, 2 big. */
    public static int bubbleStyle;
    public static int tipsDelaySeconds;
    public static int tipsDurationSeconds;
    public static int maxTipsCount;
    public static String freeModeTipsValue;
    public static FreeModeType freeModeType = FreeModeType.HIDDEN;
    /** Seconds left of open free mode, as the top bar counts them down. */
    public static int remainingSeconds;
    /** Seconds of free mode the service granted. */
    public static long freeModeTime;
    /** The free-mode token the pay page gave. */
    public static String token;
    /** The ad settings of the pay switches, as JSON. */
    public static String adConfig;
    /** End of a quality unlock earned by an ad; 0 when none. */
    public static long unlockTime;
    /** 1 while an ad popup shows, -1 after it closed. */
    public static int adState;
    /** 1 once an ad page has been opened. */
    public static int openFlag;
    public static List<AdItem> adItems;

    private boolean freeMode;
    private boolean bound;
    private Dialog popup;

    private AdPresenter() {
    }

    public static AdPresenter getInstance() {
        return INSTANCE;
    }

    /** Takes the free-mode settings of the pay switches. */
    public void onPaySwitchInfo(PaySwitchResult data) {
        if (data == null) {
            return;
        }
        bubbleStyle = data.getBubbleStyle();
        tipsDelaySeconds = data.getTipsDelaySeconds();
        tipsDurationSeconds = data.getTipsDurationSeconds();
        maxTipsCount = data.getMaxTipsCount();
        freeModeTipsValue = data.getFreeModeTips();
        adConfig = data.getAdConfig();
        if (data.getFreeModeSwitch() != 1) {
            freeModeType = FreeModeType.HIDDEN;
        } else if (freeModeType == FreeModeType.HIDDEN) {
            freeModeType = FreeModeType.CLOSE;
        }
        refreshStatus();
    }

    /** Reads the tips settings that the ad settings override. */
    public void loadConfig() {
        if (TextUtils.isEmpty(adConfig)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(adConfig);
            bubbleStyle = json.optInt("bubbleStyle", bubbleStyle);
            tipsDelaySeconds = json.optInt("tipsDelaySeconds", tipsDelaySeconds);
            tipsDurationSeconds = json.optInt("tipsDurationSeconds", tipsDurationSeconds);
            maxTipsCount = json.optInt("maxTipsCount", maxTipsCount);
        } catch (JSONException e) {
            Logger.e(TAG, "bad ad config " + e.getMessage());
        }
    }

    /** Listens for the pay page's free-mode login, once. */
    public void bind() {
        if (!bound) {
            bound = true;
            EventBus.getInstance().register(SentinelHolder.FREE_MODE_OBSERVER, this);
        }
    }

    /** Announces the current free-mode state again. */
    public void refreshStatus() {
        long seconds = freeModeType == FreeModeType.OPEN ? remainingSeconds : 0;
        notifyFreeMode(freeModeType, seconds);
    }

    public void hideAds() {
        dismissPopup();
    }

    public void setFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
    }

    /** Asks the music service to open free mode for the stored token. */
    public void start() {
        if (!freeMode || TextUtils.isEmpty(token)) {
            return;
        }
        AdRequester.requestFreeMode(FREE_MODE_OPEN, token, new ResultCallback<TrackInfo>() {
            @Override
            public void onResult(RequestResult<TrackInfo> result) {
                TrackInfo info = result == null ? null : result.getData();
                if (info == null || info.state != FREE_MODE_OPEN || info.size <= 0) {
                    Logger.i(TAG, "free mode not granted");
                    return;
                }
                freeModeTime = info.size;
                remainingSeconds = (int) info.size;
                freeModeType = FreeModeType.OPEN;
                notifyFreeMode(FreeModeType.OPEN, info.size);
            }
        });
    }

    public void stop() {
        if (freeModeType == FreeModeType.OPEN) {
            freeModeType = FreeModeType.CLOSE;
        }
        remainingSeconds = 0;
        notifyFreeMode(freeModeType, FREE_MODE_CLOSE);
    }

    public void reset() {
        freeMode = false;
        token = null;
        freeModeTime = 0;
        remainingSeconds = 0;
    }

    @Override
    public void onFreeModeLogin() {
        EventBus.getInstance().post(SentinelHolder.FREE_MODE_OBSERVER, new EventBus.EventCallback<FreeModeListener>() {
            @Override
            public void call() {
                ob.onBindPrompt();
            }
        });
    }

    private void notifyFreeMode(final FreeModeType type, final long seconds) {
        FreeModeState.currentType = type;
        FreeModeState.remainSeconds = seconds;
        EventBus.getInstance().post(SentinelHolder.FREE_MODE_OBSERVER, new EventBus.EventCallback<FreeModeListener>() {
            @Override
            public void call() {
                ob.onFreeModeUpdate(type, seconds);
            }
        });
    }

    /** Fills the banner with the ads of its position. */
    public void showBanner(BannerRecyclerView banner, Context context, AdType type, List<AdInfo> ads) {
        if (banner == null || ads == null || ads.isEmpty()) {
            return;
        }
        banner.setBannerAdapter(new BannerAdapter(context, ads, type), ads);
    }

    /** Shows the ad's image in a popup; false when there is nothing to show. */
    public boolean showPopup(AdType type, Context context, AdInfo ad, DialogInterface.OnDismissListener onDismiss) {
        if (ad == null || TextUtils.isEmpty(ad.imageUrl)) {
            return false;
        }
        dismissPopup();
        popup = DialogUtils.showImageAdDialog(context, ad.imageUrl);
        if (popup == null) {
            return false;
        }
        adState = 1;
        if (onDismiss != null) {
            popup.setOnDismissListener(onDismiss);
        }
        return true;
    }

    public boolean showAd(AdType type, Context context, AdInfo ad, DialogInterface.OnDismissListener onDismiss) {
        return showPopup(type, context, ad, onDismiss);
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
