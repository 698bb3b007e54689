/*
 * Drives a car-player control panel by binding a big and a small player layout found in a host
 * view, keeping them in step with the shared player state and forwarding taps to the playback
 * layer. The constructor only binds views; nothing is observed until onResume, which registers all
 * listeners through registerListeners and then pulls the current PlayerState to paint title,
 * cover, progress, icons, theme and trial banners. onPause and onDestroy detach the listeners
 * again. Player-state and progress callbacks feed updatePlayerState and updateProgress, while bus
 * messages refresh the playlist, theme, skin colours and try-listening banners. The repeat mode
 * from PlayerStateManager picks the branch: 1 works on PlayerManager's music list, 4 on
 * PlayManager's book chapters, and 5 hides the progress row.
 */
package cn.zenrevik.mod.playcontrol;

import account.PlayerManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import account.LyricManager;
import ad.AdPresenter;

import ad.AdManager;

import bookcollect.BookCollect;
import bookcollect.BookCollector;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.CircleImageView;
import cn.zenrevik.base.uilib.CircleProgressView;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccar.ui.nowplayingfm.NowPlayingFmFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.karaoke.KaraokeConfigInfo;
import cn.zenrevik.mod.karaoke.KaraokeManger;
import cn.zenrevik.mod.karaoke.KaraokeTryInfo;
import cn.zenrevik.mod.limitfreeplay.LimitFreePlayConfig;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.TSNowPlayingFragment;
import cn.zenrevik.ui.view.MarqueeTextView;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import torrolia.TorroLiaTipManager;
import torrolia.tip.TorroLiaTipView;
import torrolia.tip.TipView;

import cn.zenrevik.base.util.DimenUtils;

import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;

import app.listener.BaseListener;
import event.EventBus;
import event.EventKeys;

import keys.ObserverKeys;

import app.delegate.ModuleFacade;
import app.delegate.AppDelegate;

import guide.GuideReporter;

import imageloader.ImageLoader;

import imageoptions.ImageHelper;
import imageloader.RoundCornerOptions;

import intercept.EventInterceptor;

import karaokeguide.KaraokeGuideManager;

import karaoketimer.KaraokeTryTimer;

import limitfree.LimitFreeManager;

import logging.Logger;

import app.message.MessageBus;
import app.message.MessageType;

import pagecontrol.PageCallback;

import app.activity.CircleImageUtils;
import cn.zenrevik.base.util.FileUtils;
import app.activity.MusicUtils;
import app.activity.ToastUtil;
import app.activity.TouchForwardUtils;

import app.adapter.PlayingListAdapter;

import app.player.KaraokePlayerListener;
import app.player.RecordListener;
import app.player.SearchListener;
import app.player.TimerListener;
import app.player.VolumeListener;

import baseadapter.BaseListAdapter;

import stats.StatisticsReporter;

import app.skin.SkinColorFilter;
import app.skin.SkinManager;

import app.fenralix.observer.FenraLixObserver;

import fenralix.FenraLixObserverAdapter;

import app.fm.PlayManager;

import userinfo.UserInfoHelper;

import skinview.SkinViewHelper;

import java.util.List;
import java.util.Objects;

public class PlayController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PageCallback {
    /**
     * Image request options shared by all instances and built once in the static block. Each
     * "deep" variant differs from its plain twin only in the placeholder and error drawable, and
     * is chosen whenever SkinManager reports night mode.
     */
    private static final KwRequestOptions bigCoverOptions;
    private static final KwRequestOptions bigCoverDeepOptions;
    private static final KwRequestOptions smallCoverOptions;
    private static final KwRequestOptions smallCoverDeepOptions;
    private static final KwRequestOptions playButtonOptions;
    /**
     * Loader bound to the application instance, so image requests are not tied to any activity's
     * lifecycle.
     */
    private static final ImageLoader imageLoader;
    /**
     * Both feed the statistics path sent when the cover or mini bar is tapped. sourceType stays
     * null until setSourceType is called, and pageName is read from resources in the constructor.
     */
    private SourceType sourceType;
    private String pageName;

    static {
        // The big covers are decoded at 500x500 in ARGB_8888 and centre-cropped; the PNG compress
        // format and default-art placeholders keep the round cover looking the same while loading
        // and on error.
        bigCoverOptions = ImageHelper.newOptions().override(500, 500).compressFormat(KwRequestOptions.CompressFormat.PNG).decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888).placeholderRes(R.drawable.music_default_big).errorRes(R.drawable.music_default_big).centerCrop();
        bigCoverDeepOptions = ImageHelper.newOptions().override(500, 500).compressFormat(KwRequestOptions.CompressFormat.PNG).decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888).placeholderRes(R.drawable.music_default_big_deep).errorRes(R.drawable.music_default_big_deep).centerCrop();
        AppDelegate impl = ModuleFacade.impl;
        // The small cover options take their argument from ModuleFacade.impl.getMaxRetry(), so
        // ModuleFacade.impl must already be set when this class is first loaded, or the static
        // block fails.
        smallCoverOptions = ImageHelper.newOptionsWith(impl.getMaxRetry()).placeholderRes(R.drawable.music_default_small).errorRes(R.drawable.music_default_small).centerCrop();
        smallCoverDeepOptions = ImageHelper.newOptionsWith(impl.getMaxRetry()).placeholderRes(R.drawable.music_default_small_deep).errorRes(R.drawable.music_default_small_deep).centerCrop();
        // The play button uses the same factory with a fixed argument of 3, where the small covers
        // use the max-retry count. dontAnimate makes play, pause and buffer icon swaps instant
        // instead of faded.
        playButtonOptions = ImageHelper.newOptionsWith(3).placeholderRes(R.drawable.btn_play).dontAnimate();
        imageLoader = ImageHelper.with(KwApp.getInstance());
    }

    /**
     * Set to the application instance in the constructor and used only for resources, strings and
     * dp conversion.
     */
    private Context context;
    private View playControlView;
    private ImageView holidaySkinBg;
    private ImageView holidaySkinFg;
    /**
     * Built lazily on the first holiday-skin load in updateBackground and then reused for both
     * holiday images.
     */
    private KwRequestOptions blurCoverOptions;
    private CircleImageView songCover;
    private RelativeLayout tryGuideLayout;
    private View karaokeGuideBigLayout;
    private View karaokeSmallLayout;
    private TextView karaokeGuideBigText;
    private TextView karaokeClickBigText;
    private TextView karaokeGuideSmallLabel;
    private TextView karaokeGuideSmallText;
    private ImageView karaokeGuideBg;
    private ImageView karaokeGuideIcon;
    private View limitPlayControlBig;
    private View limitControlSmall;
    private TextView limitGuideBigText;
    private TextView limitGuideSmallText;
    private TextView tryOpenText;
    private TextView tryOpenBigText;
    private LinearLayout tryPayLayout;
    private TextView tryPayBackText;
    private View limitBigLayout;
    private View limitSmallLayout;
    private ImageView limitVipBigIcon;
    private CircleProgressView smallSongCover;
    private ImageView playPauseIcon;
    private TextView playPauseSmallText;
    private LoadView loadingView;
    /**
     * Mirrors the big spinner's visibility so that showLoading only starts or stops the animation
     * when the state really changes.
     */
    private boolean loadingShown;
    private Animatable loadingAnim;
    private LoadView loadingSmallView;
    /**
     * The same guard for the small spinner, kept separately because the two views may exist
     * independently.
     */
    private boolean smallLoadingShown;
    private Animatable loadingSmallAnim;
    private ImageView vipIcon;
    private ImageView vipSmallIcon;
    private TextView nextText;
    private TextView nextSmallText;
    private TextView preText;
    private ImageView favoriteIcon;
    private MarqueeTextView songNameText;
    private TextView songNameSmallText;
    private TextView artistText;
    private TextView artistSmallText;
    private SeekBar progressSeekBar;
    private ImageView dbIcon;
    private View progressLayout;
    private TextView progressText;
    private TextView durationText;
    private View smallPlayLayout;
    private ImageView playListIcon;
    private View bigPlayListLayout;
    private TextView bigPlayListTitle;
    private TextView playListBackText;
    private RecyclerView playListRecycler;
    private PlayingListAdapter playlistAdapter;
    /**
     * trackingTouch is true only while a finger is on the seek bar. userSeeking is set on touch
     * start and cleared by the seek callback, or by a failed, initial or paused state once the
     * finger is up; while it is set, updateProgress leaves the position text and thumb alone so
     * they do not jump back under the user.
     */
    private boolean trackingTouch = false;
    private boolean userSeeking;
    private boolean musicChanged = false;
    /**
     * Guards registerListeners and unregisterListeners, so repeated onResume or onPause calls
     * attach or detach each listener at most once.
     */
    private boolean observing = false;
    /**
     * Last song seen by updatePlayerState; it is compared with equals to notice a track change.
     */
    private Music currentMusic = null;
    /**
     * Set by setShowPlayController; showBig is what notifyPlayPanelVisible reports to the karaoke
     * guide manager.
     */
    private boolean showBig = false;
    private boolean showMin = false;
    /**
     * Attached to KARAOKE_CONFIG. Any keyword message recomputes the trial and karaoke banners,
     * with the keyword appended to the log source tag.
     */
    private BaseListener karaokeConfigObserver = new SearchListener() {
        @Override
        public void onSearchKeyword(String keyword) {
            updateTryListeningState("onKaraokeConfigChange" + keyword);
        }
    };
    /**
     * Bridges PlayerStateManager callbacks into this panel: cover changes reload the images, state
     * changes repaint everything, and seek or pause callbacks release the user-seek lock.
     */
    private final PlayerStateManager.PlayerStateListener playerStateListener = new PlayerStateManager.PlayerStateListener() {
        @Override
        public void onCoverChanged() {
            Logger.verbose("PlayController", "[onPlayStateCoverChange]");
            updateCover(PlayerStateManager.getInstance().getPlayerState());
        }

        @Override
        public void onSeek(int progress) {
            userSeeking = false;
        }

        @Override
        public void onStateChanged(PlayerState playState) {
            // A failed or initial state ends any pending seek display, but not while the finger is
            // still on the bar; otherwise the thumb would snap under the user's touch.
            if ((playState.getStatus() == PlayerState.Status.FAILED || playState.getStatus() == PlayerState.Status.INIT) && !trackingTouch) {
                userSeeking = false;
            }
            PlayController.this.updatePlayerState(playState);
        }

        @Override
        public void onPause() {
            // On pause the seek lock is released under the same finger-up rule, and playlist
            // visibility is re-evaluated because ads and list contents can change while paused.
            if (!trackingTouch) {
                userSeeking = false;
            }
            updatePlayListVisibility(PlayerStateManager.getInstance().getPlayerState());
        }
    };
    /**
     * Progress ticks go straight to updateProgress, without the full repaint done by
     * updatePlayerState.
     */
    private final PlayerStateManager.StateChangeListener statusListener = (playState) -> {
        updateProgress(playState);
    };
    /**
     * playListShowing is true while the big playlist overlay is visible; resumed is true between
     * onResume and onPause. Both gate the list-select handler and the event interceptor.
     */
    private boolean playListShowing = false;
    private boolean resumed = false;
    /**
     * Handles LIST_SELECT messages, whose integer is used as a playlist index. It acts only when
     * the overlay is visible, the controller is resumed and the adapter has rows, and it
     * dispatches on the adapter's play type just as a tap would. Example: overlay showing chapters
     * (type 4) and a message of 3 leads to playChapter(3).
     */
    private final VolumeListener playListObserver = new VolumeListener() {
        @Override
        public void onVolumeLevel(int VolumeLevel) {
            if (playListShowing && resumed && playlistAdapter != null && playlistAdapter.getItemCount()!=0) {
                int playType = playlistAdapter.getPlayType();
                if (playType == 1) {
                    playMusicAt(playlistAdapter, VolumeLevel);
                } else if (playType == 4) {
                    playChapter(VolumeLevel);
                }
            }
        }
    };
    /**
     * Play-service events. Error, load-result and music-removed events all recompute the trial
     * banner, each with its own source tag for the log.
     */
    private final KaraokePlayerListener playServiceObserver = new EmptyPlayerListener() {
        @Override
        public void onError(PlayDelegate.ErrorCode error) {
            updateTryListeningState("IPlayControlObserver_PlayFailed");
        }

        @Override
        public void onReset() {
            // After a reset the adapter is cleared only when the source list for the current mode
            // is gone or empty, so a reset with a list still loaded keeps its rows; the visibility
            // refresh and redraw below run in every case.
            PlayingListAdapter adapter = playlistAdapter;
            if (adapter != null) {
                int repeatMode = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
                if (repeatMode == 1) {
                    PlayerManager managerPlayer = PlayerManager.getInstance();
                    MusicList MusicList = managerPlayer.getNowPlayingMusicList();
                    if (MusicList == null || MusicList.isEmpty()) {
                        adapter.clear();
                    }
                } else if (repeatMode == 4) {
                    List<ChapterBean> bookChapters = PlayManager.getInstance().getChapterList();
                    if (bookChapters == null || bookChapters.isEmpty()) {
                        adapter.clear();
                    }
                }
            }
            refreshPlaylistAdapter(PlayerStateManager.getInstance().getPlayerState());
        }

        @Override
        public void onLoadResult(boolean success, String playUrl) {
            updateTryListeningState("IPlayControlObserver_OpenOrCloseKaraoke");
        }

        @Override
        public void onMusicRemoved(Music music) {
            updateTryListeningState("IPlayControlObserver_RealPlay");
        }
    };
    /**
     * Book-chapter events from the MessageBus PLAYLIST channel.
     */
    private final FenraLixObserver tsPlayObserver = new FenraLixObserverAdapter() {
        @Override
        public void onChapterLoaded(boolean success, List<ChapterBean> chapters, int code) {
            // A page is applied only on code 200 with a non-empty result while the adapter shows
            // chapters. The adapter then receives PlayManager's chapter list, and the callback's
            // list is used only to check that both belong to the same book, so a late page from
            // another book is ignored.
            if (code == 200 && chapters != null && !chapters.isEmpty() && isChapterType()) {
                List<ChapterBean> playBookChapters = PlayManager.getInstance().getChapterList();
                if (playBookChapters != null && playlistAdapter != null && isSameBook(playBookChapters, chapters)) {
                    playlistAdapter.setData(4, playBookChapters);
                } else {
                    Logger.debug("PlayController", "IPlayControlObserver_Request_More ignore update, different book!");
                }

            }
        }

        @Override
        public void onReadyPlay() {
            // Once a chapter is ready, the next page is requested (unless a downloaded book is
            // playing), and the banners are recomputed.
            loadMoreChapters();
            updateTryListeningState("TSIPlayControlObserver_ReadyPlay");
        }
    };
    /**
     * playControlBackground is the big panel's background in night or deep styling. deepTheme
     * forces the deep styling even when the skin is in day mode (see updateTheme).
     */
    private int playControlBackground = R.drawable.background_playcontroller_deep;
    private boolean deepTheme;
    /**
     * Kept as fields so that updatePlayList can remove the same instance before reposting it. A
     * burst of list updates therefore yields one scroll, 200 ms after the last one.
     */
    private final Runnable scrollToPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToPlayingMusic();
        }

    };
    private final Runnable scrollToChapterRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToChapter();
        }

    };
    /**
     * Any diff of the music list rebuilds the adapter from the current source list.
     */
    private EmptyPlaylistListener musicListObserver = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String id, List<Music> oldList, List<Music> newList) {
            PlayController.this.updatePlayList();
        }
    };
    /**
     * onRecordToggled's flag is passed unchanged to updateTheme as its isNight argument; the
     * finish callback does nothing.
     */
    private RecordListener themeObserver = new RecordListener() {
        @Override
        public void onRecordFinished() {
        }

        @Override
        public void onRecordToggled(boolean day) {
            PlayController.this.updateTheme(day);
        }
    };
    private final int unsetCode = -10000;
    // page id to restore after the big playlist closes; -10000 means none saved
    private int savedCarPlayMode = -10000;
    /**
     * On each SKIN tick, the work is queued through EventBus.asyncRun: it rebuilds the seek-bar
     * drawables, the play/pause icon and the panel background from the current night flag. Unlike
     * updateTheme, it does not apply deepTheme and does not touch text colours.
     */
    private BaseListener coverObserver = new TimerListener() {
        @Override
        public void onTimerTick() {
            EventBus.getInstance().asyncRun(new EventBus.Task() {
                @Override
                public void call() {
                    boolean nightMode = SkinManager.getInstance().isNightMode();
                    if (progressSeekBar != null) {
                        progressSeekBar.setProgressDrawable(createProgressDrawable(nightMode));
                        progressSeekBar.setThumb(createThumbDrawable(nightMode));
                    }
                    updateLoadingByStatus();
                    updateBackground(nightMode);
                }
            });

        }
    };

    /**
     * Day-styled panel with the default deep background.
     */
    public PlayController(View view) {
        this(view, false);
    }

    /**
     * Same as the three-argument form with the default deep background drawable.
     */
    public PlayController(View view, boolean deepTheme) {
        this(view, deepTheme, R.drawable.background_playcontroller_deep);
    }

    /**
     * In simple mode nothing is bound, so every view field, the tip view and pageName stay null,
     * and the later update methods operate only on null-checked views.
     */
    public PlayController(View view, boolean deepTheme, int playControBackground) {
        if(!DeviceUtils.isSimpleMode()) {
            this.playControlBackground = playControBackground;
            this.deepTheme = deepTheme;
            context = KwApp.getInstance();
            playControlView = view.findViewById(R.id.fl_play_control);
            holidaySkinBg = view.findViewById(R.id.iv_holiday_skin_bg);
            holidaySkinFg = view.findViewById(R.id.iv_holiday_skin_fg);
            tryGuideLayout = view.findViewById(R.id.try_guid_layout_big);
            songCover = view.findViewById(R.id.iv_song_cover);
            smallSongCover = view.findViewById(R.id.iv_song_cover_small);
            // The big cover is shrunk to a square of screenHeight / 2.7 when that is below the
            // dimension limit. Example: a 720 px tall screen gives 266.67, cast to 266 px, which
            // is used if the limit resource is larger; otherwise the layout size is kept.
            if (songCover != null) {
                float scale_small = DeviceInfo.screenHeight / 2.7F;
                float scale_big = view.getResources().getDimensionPixelOffset(R.dimen.layout_big_play_cover_size_limit_in_code);
                if (scale_small < scale_big) {
                    ViewGroup.LayoutParams params = songCover.getLayoutParams();
                    params.width = (int) (DeviceInfo.screenHeight / 2.7F);
                    params.height = (int) (DeviceInfo.screenHeight / 2.7F);
                    ViewUtils.setLayoutParams(params, songCover);
                }
            }
            karaokeGuideBigLayout = view.findViewById(R.id.layout_karaoke_guide_big);
            karaokeSmallLayout = view.findViewById(R.id.layout_karaoke_small);
            karaokeGuideIcon = view.findViewById(R.id.img_karaoke_guide_icon);
            karaokeGuideBg = view.findViewById(R.id.karaoke_guide_bg);
            karaokeGuideSmallText = view.findViewById(R.id.text_karaoke_guide_small);
            karaokeGuideSmallLabel = view.findViewById(R.id.tv_karaoke_guide_small);
            // Both karaoke guide layouts route through onClick, where each reports its own big or
            // small click type.
            ViewUtils.setOnClickListener(this, karaokeGuideBigLayout, karaokeSmallLayout);
            karaokeGuideBigText = view.findViewById(R.id.tv_karaoke_guide_big);
            karaokeClickBigText = view.findViewById(R.id.tv_karaoke_click_text_big);
            tryPayBackText = view.findViewById(R.id.text_try_pay_back);
            tryPayLayout = view.findViewById(R.id.ll_try_pay);
            tryOpenText = view.findViewById(R.id.tv_try_open);
            tryOpenBigText = view.findViewById(R.id.tv_try_open_big);
            limitPlayControlBig = view.findViewById(R.id.layout_limit_playcontrol_big);
            limitControlSmall = view.findViewById(R.id.layout_limit_control_small);
            if (limitControlSmall != null) {
                limitControlSmall.setOnClickListener(this);
            }
            if (limitPlayControlBig != null) {
                limitPlayControlBig.setOnClickListener(this);
            }
            View tipView = view.findViewById(R.id.cross_client_tip);
            // The tip view is created with the night flag current at construction time;
            // updateTheme later switches its dark mode.
            this.torroLiaTip = new TorroLiaTipView(this.context, tipView, SkinManager.getInstance().isNightMode(), false);
            limitGuideBigText = view.findViewById(R.id.text_limit_playcontrol_guide_big);
            limitGuideSmallText = view.findViewById(R.id.text_limit_playcontrol_guide_small);
            limitBigLayout = view.findViewById(R.id.rl_playcontrol_limit_big);
            limitSmallLayout = view.findViewById(R.id.rl_playcontrol_limit_small);
            limitVipBigIcon = view.findViewById(R.id.itv_limit_playcontrol_vip_big);
            playPauseIcon = view.findViewById(R.id.iv_play_pause);
            vipIcon = view.findViewById(R.id.img_vip);
            vipSmallIcon = view.findViewById(R.id.img_vip_small);
            playPauseSmallText = view.findViewById(R.id.tv_play_pause_small);
            loadingView = view.findViewById(R.id.lv_loading);
            // The loading drawables are kept as Animatable so that showLoading can start and stop
            // them; a non-animatable drawable leaves the field null and the spinner simply shows
            // or hides.
            if (loadingView != null && loadingView.getDrawable() != null && loadingView.getDrawable() instanceof Animatable) {
                loadingAnim = (Animatable) loadingView.getDrawable();
            }
            loadingSmallView = view.findViewById(R.id.lv_loading_small);
            if (loadingSmallView != null && loadingSmallView.getDrawable() != null && loadingSmallView.getDrawable() instanceof Animatable) {
                loadingSmallAnim = (Animatable) loadingSmallView.getDrawable();
            }
            nextText = view.findViewById(R.id.tv_next);
            nextSmallText = view.findViewById(R.id.tv_next_small);
            preText = view.findViewById(R.id.tv_pre);
            favoriteIcon = view.findViewById(R.id.iv_do_favorite);
            songNameText = view.findViewById(R.id.tv_song_name);
            if (songNameText != null) {
                Log.e("kuwolog", "tvSongName.requestFocus");
                songNameText.requestFocus();
            }
            songNameSmallText = view.findViewById(R.id.tv_song_name_small);
            artistText = view.findViewById(R.id.tv_artist);
            artistSmallText = view.findViewById(R.id.tv_artist_small);
            progressSeekBar = view.findViewById(R.id.seekbar_play_progress);
            dbIcon = view.findViewById(R.id.img_db);
            boolean isNight = SkinManager.getInstance().isNightMode();
            // The seek bar's progress and thumb drawables follow the server-supplied playback
            // colour when one exists (see createProgressDrawable), and this controller receives
            // its seek callbacks.
            if (progressSeekBar != null) {
                if (isNight) {
                    progressSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_deep_style));
                } else {
                    progressSeekBar.setProgressDrawable(SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_style));
                }
                progressSeekBar.setProgressDrawable(this.createProgressDrawable(isNight));
                progressSeekBar.setThumb(this.createThumbDrawable(isNight));
                progressSeekBar.setOnSeekBarChangeListener(this);
            }
            progressLayout = view.findViewById(R.id.rl_progress);
            progressText = view.findViewById(R.id.tv_progress);
            durationText = view.findViewById(R.id.tv_duration);
            // The position and duration texts are hidden (8 is View.GONE) when the search provider
            // disables progress times; updateProgress still writes to them.
            if (!ModuleFacade.impl.getSearchProvider().isProgressTimeEnabled()) {
                ViewUtils.setVisibility(8, progressText, durationText);
            }
            smallPlayLayout = view.findViewById(R.id.ll_play_small);
            playListIcon = view.findViewById(R.id.iv_player_play_list);
            if (playListIcon != null) {
                playListIcon.setOnClickListener(this);
            }
            bigPlayListLayout = view.findViewById(R.id.layout_big_player_list);
            bigPlayListTitle = view.findViewById(R.id.big_player_list_title);
            playListBackText = view.findViewById(R.id.tv_big_playlist_back);
            if (playListBackText != null) {
                playListBackText.setOnClickListener(this);
            }
            playListRecycler = view.findViewById(R.id.rv_big_player_playlist);
            // The playlist must be set up before updateTheme below, because updateTheme applies
            // the light-theme flag to the adapter only when it exists.
            initPlayList(view);
            // The panel starts showing the play icon; updatePlayerState corrects the icon and the
            // small text once real state arrives in onResume.
            updatePlayPauseIcon(2);
            ViewUtils.setTextRes(R.string.home_pause, playPauseSmallText);
            updateTheme(isNight);
            // All these views share this click handler, and onClick dispatches on the view id. The
            // seek bar and panel root have no case there, so their taps do nothing.
            ViewUtils.setOnClickListener(this, songCover, smallSongCover, playPauseIcon, playPauseSmallText, nextText, nextSmallText, preText, favoriteIcon, songNameSmallText, artistSmallText, smallPlayLayout, progressSeekBar, playControlView);
            pageName = context.getString(R.string.play_controller_card_page_name);
            TouchForwardUtils.attachTouchForwarder(progressSeekBar);

            // The small play text is styled together with the small loading drawable; updateTheme
            // repeats this call whenever the theme changes.
            if (playPauseSmallText != null && this.loadingSmallAnim instanceof Drawable) {
                ModuleFacade.impl.updatePlayButton(isNight, playPauseSmallText, (Drawable) this.loadingSmallAnim);
            }

            // Accessibility descriptions for the controls whose meaning is not in their text.
            ContentDescUtils.setDescription(songCover, R.string.open_playing_page);
            ContentDescUtils.setDescription(nextText, R.string.next_song);
            ContentDescUtils.setDescription(preText, R.string.previous_song);
            ContentDescUtils.setDescription(playListIcon, R.string.play_list);
        }
    }

    /**
     * Opens the pay page from the limit-free config at the current song's limit position, if an
     * activity is active and a config exists. The click is reported with the guide text currently
     * on screen, big or small according to the event name, even when no page could be opened.
     */
    private void openLimitFreePage(String eventName) {
        MainActivity mainActivity = MainActivity.getActiveInstance();
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        if (mainActivity != null) {
            LimitFreePlayConfig limit_free_play_config = LimitFreeManager.getConfig(music.getLimitPosition());
            if (limit_free_play_config != null) {
                ChargeUtils.openPayPage(mainActivity, limit_free_play_config.getPayUrl(), eventName, false);
            }

        }

        if (TextUtils.equals(eventName, "xianmian_playcontrol")) {
            if (limitGuideBigText != null) {
                GuideReporter.INSTANCE.reportBigClick(limitGuideBigText.getText().toString());
            }

        } else if (TextUtils.equals(eventName, "xianmian_minibar")) {
            if (limitGuideSmallText != null) {
                GuideReporter.INSTANCE.reportSmallClick(limitGuideSmallText.getText().toString());
            }

        }

    }

    /**
     * Opens the VIP page for trial songs, or does nothing when no MainActivity is active.
     */
    private void openVipPage() {
        MainActivity mainActivity = MainActivity.getActiveInstance();
        if (mainActivity != null) {
            mainActivity.openVipPage("vipcontent_vipsong_try", false);
        }
    }

    /**
     * Dispatches on repeat mode: 1 toggles the song favourite, 4 toggles the book collection, and
     * 5 asks for login when signed out, otherwise refreshes the FM cover. Mode 5 falls into the
     * empty cases, so other modes do nothing.
     */
    private void onFavoriteClick(int repeatMode) {
        switch (repeatMode) {
            case 1:
                this.onMusicAction();
                break;
            case 4:
                this.onBookCollectClick();
                break;
            case 5:
                if (!UserInfoHelper.isLoggedIn()) {
                    MainActivity mainActivity = MainActivity.getActiveInstance();
                    if (mainActivity != null) {
                        DialogUtils.showLoginDialog(mainActivity);
                    }

                    return;
                }

                PlayerStateManager.getInstance().refreshFmCover();
            case 2:
            case 3:
            default:
        }
    }

    /**
     * With no song playing, a forced toast explains that nothing is playing; otherwise the
     * favourite is toggled on the current song.
     */
    private void onMusicAction() {
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        if (music == null) {
            ToastUtil.postToastForced(this.context.getString(R.string.unplay_music_tips));
        } else {
            MusicUtils.toggleFavoriteStrict(music, 15);
        }
    }

    /**
     * A login dialog is shown when the user is signed out. When signed in, the playing book's
     * collection is toggled, and the callback posts a toast for collected, uncollected or failure.
     * Nothing happens when no book is playing.
     */
    private void onBookCollectClick() {
        if (!UserInfoHelper.isLoggedIn()) {
            MainActivity mainActivity = MainActivity.getActiveInstance();
            if (mainActivity != null) {
                DialogUtils.showLoginDialog(mainActivity);
            }

        } else {
            BookBean bean = PlayManager.getInstance().getPlayBook();
            if (bean != null) {
                BookCollector.getInstance().collectBook(bean, new BookCollect.CollectCallback() {
                    @Override
                    public void onResult(boolean isCollected) {
                        if (isCollected) {
                            ToastUtil.postToastForced("收藏成功");
                        } else {
                            ToastUtil.postToastForced("取消收藏成功");
                        }

                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.postToastForced("操作失败");
                    }

                });
            }

        }
    }

    /**
     * Mirror of registerListeners, detaching the same listeners from the same channels. The
     * observing flag makes a second call, such as onPause followed by onDestroy, a no-op.
     */
    private void unregisterListeners() {
        if (this.observing) {
            this.observing = false;
            PlayerStateManager.getInstance().removePlayerStateListener(this.playerStateListener);
            PlayerStateManager.getInstance().removePlayerProgressListener(this.statusListener);
            EventBus.getInstance().detachMessage(ObserverKeys.THEME, this.themeObserver);
            EventBus.getInstance().detachMessage(EventKeys.MUSIC_LIST, this.musicListObserver);
            EventBus.getInstance().detachMessage(ObserverKeys.LIST_SELECT, this.playListObserver);
            EventBus.getInstance().detachMessage(EventKeys.PLAY_CONTROL, this.playServiceObserver);
            MessageBus.getInstance().detach(MessageType.PLAYLIST, this.tsPlayObserver);
            EventBus.getInstance().detachMessage(ObserverKeys.SKIN, this.coverObserver);
            EventBus.getInstance().detachMessage(ObserverKeys.KARAOKE_CONFIG, this.karaokeConfigObserver);
        }

    }

    /**
     * A playback colour of 0 means no custom colour, so the skin's seek-bar drawables are used.
     * Otherwise a three-layer drawable with 3 dp corners is built: the background and buffered
     * layers share the seekbar_bg colour, and the played layer takes the custom colour. The layer
     * ids let SeekBar find each level.
     */
    private Drawable createProgressDrawable(boolean isNight) {
        int seekbarColor = LyricManager.getInstance().getPlaybackColor(DeviceUtils.getDeviceType(), isNight);
        if (seekbarColor == 0) {
            return isNight ? SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_deep_style) : SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_style);
        } else {
            int radius = DimenUtils.dpToPx(this.context, 3.0F);
            GradientDrawable backgroundGradientDrawable = new GradientDrawable();
            backgroundGradientDrawable.setCornerRadius((float) radius);
            backgroundGradientDrawable.setColor(this.context.getResources().getColor(R.color.seekbar_bg));
            GradientDrawable secondProgressGradientDrawable = new GradientDrawable();
            secondProgressGradientDrawable.setCornerRadius((float) radius);
            secondProgressGradientDrawable.setColor(this.context.getResources().getColor(R.color.seekbar_bg));
            // Clipped from the left, horizontally, so the layer fills as the level rises.
            ClipDrawable secondProgressClipDrawable = new ClipDrawable(secondProgressGradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            GradientDrawable progressGradientDrawable = new GradientDrawable();
            progressGradientDrawable.setCornerRadius((float) radius);
            progressGradientDrawable.setColor(seekbarColor);
            ClipDrawable progressClipDrawable = new ClipDrawable(progressGradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundGradientDrawable, secondProgressClipDrawable, progressClipDrawable});
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            return layerDrawable;
        }
    }

    /**
     * With a custom playback colour, the thumb is a 10 dp circle in that colour (shape 1 is
     * GradientDrawable's oval); otherwise the skin thumb is used.
     */
    private Drawable createThumbDrawable(boolean isNight) {
        int thumbColor = LyricManager.getInstance().getPlaybackColor(DeviceUtils.getDeviceType(), isNight);
        if (thumbColor == 0) {
            return SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb_new);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(1);
            int size = DimenUtils.dpToPx(this.context, 10.0F);
            drawable.setSize(size, size);
            drawable.setColor(thumbColor);
            return drawable;
        }
    }

    /**
     * Created in the constructor and stays null in simple mode.
     */
    private TipView torroLiaTip;

    /**
     * Called on every listener registration, so a cross-client tip left from before does not stay
     * over the resumed panel.
     */
    private void removeTorroLiaTip() {
        TorroLiaTipManager.INSTANCE.removeView(this.torroLiaTip);
    }

    public TipView getTorroLiaTip() {
        return this.torroLiaTip;
    }

    /**
     * True only when an adapter exists and currently holds chapter data (play type 4).
     */
    private boolean isChapterType() {
        if (playlistAdapter == null)
            return false;
        return playlistAdapter.getPlayType() == 4;
    }

    /**
     * A song counts as limit-free trial when it is limit-free and not VIP-trial playable; no song
     * gives false. The same test is repeated inline in updateTryListeningState, shareLimitText and
     * copyLimitText.
     */
    private static boolean isLimitTry() {
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        if (music == null) {
            return false;
        } else {
            if (LimitFreeManager.isLimitFree(music) && !music.isVipTrialPlayable()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Mode 1 opens the now-playing page and then falls into the break, 4 opens the book player,
     * and 5 navigates to FM; other modes do nothing.
     */
    public static void openPlayingPage(int repeatMode) {
        switch (repeatMode) {
            case 1:
                NowPlayingFragment.launchNowPlaying();
            case 2:
            case 3:
            default:
                break;
            case 4:
                TSNowPlayingFragment.startPlayFragment();
                break;
            case 5:
                NowPlayingFmFragment.navigateToFm();
        }

    }

    /**
     * When the adapter still holds the other mode's data, it is rebuilt first, so the play type
     * read next matches the current repeat mode. The position, however, is the one tapped on the
     * old rows.
     */
    private void handleListItemClick(BaseListAdapter adapter, int position) {
        int currentMode = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
        if (currentMode != this.playlistAdapter.getPlayType()) {
            this.updatePlayList();
        }

        int playType = this.playlistAdapter.getPlayType();
        if (playType == 1) {
            this.playMusicAt(adapter, position);
        } else if (playType == 4) {
            playChapter(position);
        }

    }

    /**
     * No page is requested while a downloaded book plays; otherwise the next chapter page is
     * loaded, and the result arrives in tsPlayObserver.onChapterLoaded.
     */
    private void loadMoreChapters() {
        boolean playDownload = app.activity.PlayController.getInstance().isTsDownload();
        Logger.info("PlayController", "tsLoadMore isPlayDownload：" + playDownload);
        if (!playDownload) {
            PlayManager.getInstance().loadMore(true);
        }

    }

    /**
     * A null state or a null local path both become an empty string, which callers treat as "show
     * default art".
     */
    private String getCoverUrl(PlayerState state) {
        String url = state == null ? "" : state.getLocalPath();
        return url != null ? url : "";
    }

    /**
     * Scrolls only when the scroll index is inside the loaded rows, then redraws all rows.
     */
    private void scrollToChapter() {
        int currentChapterIndex = PlayManager.getInstance().getScrollIndex();
        if (this.playlistAdapter != null && this.playlistAdapter.getItemCount() > currentChapterIndex) {
            this.playListRecycler.scrollToPosition(currentChapterIndex);
            this.playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The row index is the playing song's index in the now-playing list; -1 (not found) or a
     * missing recycler skips the scroll.
     */
    private void scrollToPlayingMusic() {
        Music currentPlayingMusic = PlayerManager.getInstance().getNowPlayingMusic();
        MusicList playList = PlayerManager.getInstance().getNowPlayingMusicList();
        if (currentPlayingMusic != null && this.playlistAdapter != null && playList != null) {
            int playPosition = playList.indexOfMusic(currentPlayingMusic);
            if (playPosition >= 0 && this.playListRecycler != null) {
                playListRecycler.scrollToPosition(playPosition);
            }
        }

    }

    /**
     * Only the big-panel flag is reported, always with false as the second argument.
     */
    private void notifyPlayPanelVisible() {
        KaraokeGuideManager.notifyPanelVisible(this.showBig, false);
    }

    /**
     * The limit banners are hidden first because the karaoke guide replaces them. Stage priority
     * is start, then trying or finished trial, then ended; each stage records that it was shown,
     * sets icon, background and text colours, and picks its text set from the config. With no
     * config, or no stage selected, both guide layouts are hidden.
     */
    private void updateKaraokeGuide(boolean showStart, boolean showing, boolean tryEnd1, boolean showEnd, Music music, String src) {
        SkinViewHelper.hide(this.limitPlayControlBig);
        SkinViewHelper.hide(this.limitControlSmall);
        KaraokeManger karaokeManger = KaraokeManger.INSTANCE;
        KaraokeConfigInfo configInfo = karaokeManger.getConfigInfo();
        if (configInfo == null) {
            SkinViewHelper.hide(this.karaokeGuideBigLayout);
            SkinViewHelper.hide(this.karaokeSmallLayout);
            Logger.warn("PlayController", "setKaraokeText configInfo is null");
        } else {
            KaraokeTryInfo chidInfo = null;
            if (showStart) {
                karaokeManger.onGuideShown(karaokeManger.getTryStartType());
                chidInfo = configInfo.getStartInfo();
                ViewUtils.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.karaoke_guide_trying_icon), this.karaokeGuideIcon);
                ViewUtils.setTextColor(this.context.getResources().getColor(R.color.karaoke_minibar_guide), this.karaokeGuideSmallText);
                ViewUtils.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.karaoke_guide_try_bg), this.karaokeGuideBg);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(SkinManager.getInstance().isNightMode() ? R.color.karaoke_try30_guide : R.color.kw_common_cl_black_alpha_70), this.karaokeGuideBigText, this.karaokeClickBigText, this.tryPayBackText);
                Logger.info("PlayController", "setKaraokeText showTryStart src:" + src);
            } else if (showing || tryEnd1) {
                karaokeManger.onGuideShown(karaokeManger.getTryingType());
                chidInfo = configInfo.getTryingInfo();
                ViewUtils.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.karaoke_guide_trying_icon), this.karaokeGuideIcon);
                ViewUtils.setTextColor(this.context.getResources().getColor(R.color.karaoke_minibar_guide), this.karaokeGuideSmallText);
                ViewUtils.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.karaoke_guide_try_bg), this.karaokeGuideBg);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(SkinManager.getInstance().isNightMode() ? R.color.karaoke_try30_guide : R.color.kw_common_cl_black_alpha_70), this.karaokeGuideBigText, this.karaokeClickBigText, this.tryPayBackText);
                Logger.info("PlayController", "setKaraokeText showTryIng src:" + src);
            } else if (showEnd) {
                karaokeManger.onGuideShown(karaokeManger.getTryEndType());
                chidInfo = configInfo.getEndInfo();
                ViewUtils.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.karaoke_guide_try_end_icon), this.karaokeGuideIcon);
                ViewUtils.setTextColor(this.context.getResources().getColor(R.color.white70), this.karaokeGuideSmallText);
                ViewUtils.setBackground(this.context.getResources().getDrawable(R.mipmap.karaoke_guide_tyr_end), this.karaokeGuideBg);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(SkinManager.getInstance().isNightMode() ? R.color.karaoke_try30_guide : R.color.kw_common_cl_black_alpha_70), this.karaokeClickBigText, this.tryPayBackText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(SkinManager.getInstance().isNightMode() ? R.color.kw_common_cl_black_alpha_70 : R.color.kw_common_cl_black_alpha_60), this.karaokeGuideBigText);
                Logger.info("PlayController", "setKaraokeText showTryENd src:" + src);
            }

            if (chidInfo != null) {
                this.notifyPlayPanelVisible();
                SkinViewHelper.show(this.karaokeGuideBigLayout);
                SkinViewHelper.show(this.karaokeSmallLayout);
                // Time left defaults to the configured trial length. When the config's music id
                // matches the current one and the timer reports non-zero total and used, the
                // remainder is used instead (total 60000, used 15000 gives 45000). A finished
                // trial replaces it with the configured end time.
                int tryTotal = configInfo.getTryTime();
                String musicMid = configInfo.getMusicId();
                if (Objects.equals(musicMid, karaokeManger.getCurrentMusicId())) {
                    KaraokeTryTimer instance = KaraokeTryTimer.INSTANCE;
                    int tryTotal1 = instance.getTotalMs();
                    int tryUsed = instance.getUsedMs();
                    if (tryTotal1 != 0 && tryUsed != 0) {
                        tryTotal = tryTotal1 - tryUsed;
                    }

                    if (tryEnd1) {
                        tryTotal = configInfo.getTryEndTime();
                    }
                }

                String bigGuideText;
                String bigTipsText;
                // The 30-second texts appear only at the start stage for a song that can be
                // trial-listened by an unverified user; the trying stage formats its guide with
                // the time left, and all other stages use the generic guide and tips.
                if (showStart && FileUtils.canTryListen(music) && !UserInfoHelper.isVerified()) {
                    bigGuideText = chidInfo.getTry30Guide();
                    bigTipsText = chidInfo.getTry30Tips();
                } else if (showing) {
                    bigGuideText = karaokeManger.formatGuideText(chidInfo.getTryingGuide(), tryTotal);
                    bigTipsText = chidInfo.getTryingTips();
                } else {
                    bigGuideText = karaokeManger.formatGuideText(chidInfo.getGuide(), tryTotal);
                    bigTipsText = chidInfo.getTips();
                }

                // The guide text goes to both the big and small guide, and the tips text to the
                // big click label and small label.
                ViewUtils.setText(bigGuideText, this.karaokeGuideBigText, this.karaokeGuideSmallText);
                ViewUtils.setText(bigTipsText, this.karaokeClickBigText, this.karaokeGuideSmallLabel);
            } else {
                SkinViewHelper.hide(this.karaokeGuideBigLayout);
                SkinViewHelper.hide(this.karaokeSmallLayout);
                Logger.warn("PlayController", "setKaraokeText chidInfo is null");
            }

        }
    }

    /**
     * The buffering state shows the buffer placeholder as the play/pause icon.
     */
    private void showLoadingState() {
        this.updatePlayPauseIcon(0);
    }

    /**
     * The panel background depends only on the night flag passed in. Holiday images are loaded
     * only when the background URL is non-empty, so the foreground image appears only alongside a
     * background one. Both share options sized to big_player_width by 1.6 times that height, with
     * x32 corners; a width of 400 px gives 640 px.
     */
    private void updateBackground(boolean isNight) {
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isNight ? this.playControlBackground : R.drawable.background_tab), this.playControlView);
        if (!TextUtils.isEmpty(LyricManager.getInstance().getHolidayBgUrl(DeviceUtils.getDeviceType(), isNight))) {
            if (this.holidaySkinBg != null) {
                if (this.blurCoverOptions == null) {
                    int imageRadius = this.context.getResources().getDimensionPixelOffset(R.dimen.x32);
                    int imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.big_player_width);
                    this.blurCoverOptions = ImageHelper.newOptions().override(imageWidth, (int) (imageWidth * 1.6)).compressFormat(KwRequestOptions.CompressFormat.PNG).decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888).transform(new RoundCornerOptions(this.context, imageRadius)).dontAnimate();
                }
                String imageurl;
                if (this.holidaySkinBg != null) {
                    imageurl = LyricManager.getInstance().getHolidayBgUrl(DeviceUtils.getDeviceType(), isNight);
                    if (!TextUtils.isEmpty(imageurl)) {
                        ViewUtils.setVisibility(0, this.holidaySkinBg);
                        imageLoader.load(imageurl).apply(this.blurCoverOptions).into(this.holidaySkinBg);
                    } else {
                        ViewUtils.setVisibility(8, this.holidaySkinBg);
                    }
                }

                if (this.holidaySkinFg != null) {
                    imageurl = LyricManager.getInstance().getHolidayFgUrl(DeviceUtils.getDeviceType(), isNight);
                    if (!TextUtils.isEmpty(imageurl)) {
                        ViewUtils.setVisibility(0, this.holidaySkinFg);
                        imageLoader.load(imageurl).apply(this.blurCoverOptions).into(this.holidaySkinFg);
                    } else {
                        ViewUtils.setVisibility(8, this.holidaySkinFg);
                    }
                }
            }
        } else {
            ViewUtils.setVisibility(8, this.holidaySkinFg, this.holidaySkinBg);
        }

    }

    /**
     * An empty cover path shows the default art on both covers and leaves the rotation state
     * untouched; a real path loads it into both covers with the night-aware options and
     * re-evaluates rotation.
     */
    private void updateCover(PlayerState playState) {
        String localPath = this.getCoverUrl(playState);
        Logger.verbose("PlayController", "[updateCover] " + localPath);
        if (TextUtils.isEmpty(localPath)) {
            if (this.songCover != null) {
                imageLoader.loadResource(R.drawable.music_default_big).apply(SkinManager.getInstance().isNightMode() ? bigCoverDeepOptions : bigCoverOptions).into(this.songCover);
            }
            if (this.smallSongCover != null) {
                this.smallSongCover.setImageResource(R.drawable.music_default_small);
            }
        } else {
            if (this.songCover != null) {
                imageLoader.load(localPath).apply(SkinManager.getInstance().isNightMode() ? bigCoverDeepOptions : bigCoverOptions).into(this.songCover);
            }
            if (this.smallSongCover != null) {
                imageLoader.load(localPath).apply(SkinManager.getInstance().isNightMode() ? smallCoverDeepOptions : smallCoverOptions).into(this.smallSongCover);
            }
            this.updateCoverRotate(playState);
        }
    }

    /**
     * Rotation is a single switch in CircleImageUtils shared by both covers. It runs only while
     * playing with no ad; during an ad the shared angle resets to 0 and the cover is redrawn
     * upright. The small cover is considered only while it is visible.
     */
    private void updateCoverRotate(PlayerState playState) {
        Logger.debug("PlayController", "[updateCoverRotate]");
        String localPath = this.getCoverUrl(playState);
        boolean playing = playState != null && playState.getStatus() == PlayerState.Status.PLAYING;
        boolean adShowing = AdManager.INSTANCE.isAdShowing();
        if (TextUtils.isEmpty(localPath)) {
            Logger.debug("PlayController", "[updateCoverRotate]-1-false");
            CircleImageUtils.setRotating(false);
        } else {
            if (this.songCover != null) {
                if (playing && !adShowing) {
                    Logger.debug("PlayController", "[updateCoverRotate]-1-true");
                    CircleImageUtils.setRotating(true);
                } else {
                    if (adShowing) {
                        CircleImageUtils.rotationAngle = 0.0F;
                        this.songCover.postInvalidate();
                    }

                    Logger.debug("PlayController", "[updateCoverRotate]-2-false");
                    CircleImageUtils.setRotating(false);
                }
            }

            if (this.smallSongCover != null && this.smallSongCover.getVisibility() == View.VISIBLE) {
                if (playing && !adShowing) {
                    Logger.debug("PlayController", "[updateCoverRotate]-2-true");
                    CircleImageUtils.setRotating(true);
                } else {
                    if (adShowing) {
                        CircleImageUtils.rotationAngle = 0.0F;
                        this.smallSongCover.postInvalidate();
                    }

                    Logger.debug("PlayController", "[updateCoverRotate]-3-false");
                    CircleImageUtils.setRotating(false);
                }
            }

        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the neighbouring controls do not
     * shift when the favourite button is hidden.
     */
    private void updateFavoriteButton() {
        if (this.favoriteIcon != null) {
            PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
            // The favourite button is shown only when isFavoriteVisible is true. Within that,
            // isFavorite picks the filled icon and the "cancel collect" description.
            boolean isShuffle = playerState.isFavoriteVisible();
            this.favoriteIcon.setVisibility(isShuffle ? View.VISIBLE : View.INVISIBLE);
            if (isShuffle) {
                if (playerState.isFavorite()) {
                    this.favoriteIcon.setImageResource(R.drawable.iv_like);
                    ContentDescUtils.setDescription(favoriteIcon, R.string.cancel_collect);
                } else {
                    this.favoriteIcon.setImageResource(SkinManager.getInstance().isNightMode() ? R.drawable.iv_unlike_deep : R.drawable.iv_unlike);
                    ContentDescUtils.setDescription(favoriteIcon, R.string.mine_collect);
                }

            }
        }
    }

    /**
     * This controller becomes the global event interceptor (its PageCallback methods, such as
     * onBackClick) only while resumed, with the overlay open and rows loaded; any other state
     * clears the interceptor.
     */
    private void updateScreenSubscriber() {
        if (!this.resumed || !this.playListShowing || this.playlistAdapter == null || this.playlistAdapter.getItemCount() <= 0) {
            EventInterceptor.setInterceptor(null);
        } else {
            EventInterceptor.setInterceptor(this);
        }

    }

    /**
     * In mode 1, the overlay and icon are both hidden while an ad shows, for radio lists, and for
     * an empty or missing list; otherwise only the icon is shown. Other modes always show the
     * icon. A null state changes nothing.
     */
    private void updatePlayListVisibility(PlayerState playState) {
        if (playState != null) {
            if (playState.getRepeatMode() == 1) {
                if (AdManager.INSTANCE.isAdShowing()) {
                    ViewUtils.setVisibility(8, this.bigPlayListLayout, this.playListIcon);
                    return;
                }

                PlayerManager managerPlayer = PlayerManager.getInstance();
                MusicList MusicList = managerPlayer.getNowPlayingMusicList();
                if (MusicList != null && MusicList.getType() == ListType.LIST_RADIO) {
                    ViewUtils.setVisibility(8, this.bigPlayListLayout, this.playListIcon);
                } else if (MusicList == null || MusicList.isEmpty()) {
                    ViewUtils.setVisibility(8, this.bigPlayListLayout, this.playListIcon);
                } else {
                    ViewUtils.setVisibility(0, this.playListIcon);
                }
            } else {
                ViewUtils.setVisibility(0, this.playListIcon);
            }

        }
    }

    private void refreshPlaylistAdapter(PlayerState playState) {
        this.updatePlayListVisibility(playState);
        if (this.playlistAdapter != null) {
            this.playlistAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Buffering only turns the spinner on (showLoading swaps in the buffer icon itself); the
     * stopped states and playing turn it off and set the play or pause icon.
     */
    private void updateLoadingByStatus() {
        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        switch (playerState.getStatus()) {
            case BUFFERING:
                this.showLoading(true);
                break;
            case FAILED:
            case STOP:
            case INIT:
            case PAUSE:
                this.showLoading(false);
                this.updatePlayPauseIcon(2);
                break;
            case PLAYING:
                this.showLoading(false);
                this.updatePlayPauseIcon(1);
            default:
                break;
        }

    }

    /**
     * Status 0 means buffering, 1 playing (pause icon shown) and anything else stopped (play icon
     * shown). The buffer placeholder is either the skin drawable or, with a custom playback
     * colour, an oval sized to the button's current width, which is 0 before layout. Server icon
     * URLs win over the built-in pause and play drawables, with the placeholder showing while they
     * load.
     */
    private void updatePlayPauseIcon(int status) {
        if (playPauseIcon != null) {
            int dtype = DeviceUtils.getDeviceType();
            boolean isNight = SkinManager.getInstance().isNightMode();
            int playbackColor = LyricManager.getInstance().getPlaybackColor(dtype, isNight);
            Drawable placeHolder;
            if (playbackColor == 0) {
                placeHolder = SkinManager.getInstance().getDrawable(R.drawable.play_buffer);
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(1);
                int controlSize = playPauseIcon.getWidth();
                shape.setSize(controlSize, controlSize);
                shape.setColor(playbackColor);
                placeHolder = shape;
            }

            String url;
            switch (status) {
                // Buffering also tints both loading animations with the buffer colour and clears
                // the accessibility description, then returns before the play and pause branches.
                case 0:
                    if (this.playPauseIcon != null) {
                        imageLoader.loadDrawable(placeHolder).apply(this.playButtonOptions.placeholderDrawable(placeHolder)).into(this.playPauseIcon);
                        ContentDescUtils.setDescriptionText(playPauseIcon, "");
                    }

                    int color = SkinManager.getInstance().getColor(R.color.player_buffer_amin_color);
                    if (loadingAnim instanceof Drawable)
                        SkinColorFilter.getInstance().setDrawableTint((Drawable) loadingAnim, color);
                    if (loadingSmallAnim instanceof Drawable)
                        SkinColorFilter.getInstance().setDrawableTint((Drawable) loadingSmallAnim, color);

                    return;
                case 1:
                    url = LyricManager.getInstance().getPauseIconUrl(dtype, isNight);
                    if (TextUtils.isEmpty(url)) {
                        placeHolder = SkinManager.getInstance().getDrawable(R.drawable.btn_pause);
                        imageLoader.loadDrawable(placeHolder).apply(this.playButtonOptions.placeholderDrawable(placeHolder)).into(this.playPauseIcon);
                    } else {
                        imageLoader.load(url).apply(this.playButtonOptions.placeholderDrawable(placeHolder)).into(this.playPauseIcon);
                    }

                    ContentDescUtils.setDescription(playPauseIcon, R.string.pause);
                    break;
                default:
                    url = LyricManager.getInstance().getPlayIconUrl(dtype, isNight);
                    if (TextUtils.isEmpty(url)) {
                        placeHolder = SkinManager.getInstance().getDrawable(R.drawable.btn_play);
                        imageLoader.loadDrawable(placeHolder).apply(this.playButtonOptions.placeholderDrawable(placeHolder)).into(this.playPauseIcon);
                    } else {
                        imageLoader.load(url).apply(this.playButtonOptions.placeholderDrawable(placeHolder)).into(this.playPauseIcon);
                    }

                    ContentDescUtils.setDescription(playPauseIcon, R.string.play);
            }

        }
    }

    private void updatePlayerState(PlayerState playState) {
        Music currentMusic = PlayerManager.getInstance().getNowPlayingMusic();
        // The cached song is replaced on the first call or whenever the playing song differs by
        // equals.
        if (this.currentMusic == null || !this.currentMusic.equals(currentMusic)) {
            this.musicChanged = false;
            this.currentMusic = currentMusic;
        }

        // VIP and quality badges apply only in mode 1 with a song present; every other case hides
        // all three icons.
        if (currentMusic != null && playState.getRepeatMode() == 1) {
            if (FileUtils.isVipSong(currentMusic)) {
                ViewUtils.setVisibility(View.VISIBLE, this.vipIcon, this.vipSmallIcon);
            } else {
                ViewUtils.setVisibility(View.GONE, this.vipIcon, this.vipSmallIcon);
            }

            // The badge follows a fixed priority: music type 1, then type 3, then the AAC, Hi-Res,
            // Dolby and high-quality flags. Only the first match is drawn, and no match hides the
            // badge.
            if (currentMusic.musicType == 1) {
                ViewUtils.setVisibility(View.VISIBLE, this.dbIcon);
                ViewUtils.setImageResource(R.drawable.list_vinly_icon, this.dbIcon);
            } else if (currentMusic.musicType == 3) {
                ViewUtils.setVisibility(View.VISIBLE, this.dbIcon);
                ViewUtils.setImageResource(R.drawable.list_51_icon, this.dbIcon);
            } else if (currentMusic.isAacFlag()) {
                ViewUtils.setVisibility(View.VISIBLE, this.dbIcon);
                ViewUtils.setImageResource(R.drawable.list_db_icon, this.dbIcon);
            } else if (currentMusic.isHiResFlag()) {
                ViewUtils.setVisibility(View.VISIBLE, this.dbIcon);
                ViewUtils.setImageResource(R.drawable.list_zply_icon, this.dbIcon);
            } else if (currentMusic.isDolbyFlag()) {
                ViewUtils.setVisibility(View.VISIBLE, this.dbIcon);
                ViewUtils.setImageResource(R.drawable.list_zpga501_icon, this.dbIcon);
            } else if (currentMusic.isHighQualityFlag()) {
                ViewUtils.setVisibility(View.VISIBLE, this.dbIcon);
                ViewUtils.setImageResource(R.drawable.list_hirs_icon, this.dbIcon);
            } else {
                ViewUtils.setVisibility(View.GONE, this.dbIcon);
            }
        } else {
            ViewUtils.setVisibility(View.GONE, this.dbIcon, this.vipIcon, this.vipSmallIcon);
        }

        ViewUtils.setText(playState.getTitle(), this.songNameText, this.songNameSmallText);
        ViewUtils.setText(playState.getSlogan(), this.artistText, this.artistSmallText);
        // The playlist is rebuilt on every state change, so mode switches and list edits reach the
        // overlay even without a list-diff message.
        if (this.playlistAdapter != null) {
            this.updatePlayList();
        }

        PlayerState.Status status = playState.getStatus();
        Log.e("TAg", "updatePlayerState " + status);
        // Buffering and playing also redraw the playlist so that the playing row is re-marked. The
        // marquee scrolls only while playing, and the small text shows the opposite action of the
        // current state.
        switch (status) {
            case BUFFERING:
                showLoading(true);
                refreshPlaylistAdapter(playState);
                if (songNameText != null) {
                    songNameText.setMarquee(false);
                }
                break;
            case FAILED:
            case STOP:
            case INIT:
            case PAUSE:
                showLoading(false);
                updatePlayPauseIcon(2);
                ViewUtils.setTextRes(R.string.home_play, playPauseSmallText);

                if (songNameText != null) {
                    songNameText.setMarquee(false);
                }
                break;
            case PLAYING:
                if (songNameText != null) {
                    songNameText.setMarquee(true);
                }
                showLoading(false);
                updatePlayPauseIcon(1);
                ViewUtils.setTextRes(R.string.home_pause, playPauseSmallText);
                refreshPlaylistAdapter(playState);
                break;
            default:
                break;
        }
        // Favourite, progress and rotation are refreshed on every state change regardless of
        // status.
        this.updateFavoriteButton();
        this.updateProgress(playState);
        this.updateCoverRotate(playState);
    }

    private void updateProgress(PlayerState playState) {
        if (this.progressSeekBar != null) {
            // Mode 5 hides the whole progress row, and the seek bar values are not touched.
            if (playState.getRepeatMode() == 5) {
                ViewUtils.setVisibility(8, this.progressLayout);
            } else {
                ViewUtils.setVisibility(0, this.progressLayout);
                int durationMillis = playState.getDuration();
                int timeMillis = playState.getCurrentPos();
                // When both values are zero, durationMillis becomes 100 only for the check below,
                // so a fresh track still passes and resets the bar; setMax itself keeps the
                // reported duration of 0.
                if (durationMillis == 0 && timeMillis == 0) {
                    durationMillis = 100;
                }

                // durationMillis holds the total and timeMillis the position. The bar updates
                // only when the total is non-negative and the position does not pass it;
                // otherwise the bar keeps its last values. For example, a total of 240000 and a
                // position of 30000 passes.
                if (durationMillis >= 0 && timeMillis <= durationMillis) {
                    this.progressSeekBar.setMax(playState.getDuration());
                    this.progressSeekBar.setSecondaryProgress(playState.getBufferPos());
                    this.durationText.setText(playState.getDurationText());
                    // While the user drags, the reported position is ignored so the thumb stays
                    // under the finger; the max, buffer and duration still update.
                    if (!this.userSeeking) {
                        this.progressText.setText(playState.getPositionText());
                        this.progressSeekBar.setProgress(playState.getCurrentPos());
                    }

                }
            }
        }

        // Seeking is enabled or disabled on every progress tick according to whether the ad layer
        // allows it.
        if (!AdManager.INSTANCE.canSeek()) {
            if (this.progressSeekBar != null) {
                this.progressSeekBar.setEnabled(false);
            }
        } else if (this.progressSeekBar != null) {
            this.progressSeekBar.setEnabled(true);
        }

        // The small cover's ring shows the played fraction, only while the cover is visible.
        // Example: position 60000 of 240000 gives 0.25; mode 5 or a zero duration gives 0.
        if (this.smallSongCover != null && this.smallSongCover.getVisibility() == View.VISIBLE) {
            if (playState.getRepeatMode() == 5) {
                this.smallSongCover.setProgressRatio(0.0F);
            } else if (playState.getDuration() > 0) {
                this.smallSongCover.setProgressRatio((float) playState.getCurrentPos() / (float) playState.getDuration());
            } else {
                this.smallSongCover.setProgressRatio(0.0F);
            }
        }

    }

    /**
     * The banner is chosen in priority order: limit-free trial, then 30-second trial, then karaoke
     * guide alone, otherwise nothing. In the first two cases any karaoke stage takes over the
     * slot. Outside mode 1, or with no song, all banners are hidden. Note the argument order to
     * updateKaraokeGuide: the trial-finished flag goes in as tryEnd1 and the trial-ended flag as
     * showEnd.
     */
    private void updateTryListeningState(String src) {
        Logger.info("PlayController", "updateTryListeningState:" + src);
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        PlayerState playState = PlayerStateManager.getInstance().getPlayerState();
        if (music != null && playState.getRepeatMode() == 1) {
            // True when an ad unlock time is running and the current quality is the trial quality;
            // this suppresses the 30-second banner.
            boolean instance = AdPresenter.unlockTime > 0L && QualityFactory.getCurrentQuality() == FileUtils.getTryQuality();
            boolean islimitTry = LimitFreeManager.isLimitFree(music) && !music.isVipTrialPlayable();
            KaraokeManger karaokeManger = KaraokeManger.INSTANCE;
            boolean canShowKaraokeTryStart = karaokeManger.canShowKaraokeTryStart(music);
            boolean canShowKaraokeTrying = karaokeManger.canShowKaraokeTrying(music);
            boolean canShowKaraokeTryEnd = karaokeManger.canShowKaraokeTryFinish(music);
            boolean canShowKaraokeEnd = karaokeManger.canShowKaraokeTryEnd(music);
            boolean isVerified = UserInfoHelper.isVerified();
            boolean canTry = FileUtils.canTryListen(music);
            boolean limitKaraoke = karaokeManger.isKaraokeLimited(music);
            boolean isAd = PlayerManager.getInstance().isAdPlaying();
            if (islimitTry) {
                if (!canShowKaraokeTryStart && !canShowKaraokeTrying && !canShowKaraokeEnd && !canShowKaraokeTryEnd) {
                    Logger.info("PlayController", "updateTryListeningState show limit");
                    SkinViewHelper.show(this.limitPlayControlBig);
                    SkinViewHelper.show(this.limitControlSmall);
                    SkinViewHelper.hide(this.karaokeGuideBigLayout);
                    SkinViewHelper.hide(this.karaokeSmallLayout);
                    LimitFreePlayConfig limit_free_play_config = LimitFreeManager.getConfig(music.getLimitPosition());
                    String default_limit_string = this.context.getResources().getString(R.string.limit_desc);
                    // The config's prompt bar text is used when present, otherwise the default
                    // limit description.
                    default_limit_string = limit_free_play_config != null && !TextUtils.isEmpty(limit_free_play_config.getPromptBar()) ? limit_free_play_config.getPromptBar() : default_limit_string;
                    // The limit banner has no trial open button or pay row, so both are hidden
                    // here.
                    ViewUtils.setVisibility(8, this.tryOpenBigText, this.tryPayLayout);
                    ViewUtils.setText(default_limit_string, this.limitGuideBigText, this.limitGuideSmallText);
                } else {
                    Logger.info("PlayController", "updateTryListeningState show limit karaoke");
                    this.updateKaraokeGuide(canShowKaraokeTryStart, canShowKaraokeTrying, canShowKaraokeTryEnd, canShowKaraokeEnd, music, src);
                }
            } else if (canTry && !isVerified && !instance && !limitKaraoke && !isAd) {
                if (!canShowKaraokeTryStart && !canShowKaraokeTrying && !canShowKaraokeEnd && !canShowKaraokeTryEnd) {
                    Logger.info("PlayController", "updateTryListeningState show try30");
                    // The open button and pay row of the 30-second banner appear only when the
                    // search provider enables them.
                    if (ModuleFacade.impl.getSearchProvider().isTryOpenEnabled()) {
                        ViewUtils.setVisibility(0, this.tryOpenBigText, this.tryPayLayout);
                    } else {
                        ViewUtils.setVisibility(8, this.tryOpenBigText, this.tryPayLayout);
                    }

                    SkinViewHelper.show(this.limitPlayControlBig);
                    SkinViewHelper.show(this.limitControlSmall);
                    SkinViewHelper.hide(this.karaokeGuideBigLayout);
                    SkinViewHelper.hide(this.karaokeSmallLayout);
                    String try30Text = this.context.getResources().getString(R.string.try_30_text);
                    String try30ClickText = this.context.getResources().getString(R.string.try_30_click_text);
                    ViewUtils.setText(try30Text, this.limitGuideBigText, this.limitGuideSmallText);
                    ViewUtils.setText(try30ClickText, this.tryOpenText, this.tryOpenBigText);
                } else {
                    Logger.info("PlayController", "updateTryListeningState show  try30 karaoke");
                    this.updateKaraokeGuide(canShowKaraokeTryStart, canShowKaraokeTrying, canShowKaraokeTryEnd, canShowKaraokeEnd, music, src);
                }
            } else if (canShowKaraokeTryStart || canShowKaraokeTrying || canShowKaraokeEnd || canShowKaraokeTryEnd) {
                Logger.info("PlayController", "updateTryListeningState show not try30  karaoke");
                this.updateKaraokeGuide(canShowKaraokeTryStart, canShowKaraokeTrying, canShowKaraokeTryEnd, canShowKaraokeEnd, music, src);
            } else {
                Logger.info("PlayController", "updateTryListeningState show not try30 not karaoke");
                SkinViewHelper.hide(this.limitPlayControlBig);
                SkinViewHelper.hide(this.limitControlSmall);
                SkinViewHelper.hide(this.karaokeGuideBigLayout);
                SkinViewHelper.hide(this.karaokeSmallLayout);
            }
        } else {
            Logger.info("PlayController", "updateTryListeningState music null");
            SkinViewHelper.hide(this.limitPlayControlBig);
            SkinViewHelper.hide(this.limitControlSmall);
            SkinViewHelper.hide(this.karaokeGuideBigLayout);
            SkinViewHelper.hide(this.karaokeSmallLayout);
        }

    }

    /**
     * Any cross-client tip is removed first, then all listeners are attached under the observing
     * guard; unregisterListeners detaches the same set.
     */
    private void registerListeners() {
        if (!this.observing) {
            this.observing = true;
            this.removeTorroLiaTip();
            PlayerStateManager.getInstance().addPlayerStateListener(this.playerStateListener);
            PlayerStateManager.getInstance().addPlayerProgressListener(this.statusListener);
            EventBus.getInstance().attachMessage(ObserverKeys.THEME, this.themeObserver);
            EventBus.getInstance().attachMessage(EventKeys.MUSIC_LIST, this.musicListObserver);
            EventBus.getInstance().attachMessage(ObserverKeys.LIST_SELECT, this.playListObserver);
            EventBus.getInstance().attachMessage(EventKeys.PLAY_CONTROL, this.playServiceObserver);
            MessageBus.getInstance().attach(MessageType.PLAYLIST, this.tsPlayObserver);
            EventBus.getInstance().attachMessage(ObserverKeys.SKIN, this.coverObserver);
            EventBus.getInstance().attachMessage(ObserverKeys.KARAOKE_CONFIG, this.karaokeConfigObserver);
        }

    }

    /**
     * Compares the book id of the first chapter in each list. An empty or null list throws, and
     * the throw is swallowed, so the result is false.
     */
    private boolean isSameBook(List<ChapterBean> oldTsList, List<ChapterBean> newTsList) {
        try {
            if (oldTsList.get(0).mBookId == newTsList.get(0).mBookId) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Uses the same stage priority as updateKaraokeGuide, so a tap reports the stage currently
     * shown; the type says whether the big or small guide was tapped. With no stage active nothing
     * is reported.
     */
    private void clickKaraokeTry(int type) {
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        KaraokeManger karaokeManger = KaraokeManger.INSTANCE;
        boolean showStart = karaokeManger.canShowKaraokeTryStart(music);
        boolean showing = karaokeManger.canShowKaraokeTrying(music);
        boolean showEnd1 = karaokeManger.canShowKaraokeTryFinish(music);
        boolean showEnd = karaokeManger.canShowKaraokeTryEnd(music);
        Logger.info("PlayController", "clickKaraokeTry canShowKaraokeTryStart:" + showStart + ",canShowKaraokeTrying:" + showing + ",canShowKaraokeTryEnd:" + showEnd);
        if (showStart) {
            karaokeManger.onGuideClick(karaokeManger.getTryStartType(), type);
        } else if (showing || showEnd1) {
            karaokeManger.onGuideClick(karaokeManger.getTryingType(), type);
        } else if (showEnd) {
            karaokeManger.onGuideClick(karaokeManger.getTryEndType(), type);
        }

    }

    /**
     * Releases the tip manager as a whole, not just this controller's tip.
     */
    public void releaseTorroLia() {
        TorroLiaTipManager.INSTANCE.release();
    }

    /**
     * Does nothing without a recycler. Otherwise the adapter is created, the onPlayListCreated
     * hook runs, taps are routed through handleListItemClick, and the initial data is loaded.
     */
    public void initPlayList(View view) {
        if (this.playListRecycler != null) {
            this.playListRecycler.setLayoutManager(new KwLinearLayoutManager(view.getContext(), 1, false));
            this.playlistAdapter = new PlayingListAdapter(view.getContext());
            this.playListRecycler.setAdapter(this.playlistAdapter);
            this.onPlayListCreated(this.playListRecycler);
            this.playlistAdapter.setOnItemClickListener((adapter, position) -> {
                this.handleListItemClick(adapter, position);
            });
            this.updatePlayList();
        }

    }

    /**
     * Hook for subclasses to adjust the recycler after its adapter is set; it does nothing here.
     */
    protected void onPlayListCreated(RecyclerView playList) {
    }

    /**
     * Reached via the event interceptor while the overlay is open; clicking the back text reuses
     * onClick's close path, including restoring the saved page id.
     */
    @Override
    public void onBackClick() {
        if (this.playListBackText != null) {
            this.playListBackText.performClick();
        }

    }

    public boolean isResumed() {
        return this.resumed;
    }

    /**
     * Negative positions are ignored. A different chapter is played from the playing book when the
     * list covers the position; the playing chapter only resumes when not already playing or
     * buffering. Either way the next chapter page is requested afterwards.
     */
    public void playChapter(int position) {
        if (position < 0) {
            return;
        }
        List<ChapterBean> curChapterList = PlayManager.getInstance().getChapterList();
        int curChapterIndex = PlayManager.getInstance().getPlayingIndex();

        if (curChapterIndex != position) {
            if (curChapterList != null && curChapterList.size() > position) {
                app.activity.PlayController.getInstance().playBookChapterAt(PlayManager.getInstance().getPlayBook(), curChapterList, position, 0);
            }
        } else {
            PlayProxy.Status playStatus = PlayManager.getInstance().getPlayStatus();
            if (playStatus != PlayProxy.Status.PLAYING && playStatus != PlayProxy.Status.BUFFERING) {
                app.activity.PlayController.getInstance().continuePlay(4, ContinuePlayFrom.PLAY_CONTROLLER_TS_CLICK);
            }
        }
        loadMoreChapters();
    }

    /**
     * The position must fit both the adapter and the now-playing list. A different index starts
     * that song; the playing index resumes only when not already playing or buffering. All rows
     * are redrawn after a valid tap.
     */
    public void playMusicAt(BaseListAdapter adapter, int position) {
        if (position >= 0 && position < adapter.getItemCount()) {
            int currentIndex = PlayerManager.getInstance().getNowPlayingIndex();
            MusicList musicList = PlayerManager.getInstance().getNowPlayingMusicList();
            if (musicList != null && position < musicList.size()) {
                if (currentIndex != position) {
                    Music item = musicList.getMusicAt(position);
                    app.activity.PlayController.getInstance().playMusic(item);
                } else {
                    cn.zenrevik.service.PlayProxy.Status currentStatus = PlayerManager.getInstance().getStatus();
                    if (currentStatus != cn.zenrevik.service.PlayProxy.Status.PLAYING && currentStatus != cn.zenrevik.service.PlayProxy.Status.BUFFERING) {
                        app.activity.PlayController.getInstance().continuePlay(1, ContinuePlayFrom.PLAY_CONTROLLER_MUSIC_CLICK);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * When the main activity is still showing, the overlay is closed and the saved page id is
     * forgotten, so returning does not restore it. Clearing resumed before updateScreenSubscriber
     * guarantees the interceptor is removed.
     */
    public void onPause() {
        Logger.info("PlayController", "onPause----- isResumed:" + this.resumed);
        this.resumed = false;
        if (KwApp.isMainActivityShowing()) {
            this.savedCarPlayMode = -10000;
            if (this.bigPlayListLayout != null && this.bigPlayListLayout.getVisibility() == View.VISIBLE) {
                this.bigPlayListLayout.setVisibility(View.GONE);
                this.playListShowing = false;
                this.updateScreenSubscriber();
            }
        }

        this.unregisterListeners();
        this.updateScreenSubscriber();
    }

    /**
     * Runs only on the transition into resumed. A new host passes its own panel flags; otherwise
     * the flags are derived from which limit views exist, with the big one winning when both do.
     * Listeners are attached before the first repaint, so no change falls between the snapshot and
     * the subscription.
     */
    public void onResume(boolean isNew, boolean isShowBig, boolean isShowMin) {
        Logger.info("PlayController", "onResume----- isResumed:" + this.resumed);
        if (!this.resumed) {
            if (isNew) {
                this.setShowPlayController(isShowBig, isShowMin);
            } else if (this.limitPlayControlBig != null && this.limitControlSmall != null) {
                this.setShowPlayController(true, false);
            } else if (this.limitPlayControlBig != null) {
                this.setShowPlayController(true, false);
            } else if (this.limitControlSmall != null) {
                this.setShowPlayController(false, true);
            } else {
                this.setShowPlayController(false, false);
            }

            this.resumed = true;
            this.registerListeners();
            PlayerState playState = PlayerStateManager.getInstance().getPlayerState();
            this.updatePlayerState(playState);
            this.updateCover(playState);
            this.updateTheme(SkinManager.getInstance().isNightMode());
            this.updatePlayListVisibility(PlayerStateManager.getInstance().getPlayerState());
            this.updateScreenSubscriber();
            this.updateTryListeningState("onResume");
            Logger.info("PlayController", "onResume-----playerState.title:" + (playState != null ? playState.getTitle() : "null"));
            // If the overlay stayed open, the current page id is saved and 601 is set again, as
            // when opening it from the list icon.
            EventBus.getInstance().asyncRun(new EventBus.Task() {
                @Override
                public void call() {
                    if (PlayController.this.playListShowing) {
                        savedCarPlayMode = KwCarPlay.currentPageId;
                        KwCarPlay.setPageId(601);
                    }

                }
            });
        }
    }

    /**
     * Detaches the listeners and releases both cover views from the shared rotation helper; it
     * does not clear the event interceptor.
     */
    public void onDestroy() {
        this.unregisterListeners();
        CircleImageUtils.removeCircleView(this.songCover);
        CircleImageUtils.removeCircleView(this.smallSongCover);
    }

    /**
     * Reports that the small limit banner was shown, with its current text, only for a limit-free
     * trial song.
     */
    public void shareLimitText() {
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        if (music != null) {
            boolean islimitTry = LimitFreeManager.isLimitFree(music) && !music.isVipTrialPlayable();
            if (islimitTry && this.limitGuideSmallText != null) {
                GuideReporter.INSTANCE.reportSmallShow(this.limitGuideSmallText.getText().toString());
            }

        }
    }

    /**
     * The big-banner counterpart of shareLimitText.
     */
    public void copyLimitText() {
        Music music = PlayerManager.getInstance().getNowPlayingMusic();
        if (music != null) {
            boolean islimitTry = LimitFreeManager.isLimitFree(music) && !music.isVipTrialPlayable();
            if (islimitTry && this.limitGuideBigText != null) {
                GuideReporter.INSTANCE.reportBigShow(this.limitGuideBigText.getText().toString());
            }

        }
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Page scrolling is only logged here.
     */
    @Override
    public void scrollNextPage(boolean isForward) {
        Logger.info("PlayController", " scrollNextPage isNext:" + isForward);
    }

    /**
     * Stores the panel flags and reports the big-panel flag to the karaoke guide manager at once.
     */
    public void setShowPlayController(boolean showBig, boolean showMin) {
        Logger.info("PlayController", "setShowPlayController  showBig:" + showBig + "isShowMin:" + showMin);
        this.showBig = showBig;
        this.showMin = showMin;
        this.notifyPlayPanelVisible();
    }

    /**
     * The big and small spinners are switched independently, each guarded by its own shown flag,
     * so repeated calls do not restart the animations. Showing the big spinner also sets the
     * buffer icon, and the small spinner replaces the small play text while visible.
     */
    public void showLoading(boolean show) {
        if (this.loadingView != null && this.loadingShown != show) {
            this.loadingShown = show;
            if (show) {
                this.loadingView.setVisibility(View.VISIBLE);
                if (this.loadingAnim != null) {
                    this.showLoadingState();
                    this.loadingAnim.start();
                }
            } else {
                this.loadingView.setVisibility(View.GONE);
                if (this.loadingAnim != null) {
                    this.loadingAnim.stop();
                }
            }
        }

        if (this.loadingSmallView != null && this.smallLoadingShown != show) {
            this.smallLoadingShown = show;
            if (show) {
                this.loadingSmallView.setVisibility(View.VISIBLE);
                if (this.loadingSmallAnim != null) {
                    this.loadingSmallAnim.start();
                }

                if (this.playPauseSmallText != null) {
                    this.playPauseSmallText.setVisibility(View.GONE);
                }
            } else {
                this.loadingSmallView.setVisibility(View.GONE);
                if (this.loadingSmallAnim != null) {
                    this.loadingSmallAnim.stop();
                }

                if (this.playPauseSmallText != null) {
                    this.playPauseSmallText.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * isShow merges deepTheme with the night flag, and most colours and backgrounds use it. The
     * small play button and the tip's dark mode use the raw night flag, so a deep panel in day
     * mode keeps day-styled versions of those two.
     */
    public void updateTheme(boolean isNight) {
        boolean isShow = this.deepTheme || isNight;
        this.updateBackground(isShow);
        this.updateLoadingByStatus();
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.miniplayer_background_deep : R.drawable.miniplayer_background), this.smallPlayLayout);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isShow ? R.color.icon_top_color_deep : R.color.bar_home_name_color), this.songNameText, this.bigPlayListTitle, this.playListBackText);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isShow ? R.color.kw_color_white6 : R.color.kw_color_black5), this.progressText, this.durationText);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isShow ? R.color.text_color_down : R.color.bar_home_artist_color), this.artistText, this.artistSmallText);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.icon_top_color_deep), this.playPauseSmallText);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.miniplayer_try_background_deep : R.drawable.miniplayer_try_background), this.limitControlSmall);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isShow ? R.color.icon_top_color_deep : R.color.icon_top_color), this.nextText, this.nextSmallText, this.preText, this.songNameSmallText);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isShow ? R.color.try_listen_text_deep : R.color.try_listen_text), this.limitGuideBigText, this.limitGuideSmallText, this.tryOpenText, this.tryOpenBigText);
        ViewUtils.setImageResource(isShow ? R.drawable.icon_limit_playcontroll_more_deep : R.drawable.icon_limit_playcontroll_more, this.limitVipBigIcon);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.karaoke_guide_deep : R.drawable.karaoke_big_guide_bg), this.tryGuideLayout);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.limit_mini_playcontrolbg_deep : R.drawable.limit_mini_playcontrolbg), this.limitSmallLayout);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.shape_try_guid_deep : R.drawable.shape_try_guid), this.tryPayLayout);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.limit_big_playcontrolbg_deep : R.drawable.limit_big_playcontrolbg), this.limitBigLayout);
        if (this.progressSeekBar != null) {
            this.progressSeekBar.setProgressDrawable(this.createProgressDrawable(isShow));
            this.progressSeekBar.setThumb(this.createThumbDrawable(isShow));
        }

        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(isShow ? R.drawable.playlist_background_deep : R.drawable.playlist_background), this.bigPlayListLayout);
        ViewUtils.setImageResource(isShow ? R.drawable.iv_playlist_deep : R.drawable.iv_playlist, this.playListIcon);
        if (this.playPauseSmallText != null && this.loadingSmallAnim instanceof Drawable) {
            ModuleFacade.impl.updatePlayButton(isNight, this.playPauseSmallText, (Drawable) this.loadingSmallAnim);
        }

        if (this.playlistAdapter != null) {
            this.playlistAdapter.setLightTheme(isShow);
        }

        TipView tipView = this.getTorroLiaTip();
        if (tipView != null) {
            tipView.setDarkMode(isNight);
        }

        this.updateFavoriteButton();
    }

    /**
     * In mode 1 the adapter receives a list copy of the now-playing songs and a scroll to the
     * playing song is posted 200 ms later; in mode 4 it receives the chapter list and a chapter
     * scroll. An empty source clears the adapter and cancels the pending scroll. Other modes leave
     * the adapter as it was.
     */
    public void updatePlayList() {
        if (this.playListRecycler != null && this.playlistAdapter != null) {
            int currentMode = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
            List bookChapters;
            if (currentMode == 1) {
                PlayerManager managerPlayer = PlayerManager.getInstance();
                MusicList MusicList = managerPlayer.getNowPlayingMusicList();
                if (MusicList != null && !MusicList.isEmpty()) {
                    List<Music> musicList = MusicList.toList();
                    this.playlistAdapter.setData(1, musicList);
                    this.playListRecycler.removeCallbacks(this.scrollToPlayingRunnable);
                    this.playListRecycler.postDelayed(this.scrollToPlayingRunnable, 200L);
                } else {
                    this.playlistAdapter.clear();
                    this.playListRecycler.removeCallbacks(this.scrollToPlayingRunnable);
                }
            } else if (currentMode == 4) {
                bookChapters = PlayManager.getInstance().getChapterList();
                if (bookChapters != null && !bookChapters.isEmpty()) {
                    this.playlistAdapter.setData(4, bookChapters);
                    this.playListRecycler.removeCallbacks(this.scrollToChapterRunnable);
                    this.playListRecycler.postDelayed(this.scrollToChapterRunnable, 200L);
                } else {
                    this.playlistAdapter.clear();
                    this.playListRecycler.removeCallbacks(this.scrollToChapterRunnable);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        int currentMode = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
        switch (view.getId()) {
            case R.id.iv_do_favorite:
                this.onFavoriteClick(currentMode);
                break;
            case R.id.iv_play_pause:
            case R.id.tv_play_pause_small:
                // Play/pause, next and previous all pass the same key to ClickUtils.canClick, so
                // they share one click gate.
                if (!ClickUtils.canClick("click_can_excute")) {
                    return;
                }

                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                app.activity.PlayController.getInstance().togglePlayPause(true);
                break;
            case R.id.iv_player_play_list:
                // Opening the overlay refreshes its data, installs the interceptor and saves the
                // current page id before switching to 601; the back case restores that id.
                if (this.bigPlayListLayout == null) {
                    return;
                }

                this.updatePlayList();
                ViewUtils.setVisibility(View.VISIBLE, this.bigPlayListLayout);
                this.playListShowing = true;
                this.updateScreenSubscriber();
                this.savedCarPlayMode = KwCarPlay.currentPageId;
                KwCarPlay.setPageId(601);
                break;
            case R.id.iv_song_cover:
            case R.id.iv_song_cover_small:
            case R.id.ll_play_small:
            case R.id.tv_artist_small:
            case R.id.tv_song_name_small:
                // All cover, title and mini-bar taps open the player page for the current mode and
                // report an OPEN_PAGE event on the source path.
                openPlayingPage(currentMode);
                StatisticsReporter.sendEvent(SourceType.makeSourceTypeWithRoot(sourceType).appendChild(pageName).generatePath(), "OPEN_PAGE");
                break;
            case R.id.layout_karaoke_guide_big:
                this.clickKaraokeTry(KaraokeGuideManager.INSTANCE.getBigType());
                break;
            case R.id.layout_karaoke_small:
                this.clickKaraokeTry(KaraokeGuideManager.INSTANCE.getSmallType());
                break;
            case R.id.layout_limit_control_small:
                // A limit-free trial song opens the limit-free pay page; any other song opens the
                // VIP page.
                if (isLimitTry()) {
                    openLimitFreePage("xianmian_minibar");
                } else {
                    openVipPage();
                }
                break;
            case R.id.layout_limit_playcontrol_big:
                if (isLimitTry()) {
                    openLimitFreePage("xianmian_playcontrol");
                } else {
                    openVipPage();
                }
                break;
            case R.id.tv_big_playlist_back:
                if (this.bigPlayListLayout == null) {
                    return;
                }

                ViewUtils.setVisibility(View.GONE, this.bigPlayListLayout);
                this.playListShowing = false;
                this.updateScreenSubscriber();
                // The saved id is restored unless it is still the -10000 sentinel; it is not reset
                // here, so a later close restores the same id again.
                if (-10000 != this.savedCarPlayMode) {
                    KwCarPlay.setPageId(this.savedCarPlayMode);
                }
                break;
            case R.id.tv_next:
            case R.id.tv_next_small:
                if (!ClickUtils.canClick("click_can_excute")) {
                    return;
                }

                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                app.activity.PlayController.getInstance().playNextWithType(PlayFrom.TOUCHSCREEN.getValue(), true);
                break;
            case R.id.tv_pre:
                if (!ClickUtils.canClick("click_can_excute")) {
                    return;
                }

                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                app.activity.PlayController.getInstance().playPreWithType(PlayFrom.TOUCHSCREEN.getValue(), true);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the text. Progress is treated as milliseconds: 95000 gives minute
        // 1 and second 35.
        if (this.userSeeking) {
            int second = progress / 1000 % 60;
            int minute = progress / 60000;
            String time = StringUtils.format(this.context.getString(R.string.text_song_time), minute, second);
            this.progressText.setText(time);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both flags are set together; only trackingTouch is cleared on release, and userSeeking
        // waits for the seek callback.
        this.userSeeking = true;
        this.trackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.trackingTouch = false;
        // Mode 4 seeks within the book through PlayManager; every other mode seeks through
        // PlayerManager, with the bar's progress passed directly, in the same units as the
        // duration set as max.
        int playerStateType = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
        if (playerStateType == 4) {
            PlayManager.getInstance().seekTo(seekBar.getProgress());
        } else {
            PlayerManager.getInstance().seek(seekBar.getProgress());
        }

    }

    /**
     * Always reports 0 songs for the page.
     */
    @Override
    public int getCurPageSongCount() {
        return 0;
    }
}
