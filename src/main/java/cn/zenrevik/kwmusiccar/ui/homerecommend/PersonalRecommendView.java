/*
 * Builds and drives the personal-recommend card on the home page: a daily-recommend tile, a
 * guess-hobby radio tile, favorite and recently-played tiles with song counts, a login QR code and
 * an ad banner that takes the favorite tile's place. The constructor inflates a horizontal or
 * vertical layout, precomputes image-load options sized to the tiles, wires clicks and attaches
 * listeners to the EventBus and the radio manager. Those listeners, the presenter's ad callbacks
 * and the owner's lifecycle calls all funnel into a few refresh methods that redraw from the
 * global recommend flag, player state and list managers. The owner is expected to call
 * onFragmentResume/onFragmentPause around visibility, attachBannerAndCallback/clearBannerCallback
 * in pairs, and unregisterListeners once at the end; the released flag then stops late network
 * callbacks from touching the views.
 */
package cn.zenrevik.kwmusiccar.ui.homerecommend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.LyricManager;
import account.PlayerManager;

import adreport.AdClickReporter;

import adtrack.AdTracker;

import banner.BannerAdapter;
import banner.BannerItemListener;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.fragment.DailyRecommendFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.MyCollectionFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.RecentListFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.limitfreeplay.LimitFreePlayConfig;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.mod.userinfo.login.QrLoginHelper;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;

import com.bumptech.glide.load.DataSource;

import java.util.List;

import app.quarania.QuaraNiaCallback;
import app.quarania.QuaraNiaInfo;
import app.quarania.QuaraNiaListener;

import app.data.AdInfo;

import app.delegate.ModuleFacade;

import app.activity.ConfigStore;
import app.activity.PlayController;
import app.activity.ToastUtil;

import app.listener.BaseListener;
import event.EventBus;
import event.EventKeys;

import guide.GuideReporter;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagerequest.ImageLoadListener;
import imagerequest.ImageLoadRequestListener;
import imagerequest.ImageRequestManager;

import limitfree.LimitFreeManager;

import listmgr.ListManagerAccessor;

import logging.Logger;

import navigation.NavManager;

import app.player.event.EmptyStateListener;
import app.player.event.EmptyUserListener;

import app.player.AdListener;
import app.player.CollectListener;
import app.player.LyricListener;
import app.player.MusicListListener;
import app.player.VipListener;

import prefs.PreferenceStore;

import app.music.placeholder.SentinelHolder;

import app.skin.SkinManager;

import stats.StatisticsReporter;

import userinfo.UserInfoHelper;

/**
 * One onClick serves every tappable tile and dispatches on the view id, so a new clickable view
 * needs both a listener registration in the constructor and a case in onClick.
 */
public class PersonalRecommendView implements View.OnClickListener {
    private static final String TAG = "PersonalView";
    private Context context;
    private HomeRecommendPresenter callback;
    private View rootView;

    private TextView titleText;
    private TextView dateText;
    private TextView recentlyTitle;
    private TextView recentlyCount;
    private TextView favoriteTitle;
    private TextView favoriteCount;
    private TextView hobbyTitle;
    private BannerRecyclerView bannerView;
    private ImageView dailyCover;
    private ImageView dailyPlayButton;
    private View dailyBackground;
    private ImageView recommendImage;
    private ImageView favoriteImage;
    private ImageView recentlyImage;
    private ImageView guessHobbyImage;

    private View recommendLayout;
    private View favoriteLayout;
    private View recentlyLayout;
    private View guessHobbyLayout;

    private boolean isVertical;

    private boolean resumed;

    private ImageView loginQrImage;
    private ImageView qrLoadingImage;
    /**
     * Attached to LOGIN_STATE only when DeviceUtils2.useNewLoginEvent() is true. A toggle reloads
     * both counts, and through updateSongCount it also switches the favorite tile between the
     * count and the login prompt.
     */
    private final LyricListener loginStateListener = new LyricListener() {
        @Override
        public void onLyricToggled(boolean isShow) {
            refreshMusicCounts();
        }

        @Override
        public void onLyricUpdated() {

        }
    };

    /**
     * Attached to USER_INFO. An error re-runs the QR visibility checks; a successful login tears
     * the QR code down. Both paths end in updateSongCount so the favorite tile text follows the
     * new login state.
     */
    private final AdListener qrLoginListener = new EmptyUserListener() {
        @Override
        public void onAdError(boolean success, String errorMessage, int code) {
            showLoginQrIfNeeded();
            updateSongCount();
        }

        @Override
        public void onLoginResult(boolean success, String message, String code) {
            if (success) {
                hideLoginQrCode();
            }
            updateSongCount();
        }
    };
    private ImageView qrStateImage;

    /**
     * Same behaviour as loginStateListener, but attached to LOGIN_STATE_LEGACY when the new login
     * event is off; attach and detach pick between the two with the same check, so that check must
     * give the same answer at both times.
     */
    private LyricListener loginStateListenerLegacy = new LyricListener() {
        @Override
        public void onLyricToggled(boolean isShow) {
            refreshMusicCounts();
        }

        @Override
        public void onLyricUpdated() {

        }
    };

    /**
     * Last known size of the favorite list. It is shown only while logged in and keeps its
     * previous value when the list manager returns no favorite list.
     */
    private int songCount = 0;

    private ImageView guessHobbyPlayButton;
    private TextView topMusicName;

    /**
     * URL of the last daily cover that finished loading, used to skip reloading an unchanged
     * cover. Set to null when recommendations are off so the next enabled refresh always reloads.
     */
    private String lastCoverUrl = "";
    private boolean hasPendingRefresh = false;
    private TextView dayLimitText;
    private TextView limitText;

    /**
     * All option sets are built once in the constructor from dimension resources and the screen
     * width, and applyTheme reuses them on every theme change.
     */
    private final KwRequestOptions roundOptionsLarge;
    private final KwRequestOptions roundOptionsSmall;
    private final KwRequestOptions roundOptionsSmallAlt;
    private final KwRequestOptions roundOptionsLargeNoRadius;
    private final KwRequestOptions cornerOptions;
    private final KwRequestOptions guessHobbyOptions;
    private final KwRequestOptions guessHobbyOptionsVertical;
    private final KwRequestOptions favoriteOptions;
    private final KwRequestOptions favoriteOptionsVertical;


    /**
     * Created lazily on the first attachBannerAndCallback and then reused, so each later attach
     * registers the same instance.
     */
    private QuaraNiaListener refreshListener;
    /**
     * Set by unregisterListeners; the bindPlaybackCallback callbacks check it and return early,
     * because a request started before release can still answer afterwards.
     */
    private boolean released;

    /**
     * Attached to RECOMMEND_SWITCH; onRecommendDialogResult also notifies that key with true,
     * which lands here when the user enables recommendations from the dialog.
     */
    private final VipListener radioListener = this::onRecommendSwitchObserved;

    /**
     * When the app reports an open state and no default daily info is cached yet, this requests it
     * so the daily tile can show its placeholder title and picture.
     */
    private final BaseListener recommendSwitchListener = new EmptyStateListener() {
        @Override
        public void onAppStateChanged(boolean isOpen, boolean isFirstUse) {
            if (isOpen && LyricManager.getQuaraNiaMgr().getLastDefaultInfo() == null) {
                bindPlaybackCallback();
            }
        }
    };

    /**
     * Only the favorite and recently-played lists change the counts; other list names are ignored
     * except the radio list below.
     */
    private final BaseListener playStateListener = new MusicListListener() {
        @Override
        public void onListLoaded() {
            refreshMusicCounts();
        }

        @Override
        public void onListName(String name) {

        }

        @Override
        public void onListDiff(String listName, List<Music> listOld, List<Music> listNew) {
            if (ListType.LIST_MY_FAVORITE.getListName().equals(listName)) {
                refreshMusicCounts();
            }
            if (ListType.LIST_RECENTLY_PLAY.getListName().equals(listName)) {
                refreshMusicCounts();
            }
            // A change to the list with this literal name only redraws the guess-hobby radio tile,
            // not the song counts.
            if (listName.equals("电台")) {
                refreshRadioState();
            }
        }

        @Override
        public void onListRenamed(String oldName, String newName) {

        }

        @Override
        public void onListEmpty() {

        }

        @Override
        public void onListDeleted(String name) {
            if (ListType.LIST_MY_FAVORITE.getListName().equals(name)) {
                refreshMusicCounts();
            }
            if (ListType.LIST_RECENTLY_PLAY.getListName().equals(name)) {
                refreshMusicCounts();
            }
        }

        @Override
        public void onListCreated(String name) {
            if (ListType.LIST_MY_FAVORITE.getListName().equals(name)) {
                refreshMusicCounts();
            }
            if (ListType.LIST_RECENTLY_PLAY.getListName().equals(name)) {
                refreshMusicCounts();
            }
        }

        @Override
        public void onListSynced() {

        }
    };

    /**
     * A limit-free event arriving through onCollectAdded re-evaluates both limit-free labels.
     */
    private final CollectListener playerCallback = new CollectListener() {
        @Override
        public void onCollectAdded(String curId) {
            refreshLimitFreeLabels();
        }

        @Override
        public void onCollectMusic(Music music) {

        }

        @Override
        public void onCollectRemoved(@Nullable String reason) {

        }
    };
    private SourceType sourceType;

    /**
     * Installed as the click handler of the QR state image in showLoginQrIfNeeded, so tapping the
     * error image asks the helper for a fresh code in the same image view.
     */
    private void onLoginQrClick(View v) {
        QrLoginHelper.INSTANCE.refreshQrCode(loginQrImage);
    }

    /**
     * Order matters: views must be looked up before refreshLimitFreeLabels, refreshMusicCounts and
     * applyTheme touch them, and the listeners are attached only after the initial state is drawn.
     */
    public PersonalRecommendView(Activity context, boolean isVertical, HomeRecommendPresenter callback) {
        this.context = context;
        this.isVertical = isVertical;
        this.callback = callback;
        // Large and small tile sizes plus two corner radii; all the image options below are
        // derived from these values and the screen width.
        int largeCornerSize = context.getResources().getDimensionPixelOffset(R.dimen.x26);
        int smallCornerSize = this.context.getResources().getDimensionPixelOffset(R.dimen.x20);
        int bigWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.persion_rec_big_width);
        int bigHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.persion_rec_big_height);
        int smallWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.layout_personal_fav_recent_view_w);
        int smallHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.layout_personal_fav_recent_view_h);

        roundOptionsLarge = ImageLoader.newOptions().size(bigWidth, bigHeight).provideMoodLevel().optCachePolicy().provideAnimMode().transform(new RoundCornerOptions(largeCornerSize));
        roundOptionsLargeNoRadius = ImageLoader.newOptions().size(bigWidth, bigHeight).provideMoodLevel().optCachePolicy().provideAnimMode().transform(new RoundCornerOptions(largeCornerSize));
        roundOptionsSmall = ImageLoader.newOptions().size(smallWidth, smallHeight).provideQuality(80).optCachePolicy().provideMoodLevel().provideAnimMode().transform(ModuleFacade.impl.getUserInfoProvider().roundedCorners(largeCornerSize));
        roundOptionsSmallAlt = ImageLoader.newOptions().size(smallWidth, smallHeight).provideQuality(80).optCachePolicy().provideMoodLevel().provideAnimMode().transform(ModuleFacade.impl.getUserInfoProvider().roundedCorners(largeCornerSize));

        // The guess-hobby tile spans half the screen less two margins; for example a 1920 px
        // screen with margins of 33 and 9 px gives 960 - 33 - 9 = 918 px.
        int guessHobbyWidth = (DisplayUtils.getScreenWidth() / 2)
                - this.context.getResources().getDimensionPixelOffset(R.dimen.x33)
                - this.context.getResources().getDimensionPixelOffset(R.dimen.x9);

        // Keeps a 190:172 width-to-height ratio, computed in float and then truncated: 918 * 172 /
        // 190 = 831.03, so the height becomes 831.
        int guessHobbyHeight = (int) (guessHobbyWidth * 1.0f * 172 / 190);
        // Two stacked tiles share the full height less one margin, half each; with an 831 px
        // height and a 20 px margin that is 831 / 2 - 10 = 415 - 10 = 405 (integer division).
        int stackedTileHeight = guessHobbyHeight / 2 - this.context.getResources().getDimensionPixelOffset(R.dimen.recommend_record_collect_tmargin)/2;
        // Half-width tiles sit side by side; with 918 px and a 6 px gap this is 459 - 6 = 453.
        int halfTileWidth = guessHobbyWidth / 2 - this.context.getResources().getDimensionPixelOffset(R.dimen.x6);
        guessHobbyOptions = ImageLoader.newOptions().size(guessHobbyWidth, guessHobbyHeight).provideMoodLevel().optCachePolicy().provideQuality(80).provideAnimMode().transform(ModuleFacade.impl.getUserInfoProvider().roundedCorners(largeCornerSize));
        guessHobbyOptionsVertical = ImageLoader.newOptions().size(guessHobbyWidth, stackedTileHeight).provideQuality(80).optCachePolicy().provideMoodLevel().provideAnimMode().transform(ModuleFacade.impl.getUserInfoProvider().roundedCorners(largeCornerSize));
        favoriteOptions = ImageLoader.newOptions().size(halfTileWidth, stackedTileHeight).provideAnimMode().optCachePolicy().provideConvertParams().transform(ModuleFacade.impl.getUserInfoProvider().roundedCorners(largeCornerSize));
        favoriteOptionsVertical = ImageLoader.newOptions().size(halfTileWidth, stackedTileHeight).provideAnimMode().optCachePolicy().provideConvertParams().transform(ModuleFacade.impl.getUserInfoProvider().roundedCorners(largeCornerSize));
        cornerOptions = ImageLoader.newOptions().provideMoodLevel().provideAnimMode().optCachePolicy().transform(new RoundCornerOptions(smallCornerSize));
        // Inflated with no parent, so the caller attaches getRootView() to its own container.
        rootView = LayoutInflater.from(this.context).inflate(isVertical ? R.layout.layout_personal_recommend_vertical_control : R.layout.layout_personal_recommend_control, null);

        recommendLayout = rootView.findViewById(R.id.rl_recommend);
        recommendLayout.setOnClickListener(this);
        favoriteLayout = rootView.findViewById(R.id.rl_favorite);
        favoriteLayout.setOnClickListener(this);
        recentlyLayout = rootView.findViewById(R.id.rl_recently);
        recentlyLayout.setOnClickListener(this);
        // Its click listener is installed further down through ViewUtils, together with the daily
        // play button.
        guessHobbyLayout = rootView.findViewById(R.id.rl_guess_hobby);


        dailyBackground = rootView.findViewById(R.id.tv_daily_bg);
        recommendImage = rootView.findViewById(R.id.iv_personal_recommend);
        favoriteImage = rootView.findViewById(R.id.iv_favorite);
        recentlyImage = rootView.findViewById(R.id.iv_recently);
        favoriteTitle = rootView.findViewById(R.id.tv_favorite_title);
        recentlyTitle = rootView.findViewById(R.id.tv_recently_title);
        favoriteCount = rootView.findViewById(R.id.tv_favorite_count);
        recentlyCount = rootView.findViewById(R.id.tv_recently_count);
        dailyCover = rootView.findViewById(R.id.iv_daily_cover);
        dailyPlayButton = rootView.findViewById(R.id.iv_daily_play);

        loginQrImage = rootView.findViewById(R.id.iv_login_qr);
        qrLoadingImage = rootView.findViewById(R.id.iv_qr_loading);
        qrStateImage = rootView.findViewById(R.id.iv_qr_state);
        guessHobbyImage = rootView.findViewById(R.id.iv_guess_hobby);
        topMusicName = rootView.findViewById(R.id.tv_top_music_name);
        dayLimitText = rootView.findViewById(R.id.text_day_limit_des);
        limitText = rootView.findViewById(R.id.text_limit_des);
        // Must follow the lookups of dayLimitText and limitText just above, since it sets their
        // visibility and text.
        refreshLimitFreeLabels();
        ViewUtils.setOnClickListener(this, dailyPlayButton);

        titleText = rootView.findViewById(R.id.tv_title);
        dateText = rootView.findViewById(R.id.tv_date);

        bannerView = rootView.findViewById(R.id.home_banner);
        hobbyTitle = rootView.findViewById(R.id.tv_hobby_title);
        guessHobbyPlayButton = rootView.findViewById(R.id.iv_guess_hobby_play);
        ViewUtils.setOnClickListener(this, guessHobbyLayout);
        ViewUtils.setText(rootView.getResources().getText(R.string.text_guess_hobby), hobbyTitle);
        // recentlyCount is dereferenced directly inside refreshMusicCounts, so this call must stay
        // after that view is found.
        refreshMusicCounts();
        // The radio manager calls back into refreshRadioState; unregisterListeners clears this
        // with null.
        LyricManager.getRadioMgr().setCallback(this::refreshRadioState);
        // Draws the tile backgrounds and text colours for the current skin, then ends in
        // refreshLayout to set the play icons.
        applyTheme(SkinManager.getInstance().isNightMode());
        // An exception from any attach leaves the remaining keys in this block unattached, while
        // construction carries on.
        try {
            EventBus.getInstance().attach(EventKeys.LIMIT_FREE, playerCallback);
            EventBus.getInstance().attach(EventKeys.MUSIC_LIST, playStateListener);
            EventBus.getInstance().attach(EventKeys.APP_STATE, recommendSwitchListener);
            // The same branch in unregisterListeners decides which login listener to detach.
            if (DeviceUtils2.useNewLoginEvent()) {
                EventBus.getInstance().attach(EventKeys.LOGIN_STATE, loginStateListener);
            } else {
                EventBus.getInstance().attach(EventKeys.LOGIN_STATE_LEGACY, loginStateListenerLegacy);
            }
            EventBus.getInstance().attach(EventKeys.USER_INFO, qrLoginListener);
            EventBus.getInstance().attach(SentinelHolder.RECOMMEND_SWITCH, radioListener);
        } catch (Throwable ignore) {

        }
        // The presenter answers through onLoadAdInfoSuccess or onLoadAdInfoFailed, which decide
        // whether the banner or the favorite tile is visible.
        callback.loadFocusPicAd(AdType.HOME_BANNER);
        rootView.post(() -> onRecommendSwitchChanged(isVertical));
        // Sets the favorite tile to the song count or the login prompt before any login event
        // arrives.
        updateSongCount();

        // Content descriptions for accessibility services, one per tile.
        ContentDescUtils.setContentDescription(recommendLayout, R.string.personal_rec_default);
        ContentDescUtils.setContentDescription(favoriteLayout, R.string.text_favorite);
        ContentDescUtils.setContentDescription(recentlyLayout, R.string.text_recently);
        ContentDescUtils.setContentDescription(guessHobbyLayout, R.string.text_guess_hobby);
    }

    private void onRecommendSwitchChanged(boolean isOpen) {
        onRecommendStateEmpty(isOpen);
    }

    /**
     * Reacts to the recommend switch: redraws the daily and radio tiles for the new state, and
     * when recommendations are turned off while the radio is playing it deletes the default radio
     * list and clears the stored current list name.
     */
    private void onRecommendSwitchObserved(boolean isOpen) {
        Logger.trace(TAG, "recommendSwitchObserver open : " + isOpen);
        updateDailyPlayIcon(SkinManager.getInstance().isNightMode(), isOpen);
        updateZalvoTorView(isOpen);
        if (!isOpen) {
            if (LyricManager.getRadioMgr().isPlaying()) {
                IListMgr listManager = ListManagerAccessor.getListMgr();
                MusicList list = listManager.getDefaultMusicList(ListType.LIST_RADIO);
                // Without a radio list nothing is deleted and the stored list name is left
                // unchanged.
                if (list == null) {
                    Logger.debug(TAG, "[recommendSwitchObserver] get radio list failed");
                    return;
                }
                listManager.deleteMusicList(list.getName());
                // Cleared after deleting the list so the preference no longer names the list that
                // was removed.
                PreferenceStore.putString("PlayControl", "CurListName", "", false);
            }

        }
    }

    /**
     * Used as the QuaraNia listener in attachBannerAndCallback, redrawing only the daily tile for
     * the current skin.
     */
    private void refreshPlayState() {
        refreshDailyState(SkinManager.getInstance().isNightMode());
    }

    /**
     * Each of these three QR helpers casts the loading image's drawable to AnimationDrawable, so
     * the layout must give that view an animation-list drawable.
     */
    private void hideQrLoading() {
        qrLoadingImage.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) qrLoadingImage.getDrawable()).stop();
        qrStateImage.setVisibility(View.INVISIBLE);
    }

    private void showQrLoading() {
        qrLoadingImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) qrLoadingImage.getDrawable()).start();
        qrStateImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the state image, which showLoginQrIfNeeded made tappable to load a new code.
     */
    private void showQrError() {
        qrLoadingImage.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) qrLoadingImage.getDrawable()).stop();
        qrStateImage.setVisibility(View.VISIBLE);
    }

    /**
     * Each label is visible only when its limit-free feature is on and its config exists and has
     * not expired; an empty config label falls back to the default string resource. The two blocks
     * are independent, keyed by their own config names.
     */
    private void refreshLimitFreeLabels() {
        if (LimitFreeManager.isDailyLimitFreeOn()) {
            LimitFreePlayConfig config = LimitFreeManager.getConfig("gxh_mc");
            if (config == null || config.isExpired()) {
                ViewUtils.setVisibility(View.GONE, dayLimitText);
            } else {
                ViewUtils.setVisibility(View.VISIBLE, dayLimitText);
                if (TextUtils.isEmpty(config.getLabel())) {
                    ViewUtils.setTextRes(R.string.limit_icon_text, dayLimitText);
                } else {
                    ViewUtils.setText(config.getLabel(), dayLimitText);
                }
            }
        } else {
            ViewUtils.setVisibility(View.GONE, dayLimitText);
        }
        if (LimitFreeManager.isGuessLikeLimitFreeOn()) {
            LimitFreePlayConfig config = LimitFreeManager.getConfig("guess_like");
            if (config == null || config.isExpired()) {
                ViewUtils.setVisibility(View.GONE, limitText);
            } else {
                ViewUtils.setVisibility(View.VISIBLE, limitText);
                if (TextUtils.isEmpty(config.getLabel())) {
                    ViewUtils.setTextRes(R.string.limit_icon_text, limitText);
                } else {
                    ViewUtils.setText(config.getLabel(), limitText);
                }
            }
        } else {
            ViewUtils.setVisibility(View.GONE, limitText);
        }
    }

    /**
     * Returns the current flag at once. When off it also shows a confirm dialog, but the caller
     * has already received false, so after enabling the user must tap the tile again.
     */
    private boolean checkRecommendEnabled() {
        boolean enabled = ConfigStore.isRecommendEnabled();
        if (!enabled) {
            DialogUtils.showConfirmDialog(context, context.getString(R.string.dialog_title), "您已关闭个性化推荐，点击“确定”开启推荐后，可享受每日推荐、猜你喜欢、为你推荐歌单等内容推荐服务", "确定", "取消",
                    (dialog, which) -> onRecommendDialogResult(dialog, which));
        }
        return enabled;
    }

    /**
     * Both buttons dismiss the dialog; only the positive one saves the flag, shows a toast and
     * broadcasts true on RECOMMEND_SWITCH, which reaches radioListener and every other observer of
     * that key.
     */
    private void onRecommendDialogResult(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ConfigStore.setRecommendEnabled(true);
            ToastUtil.postToastForced("个性化推荐已打开");
            EventBus.getInstance().notifyObservers(SentinelHolder.RECOMMEND_SWITCH, new EventBus.EventCallback<VipListener>() {
                @Override
                public void call() {
                    ob.onVipStatus(true);
                }
            });
        }
        dialog.dismiss();
    }

    /**
     * Both outcomes redraw the daily tile, so after a success it can use the cached default info
     * and after an error it falls back to whatever info is already present.
     */
    public void bindPlaybackCallback() {
        LyricManager.getQuaraNiaMgr().requestType0(new QuaraNiaCallback() {
            @Override
            public void onSuccess(QuaraNiaInfo info, List<Music> musicList) {
                if (released) {
                    return;
                }
                refreshDailyState(SkinManager.getInstance().isNightMode());
            }

            @Override
            public void onError(int errorType) {
                if (released) {
                    return;
                }
                refreshDailyState(SkinManager.getInstance().isNightMode());
            }
        });
    }

    /**
     * Refreshes both the daily tile and the radio tile from the stored recommend flag.
     */
    private void refreshLayout(boolean isNight) {
        boolean recommendEnabled = ConfigStore.isRecommendEnabled();
        updateDailyPlayIcon(isNight, recommendEnabled);
        updateZalvoTorView(recommendEnabled);
    }

    private void refreshDailyState(boolean isNight) {
        updateDailyPlayIcon(isNight, ConfigStore.isRecommendEnabled());
    }

    /**
     * With recommendations on, the pause icon appears only when the presenter reports recommend
     * playback and the current track belongs to the daily set; with a null presenter both stay
     * false and the play icon is shown. With recommendations off the tile is blanked and the cover
     * hidden.
     */
    private void updateDailyPlayIcon(boolean isNight, boolean recommendOpen) {
        int nightIcon = R.drawable.daily_play_night;
        int lightIcon = R.drawable.daily_play_light;
        if (recommendOpen) {
            Music curMusic = PlayerStateManager.getInstance().getNowPlayingMusic();
            boolean isPlaying = false;
            boolean isDaily = false;
            if (callback != null) {
                isPlaying = callback.isRecommendPlaying();
                isDaily = LyricManager.getQuaraNiaMgr().isQuaraNiaMusic(curMusic);
            }

            if (isNight) {
                ViewUtils.setImageResource(isPlaying && isDaily ? R.drawable.daily_pause_night : nightIcon, dailyPlayButton);
            } else {
                ViewUtils.setImageResource(isPlaying && isDaily ? R.drawable.daily_pause_light : lightIcon, dailyPlayButton);
            }
            updateDailyCoverImage(isDaily, curMusic, isNight);
        } else {
            ViewUtils.setText("", dateText);
            ViewUtils.setImageResource(!isNight ? lightIcon : nightIcon, dailyPlayButton);
            ViewUtils.setVisibility(View.INVISIBLE, dailyCover);
            ViewUtils.setVisibility(View.INVISIBLE, dailyBackground);
            ViewUtils.setImageResource(isNight ? R.drawable.recommend_bg_night : R.drawable.recommend_bg_light, dailyCover);
            // Reset so the next enabled refresh reloads the cover even if its URL is unchanged;
            // TextUtils.isEmpty treats null as empty in that check.
            lastCoverUrl = null;
        }
    }

    /**
     * Returns early when the view is missing. Logged-in users see the count and have the QR views
     * hidden; others see the login prompt text instead of a count.
     */
    private void updateSongCount() {
        if (favoriteCount == null) {
            return;
        }
        if (UserInfoHelper.isLoggedIn()) {
            favoriteCount.setText(StringUtils.format(context.getString(R.string.text_song_count), songCount));
            hideQrViews();
        } else {
            favoriteCount.setText("扫码登录查看");
        }
    }

    private void refreshRadioState() {
        updateZalvoTorView(ConfigStore.isRecommendEnabled());
    }

    /**
     * The radio tile shows a pause icon only when the radio manager reports playing and the player
     * status is PLAYING or BUFFERING; paused, stopped or recommendations-off all show the play
     * icon. Night mode reuses the daily tile's drawables.
     */
    private void updateZalvoTorView(boolean recommendOpen) {
        boolean isNight = SkinManager.getInstance().isNightMode();
        if (recommendOpen) {
            ViewUtils.setText(LyricManager.getRadioMgr().getDisplayName(), topMusicName);
            if (LyricManager.getRadioMgr().isPlaying()) {
                //电台在播放状态才展示暂停键
                if (PlayerManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING ||
                        PlayerManager.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING) {
                    Logger.debug("TAg", "updateLikeRadioPlayState1");
                    if (isNight) {
                        ViewUtils.setImageResource(R.drawable.daily_pause_night, guessHobbyPlayButton);
                    } else {
                        ViewUtils.setImageResource(R.drawable.icon_like_pause, guessHobbyPlayButton);
                    }
                } else {
                    Logger.debug("TAg", "updateLikeRadioPlayState2");
                    if (isNight) {
                        ViewUtils.setImageResource(R.drawable.daily_play_night, guessHobbyPlayButton);
                    } else {
                        ViewUtils.setImageResource(R.drawable.icon_like_play, guessHobbyPlayButton);
                    }
                }
            } else {
                Logger.debug("TAg", "updateLikeRadioPlayState3");
                if (isNight) {
                    ViewUtils.setImageResource(R.drawable.daily_play_night, guessHobbyPlayButton);
                } else {
                    ViewUtils.setImageResource(R.drawable.icon_like_play, guessHobbyPlayButton);
                }
            }
        } else {
            ViewUtils.setText("", topMusicName);
            if (isNight) {
                ViewUtils.setImageResource(R.drawable.daily_play_night, guessHobbyPlayButton);
            } else {
                ViewUtils.setImageResource(R.drawable.icon_like_play, guessHobbyPlayButton);
            }
        }
    }

    /**
     * When the current track is a daily one the title is "name-artist" and the cover is the
     * player's; otherwise the placeholder name and picture of the last default info are used. With
     * no info the title is empty and no URL is set, so the previous cover image stays.
     */
    private void updateDailyCoverImage(boolean isDaily, Music music, boolean isNight) {
        String title;
        String dailyCoverUrl = null;
        if (isDaily) {
            title = formatMusicTitle(music);
            String coverUrl = PlayerStateManager.getInstance().getPlayerState().getCoverUrl();
            if (coverUrl != null) {
                dailyCoverUrl = coverUrl;
            }
        } else {
            QuaraNiaInfo quaraNiaInfo = LyricManager.getQuaraNiaMgr().getLastDefaultInfo();
            if (quaraNiaInfo != null) {
                title = quaraNiaInfo.getPlaceHolderName();
                dailyCoverUrl = quaraNiaInfo.getPlaceHolderPic();
            } else {
                title = "";
            }
        }
        ViewUtils.setText(title, dateText);

        ViewUtils.setVisibility(View.VISIBLE, dailyCover);
        ViewUtils.setVisibility(View.VISIBLE, dailyBackground);
        if (!TextUtils.isEmpty(dailyCoverUrl)) {
            // Example: with cover A already loaded, a refresh with A returns here before the
            // background is hidden; a refresh with B continues and loads B.
            if (!TextUtils.isEmpty(lastCoverUrl)) {
                if (lastCoverUrl.equals(dailyCoverUrl)) {
                    return;
                }
            }
            // The background stays hidden while loading and reappears only on success; a failed
            // load leaves it hidden and lastCoverUrl unchanged, so the next refresh retries.
            ViewUtils.setVisibility(View.GONE, dailyBackground);
            // Copied into a final local because the anonymous listener below captures it.
            final String url = dailyCoverUrl;
            requestManager().loadUrl(dailyCoverUrl).apply(cornerOptions)
                    .listener(new ImageLoadRequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, ImageLoadListener target, DataSource dataSource, boolean isFirstResource) {
                            // lastCoverUrl is recorded only here, after a successful load, which
                            // keeps the skip check above from hiding a cover that never arrived.
                            lastCoverUrl = url;
                            ViewUtils.setVisibility(View.VISIBLE, dailyBackground);
                            // Returning false, as in Glide's listener contract, leaves the loader
                            // to put the image into the target itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable Exception e, Object model, ImageLoadListener target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(dailyCover);
        }
    }

    private void onRecommendStateEmpty(boolean isFirstUse) {
        // no-op
    }

    /**
     * Guards run in order: never in the vertical layout, hidden when the QR feature is disabled,
     * skipped when the view is missing or the fragment is not resumed, and hidden when already
     * logged in. Only then is the code shown, with onQrStateChanged receiving the helper's state
     * updates.
     */
    private void showLoginQrIfNeeded() {
        Logger.log(TAG, "showLoginQrCodeIfNeeded");
        if (isVertical) {
            Logger.log(TAG, "showLoginQrCodeIfNeeded-return-isVertical");
            return;
        }
        if (!ModuleFacade.impl.getSearchProvider().isLoginQrEnabled()) {
            hideQrViews();
            Logger.log(TAG, "showLoginQrCodeIfNeeded-return-NotShow");
            return;
        }
        if (loginQrImage == null) {
            Logger.log(TAG, "showLoginQrCodeIfNeeded-return-ivQrCode==null");
            return;
        }
        if (!resumed) {
            Logger.log(TAG, "showLoginQrCodeIfNeeded-return-pause");
            return;
        }
        if (UserInfoHelper.isLoggedIn()) {
            Logger.log(TAG, "showLoginQrCodeIfNeeded-return-logined");
            hideLoginQrCode();
            return;
        }
        loginQrImage.setVisibility(View.VISIBLE);
        QrLoginHelper.INSTANCE.showQrCode(loginQrImage, this::onQrStateChanged);
        // A tap on the state image loads a new QR code.
        qrStateImage.setOnClickListener(this::onLoginQrClick);
    }

    /**
     * Called on pause and on login. It stops the loading animation and releases the QR login
     * helper; a resume or a logout shows a new QR code.
     */
    private void hideLoginQrCode() {
        Logger.log(TAG, "hideLoginQrCode");
        if (loginQrImage == null) {
            Logger.log(TAG, "hideLoginQrCode-return-ivQrCode==null");
            return;
        }
        loginQrImage.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) qrLoadingImage.getDrawable()).stop();
        QrLoginHelper.INSTANCE.release();
    }

    /**
     * Falls back to the application instance when no context is held, so image loading always gets
     * a non-null context.
     */
    @NonNull
    private ImageRequestManager requestManager() {
        Context ctx = (context == null ? KwApp.getInstance() : context);
        return ImageLoader.with(ctx);
    }

    @NonNull
    private static String formatMusicTitle(Music music) {
        return music.name + "-" + music.artist;
    }

    /**
     * Unlike the QR helpers above, this checks each view for null first, because it is also
     * reached from updateSongCount and from showLoginQrIfNeeded.
     */
    private void hideQrViews() {
        if (qrLoadingImage != null) {
            qrLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) qrLoadingImage.getDrawable()).stop();
        }
        if (qrStateImage != null) {
            qrStateImage.setVisibility(View.INVISIBLE);
        }
        if (loginQrImage != null) {
            loginQrImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Codes from the QR helper: 2 hides the loading animation, 3 and 4 show the tappable error
     * image, 10 leaves the views untouched, and every other code shows the loading animation.
     */
    private void onQrStateChanged(int reason) {
        switch (reason) {
            case 2:
                hideQrLoading();
                break;
            case 3:
            case 4:
                showQrError();
                break;
            case 10:
                break;
            default:
                showQrLoading();
                break;
        }
    }

    /**
     * Clears resumed before hiding so a login event during pause cannot bring the QR code back.
     */
    public void onFragmentPause() {
        Logger.info(TAG, "PersonalView-[onFragmentPause]");
        resumed = false;
        hideLoginQrCode();

    }

    /**
     * Sets resumed first because showLoginQrIfNeeded returns early while it is false.
     */
    public void onFragmentResume() {
        Logger.info(TAG, "PersonalView-[onFragmentResume]");
        resumed = true;
        showLoginQrIfNeeded();
    }

    /**
     * The favorite tile and the banner share a slot: failure shows the tile, success shows the
     * banner.
     */
    public void onLoadAdInfoFailed() {
        Logger.info(TAG, "onLoadAdInfoFailed:");
        favoriteLayout.setVisibility(View.VISIBLE);
        bannerView.setVisibility(View.GONE);
    }

    /**
     * The click handler reads the item from the adapter by position; only an AdInfo with a
     * non-empty skipUrl opens the ad page and reports a click, and anything else is just logged.
     */
    public void onLoadAdInfoSuccess(List<AdInfo> adInfos, AdType adType) {
        Logger.info(TAG, "onLoadAdInfoSuccess:" + adInfos.size());
        bannerView.setData(new BannerAdapter(context, adInfos, adType), adInfos);
        bannerView.setOnItemClickListener(new BannerItemListener() {
            @Override
            public void onItemClick(int pos) {
                Object data = bannerView.getBannerAdapter().getItems().get(pos);
                if (data instanceof AdInfo) {
                    AdInfo info = (AdInfo) data;
                    if (StringUtils.isNotEmpty(info.skipUrl)) {
                        // Started from the application context, so Android requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        Intent intent = new Intent(KwApp.getInstance(), AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", info.skipUrl);
                        KwApp.getInstance().startActivity(intent);
                        AdClickReporter.report(AdTracker.buildEvent(info, 1), "");
                        return;
                    }
                    Logger.log(TAG, " AdInfo skipUrl is null");
                } else {
                    Logger.log(TAG, " unknown ad type ");
                }
            }
        });
        favoriteLayout.setVisibility(View.GONE);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of attachBannerAndCallback: stops banner autoplay and removes the QuaraNia
     * listener so daily updates stop while detached.
     */
    public void clearBannerCallback() {
        if (bannerView != null && bannerView.getBannerAdapter() != null) {
            bannerView.setAutoPlay(false);
        }
        LyricManager.getQuaraNiaMgr().setListener(null);
    }

    /**
     * released is set first so in-flight callbacks are ignored even if a detach throws. The radio
     * callback is cleared outside the try, so it runs regardless.
     */
    public void unregisterListeners() {
        try {
            released = true;
            EventBus.getInstance().detach(EventKeys.LIMIT_FREE, playerCallback);
            EventBus.getInstance().detach(EventKeys.MUSIC_LIST, playStateListener);
            EventBus.getInstance().detach(EventKeys.APP_STATE, recommendSwitchListener);
            if (DeviceUtils2.useNewLoginEvent()) {
                EventBus.getInstance().detach(EventKeys.LOGIN_STATE, loginStateListener);
            } else {
                EventBus.getInstance().detach(EventKeys.LOGIN_STATE_LEGACY, loginStateListenerLegacy);
            }
            EventBus.getInstance().detach(EventKeys.USER_INFO, qrLoginListener);
            EventBus.getInstance().detach(SentinelHolder.RECOMMEND_SWITCH, radioListener);
        } catch (Throwable ignore) {
        }
        LyricManager.getRadioMgr().setCallback(null);
    }

    /**
     * Autoplay is resumed only once an adapter exists, which happens after a successful ad load.
     * The daily tile is redrawn immediately and then kept current through the shared listener.
     */
    public void attachBannerAndCallback() {
        if (bannerView != null && bannerView.getBannerAdapter() != null) {
            bannerView.setAutoPlay(true);
        }

        refreshDailyState(SkinManager.getInstance().isNightMode());
        if (refreshListener == null) {
            refreshListener = this::refreshPlayState;
        }
        LyricManager.getQuaraNiaMgr().setListener(refreshListener);
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Picks a drawable per tile from night mode and orientation and loads it through the image
     * loader with the matching size options; text colours and limit-label backgrounds follow the
     * same night/light split. refreshLayout at the end resets the play icons to the new skin.
     */
    public void applyTheme(boolean isNight) {
        if (isNight) {
            int recommendDrawable = !isVertical ? R.drawable.recommend_bg_night : R.drawable.recommend_bg_vertical_night;
            int guessHobbyDrawable = !isVertical ? R.mipmap.guess_hobby_bg_night : R.drawable.guess_hobby_bg_vertical_night;
            int favoriteDrawable = !isVertical ? R.drawable.favorite_bg_night : R.drawable.favorite_bg_vertical_night;
            int recentlyDrawable = !isVertical ? R.drawable.recently_bg_night : R.drawable.recently_bg_vertical_night;
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.deep_text), titleText);
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.white70), dateText);
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.kw_color_white_alpha90), recentlyTitle, favoriteTitle, hobbyTitle);
            ViewUtils.setBackground(rootView.getResources().getDrawable(R.drawable.daily_image_bg_deep), dailyBackground);
            requestManager().loadResource(recommendDrawable).apply(isVertical ? guessHobbyOptions : roundOptionsLargeNoRadius).into(recommendImage);
            requestManager().loadResource(guessHobbyDrawable).apply(isVertical ? guessHobbyOptionsVertical : roundOptionsLarge).into(guessHobbyImage);
            requestManager().loadResource(favoriteDrawable).apply(isVertical ? favoriteOptionsVertical : roundOptionsSmallAlt).into(favoriteImage);
            requestManager().loadResource(recentlyDrawable).apply(isVertical ? favoriteOptions : roundOptionsSmall).into(recentlyImage);
            ViewUtils.setBackgroundResource(R.drawable.limit_icon_bg_deep_daily, dayLimitText);
            ViewUtils.setBackgroundResource(R.drawable.limit_icon_bg_deep_guss, limitText);

            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_white_alpha_80), dayLimitText, limitText, favoriteCount, recentlyCount);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_white_alpha_45), topMusicName);
        } else {
            int recommendDrawable = !isVertical ? R.drawable.recommend_bg_light : R.drawable.recommend_bg_vertical_light;
            int guessHobbyDrawable = !isVertical ? R.mipmap.guess_hobby_bg_light : R.drawable.guess_hobby_bg_vertical_light;
            int favoriteDrawable = !isVertical ? R.drawable.favorite_bg_light : R.drawable.favorite_bg_vertical_light;
            int recentlyDrawable = !isVertical ? R.drawable.recently_bg_light : R.drawable.recnetly_bg_vertical_light;
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.shallow_daily_tab_text), titleText);
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.shallow_daily_tab_text_alpha60), dateText);
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.kw_color_black1), favoriteCount, recentlyCount);
            ViewUtils.setTextColor(rootView.getResources().getColor(R.color.kw_color_black_alpha75), recentlyTitle, favoriteTitle, hobbyTitle);
            ViewUtils.setBackground(rootView.getResources().getDrawable(R.drawable.daily_image_bg_shallow), dailyBackground);
            requestManager().loadResource(recommendDrawable).apply(isVertical ? guessHobbyOptions : roundOptionsLargeNoRadius).into(recommendImage);
            requestManager().loadResource(favoriteDrawable).apply(isVertical ? favoriteOptionsVertical : roundOptionsSmallAlt).into(favoriteImage);
            requestManager().loadResource(recentlyDrawable).apply(isVertical ? favoriteOptions : roundOptionsSmall).into(recentlyImage);
            requestManager().loadResource(guessHobbyDrawable).apply(isVertical ? guessHobbyOptionsVertical : roundOptionsLarge).into(guessHobbyImage);
            ViewUtils.setBackgroundResource(R.drawable.limit_icon_bg_light_daily, dayLimitText);
            ViewUtils.setBackgroundResource(R.drawable.limit_icon_bg_light_guss, limitText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_color_black_alpha50), dayLimitText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_color_black_alpha50), limitText);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.limit_radio_musci_name_light), topMusicName);
        }
        refreshLayout(isNight);
    }

    /**
     * The favorite size goes into songCount and is shown through updateSongCount's login gate,
     * while the recently count is written directly. A null list keeps the previous value.
     */
    public void refreshMusicCounts() {
        MusicList favoriteList = PlayerManager.getListMgr().getList(ListType.LIST_MY_FAVORITE);
        MusicList recentlyList = PlayerManager.getListMgr().getList(ListType.LIST_RECENTLY_PLAY);
        if (favoriteList != null) {
            songCount = favoriteList.size();
        }
        if (recentlyList != null) {
            recentlyCount.setText(StringUtils.format(context.getString(R.string.text_song_count), recentlyList.size()));
        }
        updateSongCount();
    }

    /**
     * Redraws only while recommendations are on; the off state is drawn by the switch observer and
     * by updateDailyPlayIcon's off branch.
     */
    public void refreshIfEnabled() {
        if (ConfigStore.isRecommendEnabled()) {
            refreshLayout(SkinManager.getInstance().isNightMode());
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Recommend, guess-hobby and daily-play taps first pass checkRecommendEnabled; the favorite
     * and recently tiles do not.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        SourceType rootType;
        switch (id) {
            case R.id.rl_recommend:
                if (checkRecommendEnabled()) {
                    String mRecreationName = v.getContext().getString(R.string.personal_recomm_page_name);
                    Bundle bundle = new Bundle();
                    bundle.putString("keyPageName", mRecreationName);
                    // The page path is the current sourceType with the page name appended;
                    // generatePath(true) of it is both the navigation argument's path and the
                    // statistics key.
                    rootType = SourceType.makeSourceTypeWithRoot(sourceType).appendChild(mRecreationName);
                    bundle.putSerializable("keyPagePath", rootType);
                    NavManager.navigateToFragmentWithArgs(DailyRecommendFragment.class, bundle);
                    StatisticsReporter.sendEvent(rootType.generatePath(true), "OPEN_PAGE");
                    GuideReporter.INSTANCE.reportRecommendClick();
                }
                break;
            case R.id.rl_favorite:
                // This branch only records the source path for the collection page and sends the
                // open-page statistics event.
                MyCollectionFragment.setSourcePath(sourceType);
                String typeName = v.getContext().getString(R.string.text_favorite);
                StatisticsReporter.sendEvent(SourceType.makeSourceTypeWithRoot(sourceType).appendChild(typeName).generatePath(true), "OPEN_PAGE");
                break;
            case R.id.rl_recently:
                String recentlyTypeName = v.getContext().getString(R.string.text_recently);
                SourceType.makeSourceTypeWithRoot(sourceType).appendChild(recentlyTypeName);
                RecentListFragment.clearCache();
                break;
            case R.id.rl_guess_hobby:
                // While the radio is active the tile toggles playback from the player status;
                // otherwise it starts the radio with the guess-hobby source path, but only when
                // recommendations are enabled.
                if (LyricManager.getRadioMgr().isPlaying()) {
                    if (PlayerManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING ||
                            PlayerManager.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING) {
                        //如果正在播放，则暂停
                        PlayController.getInstance().pauseByUser();
                    } else {
                        //如果是暂停状态，则播放
                        PlayController.getInstance().continuePlayCurrent(ContinuePlayFrom.PERSONAL_VIEW);
                    }
                } else {
                    if (checkRecommendEnabled()) {
                        String guessHobbyTypeName = v.getContext().getString(R.string.text_guess_hobby);
                        rootType = SourceType.makeSourceTypeWithRoot(sourceType).appendChild(guessHobbyTypeName);
                        LyricManager.getRadioMgr().sendComment(rootType.generatePath());
                    }
                }

                // Reported on every tap of this tile, whichever branch ran above.
                GuideReporter.INSTANCE.reportGuessHobbyClick();
                break;
            case R.id.iv_daily_play:
                // The presenter starts daily playback only when both it and the context are
                // present.
                if (checkRecommendEnabled()) {
                    if (callback != null && context != null) {
                        callback.startRecommend(context);
                    }
                }
                break;
            default:
                break;
        }

    }
}
