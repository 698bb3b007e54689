package cn.zenrevik.kwmusiccar.ui.nowplaying;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.NetResource;
import cn.zenrevik.base.bean.PlayCacheStrategy;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.AnimationHelper;
import cn.zenrevik.base.uilib.DrawLyricView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.KwLottieAnimationView;
import cn.zenrevik.base.uilib.KwPlaySeekBar;
import cn.zenrevik.base.uilib.KwRangeSeekBar;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.CancelableActionJavaHelper;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.ClickTracker;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.FreeModeType;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.FullScreenFragment;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.adapter.SelectSpectrumAdapter;
import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccar.util.VisionUtil;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;
import cn.zenrevik.mod.karaoke.KaraokeConfigInfo;
import cn.zenrevik.mod.karaoke.KaraokeManger;
import cn.zenrevik.mod.karaoke.KaraokeTryInfo;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.open.VipFeatureType;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.spectrum.SpectrumUtils;
import cn.zenrevik.ui.view.DotProgressUtil;
import cn.zenrevik.ui.view.RoundSegProgress;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.RestPlaySrc;

import com.enrique.stackblur.NativeBlurProcess;

import ad.AdConfigHolder;
import ad.AdPlayState;

import prefs.PreferenceStore;

import appevent.AppObserverKeys;

import appobserver.KaraokeConfigObserver;
import appobserver.SkinObserver;
import appobserver.SuperSoundObserver;

import blur.FastBlurProcessor;

import decoration.GridSpacingDecoration;


import app.activity.ArtistClickHelper;
import app.activity.CircleImageUtils;
import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PaySwitchUtil;
import app.activity.PlayController;
import device.QualityAnimRecord;
import cn.zenrevik.base.util.QualityUtils;
import app.activity.StrongLoginUtil;
import app.activity.ToastUtil;

import freemode.FreeModeState;

import imageloader.ImageLoader;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import karaokeanim.KaraokeAnimCallback;
import karaokeanim.KaraokeAnimHelper;
import karaokeanim.KaraokeReporter;

import karaokecycle.KaraokeCycleConfig;

import baseadapter.BaseListAdapter;

import logging.Logger;

import account.LyricManager;
import account.PlayerManager;

import app.listener.BaseListener;
import event.EventBus;
import keys.ObserverKeys;

import observer.IListObserver;
import observer.ILyricsObserver;
import observer.IPlayControlObserver;

import org.json.JSONObject;

import page.PageCallback;
import page.PageCallbackDefaults;

import pagedecor.PageDecorHelper;

import app.playback.state.TryChildInfo;

import playctl.PlayControl;

import player.layout.PlayerLayoutAligner;
import app.nowplaying.NowPlayingStateListener;

import navigation.NavManager;

import app.ui.CoverAlignParams;
import screen.WindowSizeListener;
import screen.WindowSizeManager;

import model.SegInfo;

import app.skin.SkinColorFilter;
import app.skin.SkinManager;

import soundeffect.EffectConfig;

import stats.PlayTimeRecorder;

import uiconfig.UiConfig;
import uiconfig.UiConfigProvider;

import vip.VipHelper;

import vip.VipFeatureParam;

import viewkit.VisibilityUtils;

import vision.SpectrumItem;
import vision.VisionColor;

/**
 * Full-screen fragment that is its own click listener, cover-rotation animator listener, page
 * callback, quality-dialog result callback, window-size listener and karaoke-animation callback,
 * so most UI events end in methods of this class.
 */
public class NowPlayingFragment extends FullScreenFragment implements View.OnClickListener,
        ValueAnimator.AnimatorUpdateListener, PageCallback, DialogUtils.ResultCallback, WindowSizeListener,
        KaraokeAnimCallback {
    /**
     * Indexed by the play mode number, so order must match the mode codes used by cyclePlayMode
     * and the switch in updateModeButton: 0 single loop, 1 in order, 2 loop all, 3 shuffle.
     */
    private static final String[] playModeNames = {"单曲循环", "顺序播放", "循环播放", "随机播放"};
    /**
     * Indexed by QualityUtils.getQualityIndex; updateQualityLabel checks the array length first,
     * so an index of 10 or more leaves the label text as it was.
     */
    private static final String[] qualityNames = {"自动", "流畅", "高品", "超品", "无损", "Hi-Res", "5.1音质",
            "杜比全景声", "至臻全景声", "至臻母带"};
    /**
     * 频谱popup距离顶部的偏移量
     */
    public static int spectrumPopupOffset = 0;
    /**
     * One shared set of load options for every play, pause and buffering icon; updatePlayPauseIcon
     * sets the placeholder on each call so a missing remote icon still shows a fitting drawable.
     */
    private static final KwRequestOptions playIconOptions = ImageLoader.createOptions(3).build();
    private ImageView blurBgView;
    private ImageView vinylCover;
    private View doubleTapArea;
    private ImageView vipIcon;
    /**
     * True from the start of a seek-bar drag until onSeekSuccess, or until a stop or failure
     * arrives while the finger is up; while true, updateProgress leaves the position text and
     * thumb alone and onProgressChanged writes the preview time instead.
     */
    private boolean isSeeking;
    private ImageView maskView;
    private View spectrumPopupView;
    private TextView pageBackBtn;
    /**
     * Pending palette-extraction job for the last cover; setBackgroundBitmap cancels it before
     * starting a new one so a slow result for an older cover cannot repaint the background after a
     * newer one.
     */
    private CancelableActionJavaHelper.ResultAction<VisionColor> bgActionTask;
    private TextView spectrumTitle;
    private ImageView coverView;
    /**
     * Pending blur job for the last cover, cancelled and replaced the same way as bgActionTask and
     * again in onDestroyView.
     */
    private CancelableActionJavaHelper.ResultAction<Bitmap> blurActionTask;
    private ImageView spectrumCloseIcon;
    private ImageView qualityIcon;
    private RelativeLayout tryLayout;
    private ImageView dbIcon;
    private ImageView tryImage;
    private ArtistClickHelper artistHelper;
    private ImageView coverImage;
    private TextView tryNameText;
    private ImageView freeModeCloseIcon;
    private TextView tryBtnText;
    private TextView songNameText;
    private RelativeLayout tryPayLayout;
    private TextView artistNameText;
    private TextView tryPayBtn;
    private TextView artistMoreText;
    private TextView tryPayName;
    private View artistLayout;
    private RelativeLayout doubleClickGuide;
    private View freeModeLayout;
    private RelativeLayout swipeGuide;
    private View freeModeOpenLayout;
    private CountDownTimer freeModeTimer;
    private View effectLayout;
    /**
     * Square edge of the cover on vertical layouts, set in onViewCreated to a quarter of
     * DeviceInfo.displaySize; startCoverRotation halves it for the rotation pivot, and it stays 0
     * if that assignment was skipped.
     */
    private int coverSize;
    private TextView effectText;
    private LinearLayout qualityLayout;
    private TextView qualityText;
    private DrawLyricView lyricView;
    private SpectrumUtils spectrumUtils;
    private TextView playlistSwitcher;
    private View playlistView;
    private View spectrumLayout;
    private View playlistBg;
    private KwLottieAnimationView zpAnimView;
    private TextView playlistCloseBtn;
    private SongIdsLoader songIdsLoader;
    private NowPlayingAdapter playlistAdapter;
    private TextView prevBtn;
    private ImageView playPauseBtn;
    private SelectSpectrumAdapter spectrumAdapter;
    private TextView nextBtn;
    private PageDecorHelper bgHelper;
    private TextView likeBtn;
    private ImageView tryListenIcon;
    private TextView modeBtn;
    private KwRequestOptions holidayOptions;
    private TextView downloadBtn;
    private ImageView holidayBgView;
    private TextView spectrumBtn;
    private ViewGroup lyricIconsContainer;
    private TextView mvBtn;
    private ImageView karaokeIcon;
    private KwPlaySeekBar seekBar;
    private LinearLayout karaokeLayout;
    private TextView playPosText;
    private ImageView karaokeOpenIcon;
    private TextView durationText;
    private TextView karaokeOpenText;
    private TextView countDownText;
    private View lyricLayout;
    private LoadView loadView;
    private LinearLayout karaokeOpenLayout;
    private Animatable loadingAnim;
    private RoundSegProgress dotProgressView;
    /**
     * Last buffering state applied by setBufferingVisible, used to skip repeated calls with the
     * same value so the loading animation is not restarted on every event.
     */
    private boolean isLoadingShown;
    private DotProgressUtil dotProgressUtil;
    private View karaokeGuideLayout;
    private RecyclerView playlistRecycler;
    private ImageView karaokeGuideIcon;
    private View adLabel;
    private TextView karaokeGuideText;
    private ValueAnimator coverRotator;
    private TextView karaokeClickText;
    /**
     * URL passed to the latest loadCover call; onRealPlay starts the rotation only when
     * FileUtils.isValid accepts it.
     */
    private String currentCoverUrl;
    private Space emptyView;
    @Nullable
    private AnimationHelper spectrumPopup;
    private TextView lowerText;
    private TextView lowerText1;
    private KaraokeAnimHelper karaokeAnimHelper;
    private View coverFrame;
    private RelativeLayout karaokeGuideBg;
    private View vinylLayout;
    private IconFontTextView tryBackIcon;
    private View coverLayout;
    private Dialog spectrumDialog;
    private KwRequestOptions coverRequestOptions;
    private View scrollView;
    private View miniVipView;
    /**
     * Starts from the skin's night mode and is replaced by updateLoginState; every light-or-dark
     * resource choice in this class reads this field.
     */
    private boolean isDeepMode = SkinManager.getInstance().isNightMode();
    /**
     * Registered as a progress listener in onViewCreated, so each progress tick from
     * PlayerStateManager runs updateProgress.
     */
    private final PlayerStateManager.StateChangeListener playerStateCallback = state -> onPlayerStateChanged(state);
    /**
     * True only while a finger is on the seek bar; stop and failure callbacks check it so they do
     * not clear isSeeking in the middle of a drag.
     */
    private boolean isUserSeeking = false;
    /**
     * X of the last ACTION_DOWN on the cover scroll area; Float.MAX_VALUE marks a gesture that a
     * second finger turned into a non-swipe.
     */
    private float touchStartX = 0.0F;
    private int spectrumColor = 0;
    private PlayerStateManager.PlayerStateListener playerStateListener = new NowPlayingStateListener(this);
    /**
     * Only the most recently scheduled guide-hide task is kept, and onDestroyView cancels that
     * one.
     */
    private EventBus.Task guideHideTask = null;
    /**
     * Set in onResume and cleared in onPause; syncCoverAnimation runs the cover and spectrum
     * animations only while this is true.
     */
    private boolean isResumed = false;
    /**
     * Checked by the asynchronous VIP-feature callbacks in showSpectrumPopup so a late reply does
     * not touch views after onDestroyView.
     */
    private boolean isDestroyedView = false;
    private List<SegInfo> segments = new ArrayList<>();
    /**
     * Posted by updateTryPayLayout after the configured number of seconds to hide the trial tip,
     * and removed in onDestroyView.
     */
    private Runnable tryHideTask = new Runnable() {
        @Override
        public void run() {
            VisibilityUtils.gone(tryLayout);
        }
    };
    /**
     * Last cover bitmap accepted by setBackgroundBitmap; updateLoginState feeds it back through
     * setBackgroundBitmap so the background is recomputed for the new mode, and
     * applyVisionBackground sets it on the cover view.
     */
    private Bitmap currentBitmap = null;
    /**
     * Posted when the playlist show animation starts; by then the list is visible, which
     * scrollPlaylistTo requires before it will scroll.
     */
    private Runnable scrollToMusicTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("NowPlayingFrg", " showOrHidePlayList scrollToMusic ");
            scrollPlaylistTo(PlayerManager.getPlayControl().getCurrentMusic());
        }
    };
    private IListObserver songChangeListener = new IListObserver() {
        @Override
        public void onListChanged(String action, List<Music> musics, List<Music> cloudMusics) {
            Music nowMusic = PlayerManager.getPlayControl().getCurrentMusic();
            updateControlsState(nowMusic);
            if (playlistAdapter != null) {
                MusicList musicList = PlayerManager.getPlayControl().getMusicList();
                playlistAdapter.setMusicList(musicList);
            }
        }
    };
    private ILyricsObserver lyricDownloadListener = new ILyricsObserver() {
        @Override
        public void onPicDownloaded(LyricsDefine.DownloadStatus status, String url) {
            // Picture events are dropped while the page is below STARTED; onStart reloads the
            // cover from the player state, so nothing is lost.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                onCoverDownloadStatus(status, url);
            }
        }
    };
    private IPlayControlObserver playControlObserver = new IPlayControlObserver() {
        @Override
        public void onPlayStop(boolean stopped) {
            if (!isUserSeeking) {
                isSeeking = false;
            }
            refreshPlaybackUi();
            pauseCoverRotation();
        }

        @Override
        public void onKaraokeOpenChanged(boolean open, String src) {
            updateKaraokeState("IPlayControlObserver_OpenOrCloseKaraoke");
            updateTryListening(PlayerManager.getPlayControl().getCurrentMusic(),
                    "IPlayControlObserver_OpenOrCloseKaraoke");
        }

        @Override
        public void onListCleared() {
            onSongsCleared();
        }

        @Override
        public void onFFTDataReceived(double[] leftData, double[] rightData) {
            // FFT frames go to the spectrum view only in spectrum mode and once SpectrumUtils
            // exists; updateSpectrumVisibility turns the FFT feed off outside that mode.
            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                spectrumUtils.updateFFT(leftData, rightData);
            }
        }

        @Override
        public void onPlayPause() {
            // Pause repaints the button, stops the cover rotation and redraws the playlist so the
            // row state of the current song follows the player.
            refreshPlaybackUi();
            pauseCoverRotation();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onPlayContinue() {
            // Resuming playback restarts the cover rotation; startCoverRotation itself does
            // nothing in spectrum mode.
            refreshPlaybackUi();
            startCoverRotation();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBufferingFinish() {
        }

        @Override
        public void onPlayModeChanged(int mode) {
            updateModeButton();
        }

        @Override
        public void onSeekSuccess(int position) {
            // The player has applied the seek, so progress updates may move the thumb and the
            // position text again.
            isSeeking = false;
        }

        @Override
        public void onReadyPlay(Music music, int isAutoNext) {
            updateQualityLabel(music);
            updateCoverTarget(music);
            scrollPlaylistTo(music);
            updateSongInfo(music);
            refreshPlaybackUi();
            updateControlsState(music);
            updateLyricView(music);
            updateEffectLabel();
            // For any isAutoNext value other than 1 the karaoke animation is stopped here.
            if (isAutoNext != 1 && karaokeAnimHelper != null) {
                karaokeAnimHelper.stop("readyPlay");
            }
            if (dotProgressUtil != null) {
                dotProgressUtil.updateDotProgress();
            }
        }

        @Override
        public void onKaraokeSettingChanged(float speed, float pitch, KaraokeSettingSrc src) {
            if (src == KaraokeSettingSrc.ACC_NOW_SUPPORT) {
                ToastUtil.postToastForced("应版权方要求，该歌曲暂不支持纯伴奏");
                if (dotProgressUtil != null) {
                    dotProgressUtil.updateDotProgress();
                }
                return;
            }
            if (src == KaraokeSettingSrc.VOCAL_NOT_SUPPORT) {
                ToastUtil.postToastForced("应版权方要求，该歌曲暂不支持纯人声");
                if (dotProgressUtil != null) {
                    dotProgressUtil.updateDotProgress();
                }
                return;
            }
            // Sources that are neither restore values reach this branch; only AUTOSDK among them
            // refreshes the dots.
            if (src != KaraokeSettingSrc.RESTORE_ACC && src != KaraokeSettingSrc.RESTORE_VOCAL) {
                if (dotProgressUtil != null && src == KaraokeSettingSrc.AUTOSDK) {
                    dotProgressUtil.updateDotProgress();
                }
                return;
            }
            if (dotProgressUtil != null) {
                dotProgressUtil.updateDotProgress();
            }
        }

        @Override
        public void onRealPlay(Music music) {
            updateKaraokeState("IPlayControlObserver_RealPlay");
            updateQualityLabel(music);
            updateTryInfo();
            updateTryPayLayout();
            updateCoverTarget(music);
            updateSongInfo(music);
            updateTryListening(music, "realPlay");
            refreshPlaybackUi();
            updateControlVisibility(music);
            updateLyricView(music);
            refreshBackgroundHelper();
            // The cover spins only when loadCover recorded a usable URL; without one, loadCover
            // has already paused the rotation and shown the default image.
            if (FileUtils.isValid(currentCoverUrl)) {
                startCoverRotation();
            }
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
            // The karaoke animation is played on each real start; onReadyPlay may have stopped it
            // for the previous track.
            playKaraokeLottie("realPlay");
        }

        @Override
        public void onPlayIndexChanged(int index, int reason) {
        }

        @Override
        public void onPlayFailed(PlayDelegate.ErrorCode code) {
            if (!isUserSeeking) {
                isSeeking = false;
            }
            updateProgress();
            refreshPlaybackUi();
            pauseCoverRotation();
            Music nowMusic = PlayerManager.getPlayControl().getCurrentMusic();
            if (nowMusic != null) {
                updateTryListening(nowMusic, "playFailed");
            }
        }
    };
    /**
     * Both effect and super-sound changes only change the label text, so each simply redraws the
     * effect label.
     */
    private BaseListener soundEffectListener = new SuperSoundObserver() {
        @Override
        public void onEffectChanged(EffectConfig effectConfig, boolean createNew) {
            updateEffectLabel();
        }

        @Override
        public void onSuperSoundChanged(KwSuperSoundItem item, boolean changed) {
            updateEffectLabel();
        }
    };
    private BaseListener karaokeConfigListener = new KaraokeConfigObserver() {
        @Override
        public void onKaraokeConfigChanged(String desc) {
            // A karaoke config change can switch the guide banner and the try range, so both are
            // recomputed with the current track.
            updateTryListening(PlayerManager.getPlayControl().getCurrentMusic(), "onKaraokeConfigChange：" + desc);
            playKaraokeLottie("onKaraokeConfigChange：" + desc);
        }
    };
    private NoOpMusicListener cacheObserver = new NoOpMusicListener();
    /**
     * Despite the name, this listener reacts to skin changes: it repaints the play button, holiday
     * background and seek-bar colors in a task posted to EventBus instead of inline.
     */
    private BaseListener playlistListener = new SkinObserver() {
        @Override
        public void onSkinChanged() {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    refreshPlaybackUi();
                    holidayBackground();
                    if (seekBar != null) {
                        updateSeekBarStyle();
                    }
                }
            });
        }
    };
    /**
     * Shows the default cover when a picture download reports BEGIN with no URL and nothing
     * follows within two seconds.
     */
    private Runnable coverTimeoutRunnable = this::onCoverTimeout;
    /**
     * Set once in the constructor; chooses vertical translation for the playlist animation, the
     * close-button shape in applyTheme and coverSize as the rotation pivot.
     */
    private boolean isVerticalLayout;

    public NowPlayingFragment() {
        // Picks one of three layouts: vertical devices, then grand devices, then the default
        // landscape layout.
        if (DeviceUtils.isVertical()) {
            isVerticalLayout = true;
            setLayoutId(R.layout.fragment_now_playing_vertical);
        } else {
            isVerticalLayout = false;
            if (DeviceUtils.isGrand()) {
                setLayoutId(R.layout.fragment_now_playing_grand);
            } else {
                setLayoutId(R.layout.fragment_now_playing);
            }
        }
    }

    private int resolveTextColor(boolean deepMode) {
        // A theme color of 0 from LyricManager means no custom theme, so the skin's default text
        // color is used; any other value is used as is.
        int resolved = LyricManager.getInstance().getThemeColor(DeviceUtils.getScreenType(), deepMode);
        return resolved == 0
                ? SkinManager.getInstance().getColor(isDeepMode ? R.color.white_default : R.color.black_default)
                : resolved;
    }

    private Drawable getSeekThumbDrawable(boolean deepMode) {
        int resolved = LyricManager.getInstance().getThemeColor(DeviceUtils.getScreenType(), deepMode);
        // Without a theme color the skin's light or dark thumb drawable is used; with one, a 10 dp
        // oval filled with that color is built.
        if (resolved == 0) {
            return SkinManager.getInstance()
                    .getDrawable(deepMode ? R.drawable.seekbar_thumb_dark : R.drawable.seekbar_thumb_light);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int size = DimenUtils.dpToPx(KwApp.getInstance(), 10.0F);
        drawable.setSize(size, size);
        drawable.setColor(resolved);
        return drawable;
    }

    private void updateEffectLabel() {
        // The label is hidden when MusicUtils.canShowEffect refuses the current track and shown
        // otherwise with a background matching isDeepMode.
        if (!MusicUtils.canShowEffect(PlayerManager.getPlayControl().getCurrentMusic())) {
            VisibilityUtils.gone(effectLayout);
            return;
        }
        VisibilityUtils.visible(effectLayout);
        String styleText = "音效";
        // Label precedence: the stored galaxy effect name when that preference is on, QualityUtils
        // reports it on and the name is not empty; else the car sound effect string when its
        // preference is on and the user is a car VIP; else the default text.
        boolean galaxyEffectStatus = PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false);
        boolean carSoundEffectStatus = PreferenceStore.getBoolean("appconfig", "key_car_effect_switcher", false);
        if (galaxyEffectStatus && QualityUtils.isGalaxyEffectOn()) {
            if (galaxyEffectStatus) {
                String galaxyName = PreferenceStore.getString("appconfig", "key_galaxy_effect_name", null);
                if (!TextUtils.isEmpty(galaxyName)) {
                    styleText = galaxyName;
                }
            }
        } else if (carSoundEffectStatus && VipHelper.isCarVip() && carSoundEffectStatus) {
            styleText = getString(R.string.car_sound_effect);
        }
        TextView view = effectText;
        if (view != null) {
            view.setText(styleText);
        }
        ViewUtils.setBackground(SkinManager.getInstance()
                .getDrawable(isDeepMode ? R.drawable.shape_radius_dark : R.drawable.shape_radius_light), effectLayout);
    }

    /**
     * Binds the transport controls and the seek bar; spectrumBtn must already be assigned when
     * this runs, which onViewCreated guarantees by looking it up before calling here.
     */
    private void bindViews(View rootView) {
        (prevBtn = rootView.findViewById(R.id.iv_pre)).setOnClickListener(this);
        (playPauseBtn = rootView.findViewById(R.id.iv_play_pause)).setOnClickListener(this);
        // The load view's drawable is kept as loadingAnim only when it is Animatable; otherwise
        // the buffering spinner is shown without being started.
        if ((loadView = rootView.findViewById(R.id.lv_loading)).getDrawable() != null
                && loadView.getDrawable() instanceof Animatable) {
            loadingAnim = (Animatable) loadView.getDrawable();
        }
        (nextBtn = rootView.findViewById(R.id.iv_next)).setOnClickListener(this);
        likeBtn = rootView.findViewById(R.id.iv_like);
        (modeBtn = rootView.findViewById(R.id.iv_mode)).setOnClickListener(this);
        downloadBtn = rootView.findViewById(R.id.iv_download);
        mvBtn = rootView.findViewById(R.id.iv_mv);
        ViewUtils.setOnClickListener(this, likeBtn, downloadBtn, mvBtn, spectrumBtn);
        ImageView tryIcon = rootView.findViewById(R.id.iv_try_listening);
        tryListenIcon = tryIcon;
        if (tryIcon != null) {
            tryIcon.setOnClickListener(this);
        }
        playPosText = rootView.findViewById(R.id.play_progress_txt);
        durationText = rootView.findViewById(R.id.play_during_txt);
        ContentDescUtils.setDescription(prevBtn, R.string.previous_song);
        ContentDescUtils.setDescription(nextBtn, R.string.next_song);
        ContentDescUtils.setDescription(downloadBtn, R.string.download);
        ContentDescUtils.setDescription(modeBtn, R.string.switch_play_circle_mode);
        (seekBar = rootView.findViewById(R.id.seekbar_play_progress))
                .setStyle(UiConfigProvider.impl.seekBarConfig().getStyle());
        // Progress is kept in thousandths of the track; KwRangeSeekBar converts between this scale
        // and milliseconds in both directions.
        seekBar.setMax(1000);
        updateSeekBarStyle();
        seekBar.setBarHeight(DimenUtils.getDimenPx(KwApp.getInstance(), R.dimen.lyric_progress_bar_height));
        seekBar.setOnSeekListener(new KwPlaySeekBar.OnSeekListener() {
            @Override
            public void onProgressChanged(KwPlaySeekBar bar, int progress, boolean fromUser) {
                if (isSeeking) {
                    // Converts thousandths back to seconds for the preview text; with progress 500
                    // and a 240000 ms track, 0.5 × 240000 / 1000 gives 120 s, shown as 2 minutes
                    // and 0 seconds by the text_song_time format.
                    double playPoint = progress / 1000.0 * PlayerManager.getPlayControl().getDuration() / 1000.0;
                    String currentStr = StringUtils.format(getResources().getString(R.string.text_song_time),
                            (int) (playPoint / 60.0), (int) (playPoint % 60.0));
                    playPosText.setText(currentStr);
                    Logger.info("NowPlayingFrg",
                            StringUtils.format(" onProgressChanged strPlayPos:%s playPos:%s", currentStr, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(KwPlaySeekBar bar) {
                // Both flags go up together; isUserSeeking drops on release but isSeeking stays
                // until the player confirms the seek.
                isUserSeeking = true;
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(KwPlaySeekBar bar) {
                isUserSeeking = false;
                PlayControl control = PlayerManager.getPlayControl();
                // The drop point is turned into a millisecond position and sent to the player; the
                // thumb then waits for onSeekSuccess before progress updates move it again.
                int position = KwRangeSeekBar.progressToPosition(bar.getProgress(), control.getDuration());
                PlayerManager.getPlayControl().seek(position);
            }
        });
    }

    private void updateControlsState(Music music) {
        // With a track every listed control is enabled at full opacity and its detailed state is
        // redrawn; with none they are disabled at 0.3 opacity and both time labels read 00.
        if (music != null) {
            setViewsEnabled(true, likeBtn, downloadBtn, mvBtn, artistLayout, vipIcon, effectLayout, playlistSwitcher,
                    prevBtn, nextBtn, modeBtn, spectrumBtn, playPosText, durationText, countDownText);
            updateFavoriteButton();
            updateDownloadButton(music);
            updateMvButton(music);
            updateArtistLayout(music);
            updateDownloadVisibility(music);
            updateSpectrumVisibility();
        } else {
            setViewsEnabled(false, likeBtn, downloadBtn, mvBtn, artistLayout, vipIcon, effectLayout, playlistSwitcher,
                    prevBtn, nextBtn, modeBtn, spectrumBtn, playPosText, durationText, countDownText);
            if (playPosText != null) {
                playPosText.setText("00");
            }
            if (durationText != null) {
                durationText.setText("00");
            }
        }
    }

    private void updateKaraokeIcons(boolean deepMode) {
        // Icon and banner backgrounds follow the isDeepMode field, while the dot progress uses the
        // deepMode argument.
        ViewUtils.setBackground(SkinManager.getInstance()
                .getDrawable(isDeepMode ? R.mipmap.karaoke_icon : R.mipmap.karaoke_icon_dark), karaokeIcon);
        ViewUtils.setBackground(SkinManager.getInstance()
                .getDrawable(isDeepMode ? R.drawable.karaoke_guide_deep : R.drawable.karaoke_guide), karaokeGuideBg);
        KaraokeManger manager = KaraokeManger.INSTANCE;
        int guideState = manager.getGuideState();
        int tryEndState = manager.getStateTryEnd();
        int deepGuideColor = R.color.karaoke_try30_guide;
        int deepOpenColor = R.color.kw_common_cl_black_alpha_70;
        // In the try-end guide state the guide text gets a lighter color than the back icon and
        // click text; in other states all three share one color.
        if (guideState == tryEndState) {
            ViewUtils.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.kw_common_cl_black_alpha_70 : deepGuideColor),
                    tryBackIcon, karaokeClickText);
            ViewUtils.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.kw_common_cl_black_alpha_60 : deepOpenColor), karaokeGuideText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.kw_common_cl_black_alpha_70 : deepGuideColor),
                    tryBackIcon, karaokeClickText, karaokeGuideText);
        }
        RoundSegProgress progress = dotProgressView;
        if (progress != null) {
            progress.setDarkMode(deepMode);
        }
    }

    private void updateKaraokeState(String src) {
        // The open-karaoke button looks selected only when karaoke is both switched on and
        // actually playing; otherwise the karaoke row is hidden and any karaoke dialog kept in
        // spectrumDialog, which onKaraokeIconClick fills, is dismissed.
        boolean isOpenKaraoke = PlayerManager.getPlayControl().isKaraokeOpen();
        boolean isPlayKaraoke = PlayerManager.getPlayControl().isPlayKaraoke();
        Logger.info("NowPlayingFrg",
                "updateKaraokeState:" + src + ",isOpenKaraoke:" + isOpenKaraoke + ",isPlayKaraoke:" + isPlayKaraoke
                + ",hasBcms:" + PlayerManager.getPlayControl().hasBcms(PlayerManager.getPlayControl().getCurrentMusic()));
        int deepTextColor = R.color.white_default;
        if (isOpenKaraoke && isPlayKaraoke) {
            ViewUtils.setImageResource(R.mipmap.mini_svip_select, karaokeOpenIcon);
            ViewUtils.setBackground(SkinManager.getInstance()
                    .getDrawable(isDeepMode ? R.drawable.shape_black_karaoke : R.drawable.shap_white_karaoke),
                    karaokeOpenLayout);
            ViewUtils.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.black_default : deepTextColor), karaokeOpenText);
            ViewUtils.setVisibility(View.VISIBLE, karaokeLayout);
        } else {
            Dialog dialog = spectrumDialog;
            if (dialog != null && dialog.isShowing()) {
                spectrumDialog.dismiss();
            }
            ViewUtils.setVisibility(View.GONE, karaokeLayout);
            ViewUtils.setBackground(SkinManager.getInstance()
                    .getDrawable(isDeepMode ? R.drawable.shape_radius_dark : R.drawable.shape_radius_light),
                    karaokeOpenLayout);
            ViewUtils.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.black_default : deepTextColor), karaokeOpenText);
            ViewUtils.setImageDrawable(SkinManager.getInstance()
                    .getDrawable(isDeepMode ? R.mipmap.mini_svip_unselect_deep : R.mipmap.mini_svip_unselect),
                    karaokeOpenIcon);
        }
    }

    private void updateKaraokeText(Music currentMusic) {
        // Without a track both the guide banner and its spacer are hidden so no stale prompt
        // remains.
        if (currentMusic == null) {
            Logger.info("NowPlayingFrg", "updateKaraokeText music null");
            VisibilityUtils.gone(karaokeGuideLayout);
            VisibilityUtils.gone(emptyView);
            return;
        }
        boolean isVipUser = VipHelper.isVipUser();
        boolean isTryListenMusic = QualityUtils.isTryListenMusic(currentMusic);
        KaraokeManger manager = KaraokeManger.INSTANCE;
        boolean playKaraoke = manager.isPlayKaraoke(currentMusic);
        boolean playCloudSource = PlayerManager.getPlayControl().isPlayCloudSource();
        Logger.info("NowPlayingFrg",
                "updateKaraokeText isVipUser:" + isVipUser + ",isTryListenMusic:" + isTryListenMusic + ",playKaraoke:"
                + playKaraoke + ",playCloudSource:" + playCloudSource + ",musicPlayType:" + currentMusic.getMusicPlayType());
        updateKaraokeIcons(SkinManager.getInstance().isNightMode());
        KaraokeConfigInfo config = manager.getTryConfig();
        // Without a karaoke trial config the banner falls back to the trial-listen VIP prompt, but
        // only for a trial song, a non-VIP user, and when neither karaoke nor a cloud source is
        // playing.
        if (config == null) {
            if (isTryListenMusic && !isVipUser && !playKaraoke && !playCloudSource) {
                Logger.info("NowPlayingFrg", "updateKaraokeText config null show try30");
                showTryVip();
            } else {
                Logger.info("NowPlayingFrg", "updateKaraokeText config null not try");
                VisibilityUtils.gone(karaokeGuideLayout);
                VisibilityUtils.gone(emptyView);
            }
            return;
        }
        boolean canShowKaraokeTryStart = manager.canShowTryStart(currentMusic);
        boolean canShowKaraokeTrying = manager.canShowTrying(currentMusic);
        boolean canShowKaraokeTryEnd = manager.canShowTryEnd(currentMusic);
        boolean canShowKaraokeEnd = manager.canShowEnd(currentMusic);
        KaraokeTryInfo tryInfo = null;
        // Guide state order: try start wins; if neither trying nor try end applies, the end state
        // is used when allowed; otherwise the trying state and trying texts are used, which also
        // covers a try-end result.
        if (canShowKaraokeTryStart) {
            manager.setGuideState(manager.getStateTryStart());
            tryInfo = config.getStartInfo();
        } else if (!canShowKaraokeTrying && !canShowKaraokeTryEnd) {
            if (canShowKaraokeEnd) {
                manager.setGuideState(manager.getStateTryEnd());
                tryInfo = config.getEndInfo();
            }
        } else {
            manager.setGuideState(manager.getStateTrying());
            tryInfo = config.getTryingInfo();
        }
        if (tryInfo != null) {
            KaraokeReporter.reportGuideShow(false, true);
            VisibilityUtils.visible(karaokeGuideLayout);
            VisibilityUtils.visible(emptyView);
            int time = config.getTryTime();
            // For the cycle config type the shown time is recomputed: with both cycle times
            // non-zero it is start minus end, for example 60 − 30 gives 30, and in the try-end
            // case the config's end time replaces it.
            if (Objects.equals(config.getType(), manager.getCycleType())) {
                KaraokeCycleConfig cycleConfig = KaraokeCycleConfig.INSTANCE;
                int cycleStartTime = cycleConfig.getCycleStartTime();
                int cycleEndTime = cycleConfig.getCycleEndTime();
                if (cycleStartTime != 0 && cycleEndTime != 0) {
                    time = cycleStartTime - cycleEndTime;
                }
                if (canShowKaraokeTryEnd) {
                    time = config.getEndTime();
                }
            }
            String remainTime;
            String tryContent;
            // Start texts are used only for a trial song and a non-VIP user at try start; the
            // trying and end titles are passed through formatTime with the computed time.
            if (canShowKaraokeTryStart && QualityUtils.isTryListenMusic(currentMusic) && !VipHelper.isVipUser()) {
                remainTime = tryInfo.getStartTitle();
                tryContent = tryInfo.getStartContent();
            } else if (canShowKaraokeTrying) {
                remainTime = manager.formatTime(tryInfo.getTryingTitle(), time);
                tryContent = tryInfo.getTryingContent();
            } else {
                remainTime = manager.formatTime(tryInfo.getEndTitle(), time);
                tryContent = tryInfo.getEndContent();
            }
            ViewUtils.setText(remainTime, karaokeGuideText);
            ViewUtils.setText(tryContent, karaokeClickText);
            ViewUtils.setImageResource(R.drawable.svip_icon_v2, karaokeGuideIcon);
            Logger.info("NowPlayingFrg",
                    "updateKaraokeText showKaraokeGuid canShowKaraokeTryStart:" + canShowKaraokeTryStart
                    + ",canShowKaraokeTrying:" + canShowKaraokeTrying + ",canShowKaraokeTryEnd:" + canShowKaraokeEnd);
        } else if (isTryListenMusic && !isVipUser && !playKaraoke && !playCloudSource) {
            Logger.info("NowPlayingFrg", "updateKaraokeText tryConfig null show try30");
            showTryVip();
        } else {
            Logger.info("NowPlayingFrg", "updateKaraokeText tryConfig null not try");
            VisibilityUtils.gone(karaokeGuideLayout);
            VisibilityUtils.gone(emptyView);
        }
    }

    public static void launchNowPlaying() {
        // Refuses to open the page with a toast when nothing is selected to play, so the page is
        // only reached with a current track.
        ClickTracker.markClick();
        if (PlayerManager.getPlayControl().getCurrentMusic() == null) {
            ToastUtil.postToastForced("请选择歌曲播放");
            return;
        }
        NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.nowPlayingFrg"));
    }

    private void updateFavoriteButton() {
        // Visibility and the favorite state both come from PlayerStateManager's state, not from
        // the track object, so this can run on theme changes with no track argument.
        if (likeBtn == null) {
            return;
        }
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        boolean favoriteVisible = state.isFavoriteVisible();
        likeBtn.setVisibility(favoriteVisible ? View.VISIBLE : View.GONE);
        if (!favoriteVisible) {
            return;
        }
        if (state.isFavorite()) {
            likeBtn.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite));
            likeBtn.setText(getText(R.string.collected));
            ContentDescUtils.setDescription(likeBtn, R.string.cancel_collect);
        } else {
            likeBtn.setTextColor(SkinManager.getInstance()
                    .getColor(isDeepMode ? R.color.white_default : R.color.black_default));
            likeBtn.setText(R.string.lyric_like);
            ContentDescUtils.setDescription(likeBtn, R.string.mine_collect);
        }
    }

    private boolean handleBackPressed() {
        // Back closes overlays in a fixed order, swipe guide, then double-click guide, then the
        // playlist, one per press; false lets the host handle back once none is open.
        RelativeLayout guide = swipeGuide;
        if (guide != null && guide.getVisibility() == View.VISIBLE) {
            swipeGuide.setVisibility(View.GONE);
            return true;
        }
        RelativeLayout clickGuide = doubleClickGuide;
        if (clickGuide != null && clickGuide.getVisibility() == View.VISIBLE) {
            doubleClickGuide.setVisibility(View.GONE);
            return true;
        }
        View view = playlistView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            animatePlaylist(false);
            return true;
        }
        return false;
    }

    private void refreshBackgroundHelper() {
        bgHelper.refresh();
    }

    private void confirmDeleteItem(NowPlayingAdapter adapter, int position) {
        // Deletes one row through MusicUtils.deleteMusics; after confirmation the song info is
        // redrawn, or the page navigates back when the list is now empty.
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        List<Music> musics = new ArrayList<>();
        musics.add(adapter.getItem(position));
        MusicUtils.deleteMusics(getActivity(), musicList, musics, new MusicUtils.ActionCallback() {
            @Override
            public void onConfirm() {
                ToastUtil.postToastForced(getString(R.string.delete_success));
                MusicList deletedMusicList = PlayerManager.getPlayControl().getMusicList();
                if (deletedMusicList != null && !deletedMusicList.isEmpty()) {
                    Music music = PlayerManager.getPlayControl().getCurrentMusic();
                    updateSongInfo(music);
                } else {
                    navigateBack(playlistRecycler);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void updateLyricView(Music music) {
        ViewUtils.setVisibility(MusicUtils.canShowLyric(music) ? View.VISIBLE : View.GONE, lyricView);
    }

    private void onPlayerStateChanged(PlayerState state) {
        updateProgress();
    }

    private void updateMvButton(Music music) {
        // Visibility comes from MusicUtils.canShowMv while enabled state and color come from
        // hasMv, so a visible button can still be greyed out.
        TextView button = mvBtn;
        if (button == null) {
            return;
        }
        button.setVisibility(MusicUtils.canShowMv(music) ? View.VISIBLE : View.GONE);
        if (music != null && music.hasMv) {
            mvBtn.setEnabled(true);
            mvBtn.setTextColor(SkinManager.getInstance()
                    .getColor(isDeepMode ? R.color.white_default : R.color.black_default));
        } else {
            mvBtn.setEnabled(false);
            mvBtn.setTextColor(SkinManager.getInstance()
                    .getColor(isDeepMode ? R.color.disable_click_color_light : R.color.disable_click_color));
        }
    }

    private void updateFromState(PlayerState state) {
        onPlayStateUpdate(state);
    }

    private void updateModeButton() {
        // With no list the button is disabled; radio lists are also disabled but show the shuffle
        // text because textRes keeps that default.
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        int disabledLightColor = R.color.disable_click_color_light;
        if (musicList == null) {
            modeBtn.setEnabled(false);
            modeBtn.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.disable_click_color : disabledLightColor));
            Logger.debug("NowPlayingFrg", "updateModeIcon-musicList==null");
            return;
        }
        int modeText = -1;
        int textRes = R.string.mode_all_random;
        if (musicList.getListType() == ListType.LIST_RADIO) {
            modeBtn.setEnabled(false);
            modeBtn.setTextColor(SkinManager.getInstance()
                    .getColor(!isDeepMode ? R.color.disable_click_color : disabledLightColor));
            Logger.debug("NowPlayingFrg", "updateModeIcon-listRadio");
        } else {
            switch (PlayerManager.getPlayControl().getPlayMode()) {
                case 0:
                    modeText = R.string.mode_single_circle;
                    break;
                case 1:
                    modeText = R.string.mode_all_order;
                    break;
                case 2:
                    modeText = R.string.mode_all_circle;
                    break;
                case 3:
                    modeText = R.string.mode_all_random;
                    break;
                default:
                    break;
            }
            modeBtn.setEnabled(true);
            modeBtn.setTextColor(SkinManager.getInstance()
                    .getColor(isDeepMode ? R.color.white_default : R.color.black_default));
            textRes = modeText;
        }
        modeBtn.setText(textRes);
    }

    private void onCoverTimeout() {
        Logger.info("NowPlayingFrg", "load cover timeout, fallback to default");
        showDefaultCover();
    }

    private void updateQualityLabel(Music music) {
        // The label background and hidden Dolby icon are reset first so every branch below starts
        // from the same state.
        ViewUtils.setBackground(SkinManager.getInstance()
                .getDrawable(isDeepMode ? R.drawable.shape_radius_dark : R.drawable.shape_radius_light), qualityLayout);
        ViewUtils.setVisibility(View.GONE, dbIcon);
        if (music == null) {
            return;
        }
        int specialType = music.musicType;
        // musicType 1 shows the vinyl label and 3 the 5.1 label, both without the secondary text
        // line, ahead of any quality lookup.
        if (specialType == 1) {
            qualityText.setText(getResources().getText(R.string.text_item_name_vinyl));
            VisibilityUtils.gone(lowerText);
            return;
        }
        if (specialType == 3) {
            qualityText.setText(getResources().getText(R.string.text_item_name_51));
            VisibilityUtils.gone(lowerText);
            return;
        }
        // The cloud label below is used when a cloud source is playing, or when karaoke plays a
        // local track that is a downloaded cloud source; every other case takes the quality
        // branch.
        if (!PlayerManager.getPlayControl().isPlayCloudSource()
                && (!PlayerManager.getPlayControl().isPlayKaraoke() || !music.isLocal() || !music.isDownloadCloudSource())) {
            ViewUtils.setVisibility(View.VISIBLE, artistLayout);
            // SQ mode wins over the quality index whenever the track offers a lossless resource.
            if (PlayerManager.getQualityMgr().isSqMode() && music.getResource(MusicQuality.LOSSLESS) != null) {
                qualityText.setText(getResources().getText(R.string.text_item_name_sq));
                VisibilityUtils.gone(lowerText);
                return;
            }
            if (PlayerManager.getQualityMgr().isSuperSoundOn()) {
                // The super-sound intro animation plays only while QualityAnimRecord reports it
                // unseen, and the record is set straight after so later tracks skip it.
                if (!QualityAnimRecord.getInstance().isSuperSoundAnimShown()) {
                    zpAnimView.setVisibility(View.VISIBLE);
                    zpAnimView.setAnimation("lottie/daily/zp/zp_supersound.json");
                    zpAnimView.playAnimation();
                    QualityAnimRecord.getInstance().setSuperSoundAnimShown(true);
                }
                qualityText.setText("至臻2.0");
                return;
            }
            VisibilityUtils.visible(lowerText);
            int quality = QualityUtils.getQualityIndex(music, false, false);
            String[] names = qualityNames;
            if (names.length > quality) {
                // The Dolby quality shows only the icon, tinted by isDeepMode, and hides the text
                // label.
                if (quality == MusicQuality.DB.ordinal()) {
                    ViewUtils.setVisibility(View.VISIBLE, dbIcon);
                    qualityText.setVisibility(View.GONE);
                    ImageView icon = qualityIcon;
                    if (icon != null) {
                        icon.setVisibility(View.VISIBLE);
                        qualityIcon.setImageResource(isDeepMode ? R.mipmap.db_icon_white : R.mipmap.db_icon);
                    }
                } else {
                    ViewUtils.setVisibility(View.GONE, qualityIcon);
                    qualityText.setVisibility(View.VISIBLE);
                    String qualityName = names[quality];
                    // Qualities ranked above PERFECT get their file size appended, for example the
                    // name followed by (30MB) when getQualitySizeText returns 30MB.
                    if (quality > MusicQuality.PERFECT.ordinal()) {
                        String sizeText = getQualitySizeText(music, quality);
                        if (!TextUtils.isEmpty(sizeText)) {
                            qualityName = qualityName + "(" + sizeText + ")";
                        }
                    }
                    qualityText.setText(qualityName);
                }
            }
            // Each special quality has its own one-time intro animation, guarded by its own flag
            // in QualityAnimRecord.
            if (quality == MusicQuality.ZPGA501.ordinal() && !QualityAnimRecord.getInstance().isZp501AnimShown()) {
                zpAnimView.setVisibility(View.VISIBLE);
                zpAnimView.setAnimation("lottie/daily/zp/zp_501.json");
                zpAnimView.playAnimation();
                QualityAnimRecord.getInstance().setZp501AnimShown(true);
            } else if (quality == MusicQuality.ZPLY.ordinal() && !QualityAnimRecord.getInstance().isZpLyAnimShown()) {
                zpAnimView.setVisibility(View.VISIBLE);
                zpAnimView.setAnimation("lottie/daily/zp/zp_ly.json");
                zpAnimView.playAnimation();
                QualityAnimRecord.getInstance().setZpLyAnimShown(true);
            } else if (quality == MusicQuality.DB.ordinal() && !QualityAnimRecord.getInstance().isDbAnimShown()) {
                zpAnimView.setVisibility(View.VISIBLE);
                zpAnimView.setAnimation("lottie/daily/db.json");
                zpAnimView.playAnimation();
                QualityAnimRecord.getInstance().setDbAnimShown(true);
            }
            return;
        }
        // 云盘歌曲
        ViewUtils.setVisibility(View.INVISIBLE, artistLayout);
        // The artist row is made INVISIBLE rather than GONE so the layout keeps its space; the
        // secondary line shows only for tracks with an id that are not unavailable.
        qualityText.setText(getResources().getText(R.string.my_cloud));
        if (music.musicRid > 0L && !music.isUnavailable()) {
            VisibilityUtils.visible(lowerText);
        } else {
            VisibilityUtils.gone(lowerText);
        }
    }

    /**
     * 左右滑动切歌，滑动距离超过50像素才生效
     */
    private boolean onLyricTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        // Trace: DOWN at x 400 then UP at x 320 gives 400 − 320 = 80, above 50, so
        // navigatePrevious runs; UP at x 480 gives −80 and plays next; a second finger sets the
        // start to MAX_VALUE and the UP is ignored.
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    touchStartX = Float.MAX_VALUE;
                }
            } else {
                float startX = touchStartX;
                if (startX != Float.MAX_VALUE) {
                    float distance = startX - event.getX();
                    touchStartX = distance;
                    if (distance > 50.0F) {
                        navigatePrevious();
                    } else if (distance < -50.0F) {
                        playNext();
                    }
                }
            }
        } else {
            touchStartX = event.getX();
        }
        // Every event is still passed to the detector so double tap and single tap keep working on
        // the same area.
        return gestureDetector.onTouchEvent(event);
    }

    private void updateSongInfo(Music music) {
        // Empty or missing names fall back to fixed placeholder texts, and a null track shows both
        // placeholders.
        String songName = "未知歌曲";
        String artistName = "未知歌手";
        if (music != null) {
            if (!TextUtils.isEmpty(music.name)) {
                songName = music.name;
            }
            if (!TextUtils.isEmpty(music.artist)) {
                artistName = music.artist;
            }
        }
        songNameText.setText(songName);
        artistNameText.setText(artistName);
    }

    private static boolean onTouchDelegate(GestureDetector gestureDetector, View v, MotionEvent event) {
        // Lyric touches go only to the shared gesture detector, so the lyric view gets taps and
        // double taps but no swipe to change songs.
        return gestureDetector.onTouchEvent(event);
    }

    private void openPlaylistOnStart() {
        animatePlaylist(true);
    }

    /**
     * @param state 0 缓冲，1 播放中，2 暂停
     */
    private void updatePlayPauseIcon(int state) {
        // The background is the configured or default round icon without a theme color, and an
        // oval of that color sized to the button width otherwise; before layout the width is 0.
        if (playPauseBtn == null) {
            Logger.error("NowPlayingFrg", "updatePlayPauseIcon playPauseBtn is null !");
            return;
        }
        Logger.info("NowPlayingFrg", "updatePlayPauseIcon state = " + state);
        int screenType = DeviceUtils.getScreenType();
        int resolvedColor = LyricManager.getInstance().getThemeColor(screenType, isDeepMode);
        Drawable background;
        if (resolvedColor == 0) {
            int iconRes = UiConfigProvider.impl.playIconConfig().getIconRes(isDeepMode);
            if (iconRes <= 0) {
                if (isDeepMode) {
                    iconRes = R.drawable.bg_play_white;
                } else {
                    iconRes = R.drawable.bg_play_black;
                }
            }
            background = SkinManager.getInstance().getDrawable(iconRes);
        } else {
            GradientDrawable circleDrawable = new GradientDrawable();
            circleDrawable.setShape(GradientDrawable.OVAL);
            int size = playPauseBtn.getWidth();
            circleDrawable.setSize(size, size);
            circleDrawable.setColor(resolvedColor);
            background = circleDrawable;
        }
        // State 1 loads the pause icon, 2 the play icon and 0 only the background for buffering; a
        // remote icon URL from LyricManager wins over local resources and then the background is
        // its placeholder.
        if (state != 0) {
            if (state != 1) {
                if (state != 2) {
                    Logger.error("NowPlayingFrg", "updatePlayPauseIcon state is wrong ! state = " + state);
                } else {
                    String url = LyricManager.getInstance().getPlayIconUrl(screenType, isDeepMode);
                    if (TextUtils.isEmpty(url)) {
                        // A configured icon resource of zero or below falls back to the bundled
                        // play icon for the current mode.
                        int iconRes = UiConfigProvider.impl.playIconConfig().getIconRes(isDeepMode);
                        if (iconRes <= 0) {
                            if (isDeepMode) {
                                iconRes = R.drawable.play_white;
                            } else {
                                iconRes = R.drawable.play_black;
                            }
                        }
                        Drawable icon = SkinManager.getInstance().getDrawable(iconRes);
                        ImageLoader.with(this).loadDrawable(icon).apply(playIconOptions.placeholderDrawable(icon))
                                .into(playPauseBtn);
                    } else {
                        ImageLoader.with(this).load(url).apply(playIconOptions.placeholderDrawable(background))
                                .into(playPauseBtn);
                    }
                    ContentDescUtils.setDescription(playPauseBtn, R.string.play);
                }
            } else {
                String url = LyricManager.getInstance().getPauseIconUrl(screenType, isDeepMode);
                if (TextUtils.isEmpty(url)) {
                    int iconRes = UiConfigProvider.impl.playIconConfig().getIconRes(isDeepMode);
                    if (iconRes <= 0) {
                        if (isDeepMode) {
                            iconRes = R.drawable.pause_white;
                        } else {
                            iconRes = R.drawable.pause_black;
                        }
                    }
                    Drawable icon = SkinManager.getInstance().getDrawable(iconRes);
                    ImageLoader.with(this).loadDrawable(icon).apply(playIconOptions.placeholderDrawable(icon))
                            .into(playPauseBtn);
                } else {
                    ImageLoader.with(this).load(url).apply(playIconOptions.placeholderDrawable(background))
                            .into(playPauseBtn);
                }
                ContentDescUtils.setDescription(playPauseBtn, R.string.pause);
            }
        } else {
            if (playPauseBtn != null) {
                ImageLoader.with(this).loadDrawable(background).apply(playIconOptions.placeholderDrawable(background))
                        .into(playPauseBtn);
            }
            // In buffering the spinner drawable is tinted to contrast with the button background,
            // and the content description is cleared.
            int iconColor = SkinManager.getInstance()
                    .getColor(isDeepMode ? R.color.black_default : R.color.white_default);
            if (loadingAnim instanceof Drawable) {
                SkinColorFilter.getInstance().setDrawableTint((Drawable) loadingAnim, iconColor);
            }
            ContentDescUtils.setDescriptionText(playPauseBtn, "");
        }
    }

    private Boolean applyBlurBitmap(Bitmap blurred, Boolean canceled) {
        // Result sink of the blur job: a cancelled job or null bitmap leaves the mask image
        // unchanged.
        if (canceled) {
            return Boolean.FALSE;
        }
        if (blurred != null) {
            maskView.setImageBitmap(blurred);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private void onPlayStateUpdate(PlayerState state) {
        // Only BUFFERING shows the spinner; all other listed statuses hide it, and other values
        // leave it as is.
        updateFavoriteButton();
        switch (state.getStatus()) {
            case BUFFERING:
                setBufferingVisible(true);
                break;
            case FAILED:
            case STOP:
            case INIT:
            case PAUSE:
            case PLAYING:
                setBufferingVisible(false);
                break;
            default:
                break;
        }
    }

    private VisionColor buildVisionBitmap() throws Exception {
        // Runs inside the background job, so it reads the bitmap captured in currentBitmap at the
        // time the job starts.
        return VisionUtil.extractVisionColor(isDeepMode, currentBitmap);
    }

    private void updateSpectrumVisibility() {
        // In spectrum mode the cover view is hidden and SpectrumUtils is created on first use;
        // only later calls set the FFT feed, while leaving the mode always turns it off.
        if (MusicUtils.isSpectrumMode()) {
            ViewUtils.setVisibility(View.VISIBLE, spectrumBtn);
            ViewUtils.setVisibility(View.VISIBLE, spectrumLayout);
            ViewUtils.setVisibility(View.GONE, coverView);
            if (spectrumUtils == null) {
                View view = getRootView();
                if (view != null) {
                    spectrumUtils = new SpectrumUtils(view);
                }
            } else {
                PlayerManager.getPlayControl().setFFTDataEnable(SpectrumUtils.isFFTEnabled());
            }
        } else {
            ViewUtils.setVisibility(View.GONE, spectrumBtn);
            ViewUtils.setVisibility(View.GONE, spectrumLayout);
            ViewUtils.setVisibility(View.VISIBLE, coverView);
            PlayerManager.getPlayControl().setFFTDataEnable(false);
        }
    }

    private Boolean applyVisionBg(VisionColor visionColor, Boolean canceled) {
        // Result sink of the palette job; a cancelled job returns false without applying anything.
        if (canceled) {
            return Boolean.FALSE;
        }
        return applyVisionBackground(visionColor);
    }

    private void updateSpectrumPopup() {
        // Does nothing until the popup has been built, after which the popup background, title and
        // close icon follow isDeepMode.
        if (spectrumPopup == null) {
            return;
        }
        Logger.info("NowPlayingFrg", "[updateSpectrumPopup] isDeepMode: " + isDeepMode);
        ViewUtils.setBackground(SkinManager.getInstance()
                .getDrawable(isDeepMode ? R.drawable.bg_effect_black : R.drawable.bg_effect_white), spectrumPopupView);
        ViewUtils.setTextColor(SkinManager.getInstance()
                .getColor(isDeepMode ? R.color.white_default : R.color.black_default), spectrumTitle);
        ViewUtils.setImageResource(isDeepMode ? R.drawable.close_white : R.drawable.close_black, spectrumCloseIcon);
    }

    private static Bitmap blurBitmap(Bitmap bitmap) throws Exception {
        // Blurs with radius 50 through the native library; a null result switches to the Java
        // blur, and any throwable there yields null, which applyBlurBitmap ignores.
        Bitmap blurredBitmap = NativeBlurProcess.blur(bitmap, 50);
        // 部分机型拿不到底层so时改用Java实现
        if (blurredBitmap == null) {
            FastBlurProcessor blurProcessor = new FastBlurProcessor();
            try {
                blurredBitmap = blurProcessor.blur(bitmap, 50.0F);
            } catch (Throwable e) {
                return null;
            }
        }
        return blurredBitmap;
    }

    private void updateTryListening(Music music, String src) {
        // Also refreshes the karaoke banner; a trial song outside karaoke and cloud playback gets
        // its try range marked on the seek bar.
        if (music == null) {
            return;
        }
        boolean isVipUser = VipHelper.isVipUser();
        Logger.info("NowPlayingFrg",
                "updateTryListeningState istTryListenMusic:" + QualityUtils.isTryListenMusic(music) + ",isVipUser:"
                + isVipUser + ",tryStart:" + music.linkRetry + "," + music.failCount);
        updateKaraokeText(music);
        if (QualityUtils.isTryListenMusic(music) && !KaraokeManger.INSTANCE.isPlayKaraoke(music)
                && !PlayerManager.getPlayControl().isPlayCloudSource()) {
            PlayControl control = PlayerManager.getPlayControl();
            int tryStart = control.getTryStartTime();
            int tryEnd = control.getTryEndTime();
            int duration = control.getDuration();
            seekBar.setTryRange(tryStart, tryEnd, duration);
        } else if (src.equals("realPlay") && PlayerManager.getPlayControl().getCurrentPos() < 1000) {
            seekBar.clearTryRange();
        }
    }

    private void dismissSpectrumPopup(View view) {
        // Close handler of the spectrum popup; the popup object stays cached for the next open.
        PopupWindow popupWindow = getSpectrumPopup();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void applyTheme(boolean deepMode) {
        // The isDeepMode field is assigned before this call in updateLoginState, so the adapter,
        // which reads the field, and the views, which read the argument, agree.
        ViewUtils.setTextColor(SkinManager.getInstance()
                .getColor(deepMode ? R.color.white_default : R.color.black_default), pageBackBtn, artistMoreText,
                playlistSwitcher, songNameText, qualityText, effectText, lowerText, lowerText1, prevBtn, nextBtn,
                modeBtn, spectrumBtn, playlistCloseBtn);
        ViewUtils.setTextColor(SkinManager.getInstance()
                .getColor(deepMode ? R.color.white_60 : R.color.black_60), artistNameText, playPosText, durationText);
        ViewUtils.setBackground(SkinManager.getInstance()
                .getDrawable(deepMode ? R.drawable.shape_radius_dark : R.drawable.shape_radius_light),
                qualityLayout, effectLayout);
        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.color.black_10), playlistBg);
        // The playlist close button has its own shaped background only in the vertical layout.
        if (isVerticalLayout) {
            ViewUtils.setBackground(SkinManager.getInstance()
                    .getDrawable(deepMode ? R.drawable.playlist_close_shape : R.drawable.playlist_close_shape_black),
                    playlistCloseBtn);
        }
        DrawLyricView view = lyricView;
        if (view != null) {
            view.applyTheme(deepMode);
        }
        NowPlayingAdapter adapter = playlistAdapter;
        if (adapter != null) {
            adapter.setDeepMode(isDeepMode);
        }
        updateFavoriteButton();
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        updateMvButton(music);
        updateDownloadButton(music);
    }

    /**
     * The track must not be null; both callers pass a checked non-null track.
     */
    private void updateDownloadVisibility(Music music) {
        // The VIP badge shows when the song has an id, is not free to play, is not disabled, and
        // isVipDownloadable is false.
        if (music.musicRid > 0L && !music.canPlayFluent() && !music.isUnavailable() && !music.isVipDownloadable()) {
            VisibilityUtils.visible(vipIcon);
            VisibilityUtils.visible(miniVipView);
        } else {
            VisibilityUtils.gone(vipIcon);
            VisibilityUtils.gone(miniVipView);
        }
    }

    private void onSpectrumItemChosen(SpectrumItem item, int position) {
        // vipType 1 needs car VIP or super VIP and opens the VIP page otherwise; vipType 2 needs
        // super VIP and opens its page otherwise; any other type applies directly.
        if (item.getVipType() == 1 && !VipHelper.isCarVip() && !VipHelper.isSuperVip()) {
            MainActivity activity = MainActivity.getActiveInstance();
            if (activity != null) {
                activity.openVipPage(item.getPayFrom(), false);
            }
        } else if (item.getVipType() == 2 && !VipHelper.isSuperVip()) {
            ChargeUtils.openSuperVipPage(MainActivity.getActiveInstance(), item.getPayFrom());
        } else {
            SpectrumUtils.setSelectedId(item.getId());
            SpectrumUtils.setSelectedIndex(position);
            // The selection is stored in SpectrumUtils statics first, then applied, marked in the
            // adapter, and the FFT feed enabled to match the new spectrum.
            if (spectrumUtils != null && getContext() != null) {
                spectrumUtils.applySpectrum();
                item.setSelected(true);
                SelectSpectrumAdapter adapter = spectrumAdapter;
                if (adapter != null) {
                    adapter.refreshSelected();
                    spectrumAdapter.notifyDataSetChanged();
                }
                PlayerManager.getPlayControl().setFFTDataEnable(SpectrumUtils.isFFTEnabled());
                String tips = getResources().getString(R.string.play_spectrum_set_success_tips);
                // The toast text depends on the item's VIP tier: the plain success text, or the
                // car VIP or super VIP variant.
                if (item.getVipType() == 1) {
                    tips = getResources().getString(R.string.play_spectrum_car_vip_set_success_tips);
                } else if (item.getVipType() == 2) {
                    tips = getResources().getString(R.string.play_spectrum_super_vip_set_success_tips);
                }
                refreshPlaybackUi();
                ToastUtil.postToastForced(tips);
            }
        }
    }

    private void toggleKaraoke() {
        // Both directions restart playback at the current position with RestPlaySrc.USER so the
        // player reloads the source with karaoke on or off.
        boolean isOpenKaraoke = PlayerManager.getPlayControl().isKaraokeOpen();
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music == null) {
            return;
        }
        if (isOpenKaraoke) {
            // Turning karaoke off still needs an accompaniment resource for the track; without one
            // only the toast is shown.
            if (!PlayerManager.getPlayControl().hasBcms(music)) {
                ToastUtil.postToastForced("该歌曲无伴唱资源");
                return;
            }
            PlayController.getInstance().setKaraoke(false, "PlayingFragment");
            PlayerManager.getPlayControl().restartAt(PlayerManager.getPlayControl().getCurrentPos(), RestPlaySrc.USER);
        } else {
            // Turning on checks in order: login, super VIP or free karaoke, trial song with
            // non-VIP user, then an accompaniment resource; each failure reports its result and
            // stops.
            if (!VipHelper.isLogin()) {
                MainActivity activity = MainActivity.getActiveInstance();
                if (activity != null) {
                    DialogUtils.showLoginDialog(activity);
                }
                KaraokeReporter reporter = KaraokeReporter.INSTANCE;
                KaraokeReporter.report(reporter.getPagePlaying(), reporter.getPosOpenButton(), music.artistId,
                        music.musicRid, false, reporter.getResultLogin());
                return;
            }
            if (!VipHelper.isSuperVip() && !KaraokeManger.INSTANCE.isFreeKaraoke()) {
                ChargeUtils.openChargePage(MainActivity.getActiveInstance(), "chorusButton", false);
                KaraokeReporter reporter = KaraokeReporter.INSTANCE;
                KaraokeReporter.report(reporter.getPagePlaying(), reporter.getPosOpenButton(), music.artistId,
                        music.musicRid, false, reporter.getResultVip());
                return;
            }
            if (QualityUtils.isTryListenMusic(music) && !VipHelper.isVipUser()) {
                ChargeUtils.openChargePage(MainActivity.getActiveInstance(), "chorusButton", false);
                KaraokeReporter reporter = KaraokeReporter.INSTANCE;
                KaraokeReporter.report(reporter.getPagePlaying(), reporter.getPosOpenButton(), music.artistId,
                        music.musicRid, false, reporter.getResultVip());
                return;
            }
            if (PlayerManager.getPlayControl().hasBcms(music)) {
                KaraokeReporter reporter = KaraokeReporter.INSTANCE;
                // Success reports the open result with a flag that is true for non-super-VIP
                // users, meaning a free-karaoke opening.
                KaraokeReporter.report(reporter.getPagePlaying(), reporter.getPosOpenButton(), music.artistId,
                        music.musicRid, !VipHelper.isSuperVip(), reporter.getResultOpen());
                PlayController.getInstance().setKaraoke(true, "PlayingFragmentClick");
                PlayerManager.getPlayControl().restartAt(PlayerManager.getPlayControl().getCurrentPos(), RestPlaySrc.USER);
            } else {
                ToastUtil.postToastForced("该歌曲无伴唱资源");
                KaraokeReporter reporter = KaraokeReporter.INSTANCE;
                KaraokeReporter.report(reporter.getPagePlaying(), reporter.getPosOpenButton(), music.artistId,
                        music.musicRid, false, reporter.getResultLogin());
            }
        }
    }

    private void pauseAnimations() {
        // Called from onPause; pauses the spectrum in spectrum mode and the rotator otherwise.
        if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
            Logger.debug("NowPlayingFrg", "pauseCover-spectrumUtils");
            spectrumUtils.pause();
        }
        pauseCoverRotation();
    }

    private void pauseCoverRotation() {
        // In spectrum mode the rotator is left alone because the spectrum view takes the place of
        // the rotating cover.
        if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
            return;
        }
        ValueAnimator rotator = coverRotator;
        if (rotator != null) {
            rotator.pause();
        }
    }

    public static void dispatchPlayerState(NowPlayingFragment fragment, PlayerState state) {
        // Static entry point that lets outside code route a PlayerState into this fragment's state
        // handling.
        fragment.updateFromState(state);
    }

    private void syncCoverAnimation() {
        // Animations run only when the page is resumed and the player is PLAYING or BUFFERING;
        // every other combination pauses them.
        Logger.debug("NowPlayingFrg", "playCoverIfNeeded-isResume：" + isResumed);
        if (!isResumed) {
            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                spectrumUtils.pause();
            }
            pauseCoverRotation();
            return;
        }
        PlayProxy.Status status = PlayerManager.getPlayControl().getStatus();
        if (status != PlayProxy.Status.PLAYING && status != PlayProxy.Status.BUFFERING) {
            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                spectrumUtils.pause();
            }
            pauseCoverRotation();
        } else {
            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                Logger.debug("NowPlayingFrg", "playCoverIfNeeded-spectrumUtils-play");
                spectrumUtils.play();
            }
            startCoverRotation();
        }
    }

    private void playKaraokeLottie(String src) {
        // The source is logged only; the helper plays the same way for every caller.
        Logger.info("NowPlayingFrg", "playKaraokeLottiAnimation src:" + src);
        KaraokeAnimHelper helper = karaokeAnimHelper;
        if (helper != null) {
            helper.play();
        }
    }

    private void showDefaultCover() {
        // The default cover goes to the spectrum view in spectrum mode, otherwise to the current
        // cover target.
        if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
            spectrumUtils.resetCover();
        } else {
            ViewUtils.setImageDrawable(getResources().getDrawable(R.drawable.music_loacl_bg), coverImage);
        }
    }

    private void scrollPlaylistTo(Music music) {
        // Scrolls only when the playlist is visible and the track is found in the current list; a
        // missing track gives index −1 and nothing moves.
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        if (music != null && playlistAdapter != null && musicList != null) {
            if (!isPlaylistVisible()) {
                return;
            }
            int position = musicList.indexOf(music);
            if (position >= 0) {
                RecyclerView recycler = playlistRecycler;
                if (recycler != null) {
                    recycler.scrollToPosition(position);
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setBackgroundBitmap(Bitmap bitmap) {
        // A holiday background, when configured, replaces the cover-derived background and both
        // jobs are skipped.
        if (holidayBackground()) {
            return;
        }
        if (blurBgView != null && playlistView != null) {
            // A bitmap that VisibilityUtils.isInvalid rejects leaves the previous background and
            // currentBitmap untouched.
            if (VisibilityUtils.isInvalid(bitmap)) {
                return;
            }
            currentBitmap = bitmap;
            if (bgActionTask != null) {
                Logger.info("NowPlayingFrg", "setBackground actionResult:cancel");
                bgActionTask.cancel();
            }
            (bgActionTask = new CancelableActionJavaHelper<VisionColor>().doAction(() -> buildVisionBitmap()))
                    .bindOpt((visionColor, canceled) -> applyVisionBg(visionColor, canceled));
            if (blurActionTask != null) {
                Logger.info("NowPlayingFrg", "actionVagueResult:cancel");
                blurActionTask.cancel();
            }
            (blurActionTask = new CancelableActionJavaHelper<Bitmap>().doAction(() -> blurBitmap(bitmap)))
                    .bindOpt((blurred, canceled) -> applyBlurBitmap(blurred, canceled));
            return;
        }
        Logger.error("NowPlayingFrg", "setBackground bg is null !");
    }

    private void onCoverDownloadStatus(LyricsDefine.DownloadStatus status, String url) {
        // SUCCESS cancels the timeout and loads the cover, BEGIN with a null URL arms a two-second
        // timeout, and FAILED cancels it and shows the default; other combinations change nothing.
        Logger.info("NowPlayingFrg", "setCover: status :" + status + " bitmap: " + url);
        if (coverImage == null) {
            updateCoverTarget(null);
        }
        ImageView view = coverImage;
        if (status == LyricsDefine.DownloadStatus.SUCCESS) {
            if (view != null) {
                view.removeCallbacks(coverTimeoutRunnable);
            }
            loadCover(url, false);
        } else if (status == LyricsDefine.DownloadStatus.BEGIN && url == null) {
            // 封面下载超时后显示默认封面
            if (view != null) {
                view.removeCallbacks(coverTimeoutRunnable);
                // Removing before posting keeps a single pending timeout even when BEGIN arrives
                // several times.
                view.postDelayed(coverTimeoutRunnable, 2000L);
            }
        } else if (status == LyricsDefine.DownloadStatus.FAILED) {
            if (view != null) {
                view.removeCallbacks(coverTimeoutRunnable);
            }
            showDefaultCover();
        }
    }

    private void scheduleGuideHide(View guideView) {
        // The guide view is hidden after 10000 ms; a missing context is only logged, and the hide
        // still runs.
        guideHideTask = new EventBus.Task() {
            @Override
            public void call() {
                try {
                    requireContext();
                } catch (Throwable e) {
                    Logger.debug("NowPlayingFrg", "NowPlayingFragment not attached to a context");
                }
                VisibilityUtils.gone(guideView);
            }
        };
        EventBus.getInstance().postDelayed(10000, guideHideTask);
    }

    private void loadCover(String url, boolean startRotation) {
        // Without a current track nothing is loaded; musicType 1 shows the vinyl layout and any
        // other type the square cover.
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music == null) {
            return;
        }
        if (music.musicType == 1) {
            ViewUtils.setVisibility(View.VISIBLE, vinylLayout);
            ViewUtils.setVisibility(View.GONE, coverLayout);
        } else {
            ViewUtils.setVisibility(View.GONE, vinylLayout);
            ViewUtils.setVisibility(View.VISIBLE, coverLayout);
        }
        // The options are built once and reused, with the local placeholder also used as the error
        // image.
        if (coverRequestOptions == null) {
            coverRequestOptions = ImageLoader.newOptions().setCacheMode(-1)
                    .setCompressFormat(KwRequestOptions.CompressFormat.PNG)
                    .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.music_loacl_bg)
                    .error(R.drawable.music_loacl_bg);
        }
        this.currentCoverUrl = url;
        if (FileUtils.isValid(url)) {
            ImageLoader.with(this).asBitmap().loadUrl(url).apply(coverRequestOptions)
                    .intoTarget(new ImageLoadListener<Bitmap>() {
                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            // Clearing the request on both outcomes lets the target be reused.
                            setRequest(null);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageDataSource dataSource) {
                            setRequest(null);
                            try {
                                requireContext();
                            } catch (Throwable e) {
                                Logger.debug("NowPlayingFrg", "NowPlayingFragment not attached to a context");
                            }
                            Music nowMusic = PlayerManager.getPlayControl().getCurrentMusic();
                            // Drops a bitmap that arrives after the track has changed, so a slow
                            // download cannot show the wrong cover.
                            if (!music.isSameMusic(nowMusic)) {
                                Logger.info("NowPlayingFrg", "setCover skip, music changed");
                                return;
                            }
                            if (coverImage == null) {
                                updateCoverTarget(music);
                            }
                            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                                spectrumUtils.setCover(bitmap);
                            } else {
                                ViewUtils.setImageBitmap(bitmap, coverImage);
                            }
                            PlayProxy.Status status = PlayerManager.getPlayControl().getStatus();
                            // Rotation starts only for callers that ask for it, onStart does, and
                            // only if the player is actually PLAYING.
                            if (startRotation && status == PlayProxy.Status.PLAYING) {
                                startCoverRotation();
                            }
                            setBackgroundBitmap(bitmap);
                            Logger.debug("NowPlayingFrg", "cover-OK");
                        }
                    });
        } else {
            // No valid URL: rotation stops, the default image is shown and setBackgroundBitmap
            // gets null, which keeps the old background unless a holiday background applies.
            pauseCoverRotation();
            if (coverImage == null) {
                updateCoverTarget(music);
            }
            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                spectrumUtils.resetCover();
            } else {
                ViewUtils.setImageResource(R.drawable.music_loacl_bg, coverImage);
            }
            setBackgroundBitmap(null);
        }
    }

    private void setDefaultBackground() {
        // Sets the gradient for isDeepMode on both the page and the playlist as the starting
        // background before any cover bitmap arrives.
        if (blurBgView != null && playlistView != null) {
            GradientDrawable drawable = VisionUtil.createDefaultGradientDrawable(isDeepMode);
            blurBgView.setBackground(drawable);
            playlistView.setBackground(drawable);
            return;
        }
        Logger.error("NowPlayingFrg", "setDefaultBg bg is null !");
    }

    private void openTryListen() {
        // Reads the track at the play index from the list; the list must not be null here.
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        int playPos = PlayerManager.getPlayControl().getPlayIndex();
        Music music = (Music) musicList.getMusicList().get(playPos);
        if (VipHelper.isLogin()) {
            TryChildInfo tryChildInfo = PaySwitchUtil.getInstance().getTryChildInfo();
            if (tryChildInfo != null) {
                // A trial quality type from the pay switch sets the cache strategy and trial
                // quality, then replays the same list position at the mapped quality; unknown
                // types only set those two values.
                PlayerManager.getTryListenMgr().setCacheStrategy(PlayCacheStrategy.TYPE_USER_FIRST.ordinal());
                String qualityType = tryChildInfo.getQualityType();
                PlayerManager.getTryListenMgr().setTryListenQuality(qualityType);
                switch (qualityType) {
                    case "TYR_HR":
                        PlayController.getInstance().setQuality(MusicQuality.HIRES.ordinal());
                        PlayController.getInstance().play(musicList.getMusicList(), playPos);
                        break;
                    case "TYR_REALLY_QUALITY": {
                        // For this trial type the quality is the best resource at or below ZPLY,
                        // so tracks lacking it play their nearest lower tier.
                        NetResource resource = music.getBestResourceAtOrBelow(MusicQuality.ZPLY);
                        PlayController.getInstance().setQuality(resource.quality.ordinal());
                        PlayController.getInstance().play(musicList.getMusicList(), playPos);
                        break;
                    }
                    case "TYR_FLAC":
                        PlayController.getInstance().setQuality(MusicQuality.LOSSLESS.ordinal());
                        PlayController.getInstance().play(musicList.getMusicList(), playPos);
                        break;
                    case "TYR_SUPER_QUALITY":
                        PlayController.getInstance().setQuality(MusicQuality.PERFECT.ordinal());
                        PlayController.getInstance().play(musicList.getMusicList(), playPos);
                        break;
                    default:
                        break;
                }
            }
        } else {
            MainActivity activity = MainActivity.getActiveInstance();
            if (activity != null) {
                DialogUtils.showLoginDialog(activity);
            }
        }
    }

    private boolean holidayBackground() {
        // Returns true only when a holiday background URL exists and is being loaded, which tells
        // setBackgroundBitmap to skip the cover-based background.
        if (holidayBgView == null) {
            Logger.error("NowPlayingFrg", "setHolidaySkinBg is null !");
            return false;
        }
        String url = LyricManager.getInstance().getHolidayBgUrl(DeviceUtils.getScreenType(), isDeepMode);
        if (TextUtils.isEmpty(url)) {
            ViewUtils.setVisibility(View.GONE, holidayBgView);
            return false;
        }
        if (holidayOptions == null) {
            // Options are built once, sized to blurBgView at the time of the first call.
            holidayOptions = ImageLoader.newOptions().setCacheMode(-1)
                    .override(blurBgView.getWidth(), blurBgView.getHeight())
                    .setCompressFormat(KwRequestOptions.CompressFormat.PNG)
                    .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
        }
        ViewUtils.setVisibility(View.VISIBLE, holidayBgView);
        ImageLoader.with(this).load(url).apply(holidayOptions).into(holidayBgView);
        return true;
    }

    private void onSongsCleared() {
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                // Runs only if the player has neither a track nor a list when the task executes,
                // then stops playback and resets cover, texts, controls, progress and spectrum to
                // the empty state.
                if (PlayerManager.getPlayControl().getCurrentMusic() == null
                        && PlayerManager.getPlayControl().getMusicList() == null) {
                    PlayerManager.getPlayControl().stop();
                    if (coverImage != null) {
                        ViewUtils.setImageDrawable(getResources().getDrawable(R.drawable.music_loacl_bg), coverImage);
                    }
                    pauseCoverRotation();
                    updateSongInfo(null);
                    refreshPlaybackUi();
                    qualityText.setText("未知");
                    updateControlsState(null);
                    updateMvButton(null);
                    updateProgress();
                    CircleImageUtils.setRotating(false);
                    if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                        spectrumUtils.resetCover();
                        updateSpectrumColor();
                        spectrumUtils.pause();
                    }
                }
            }
        });
    }

    private void showBuffering() {
        // Draws the buffering background, then tints the spinner with a color chosen by
        // isDeepMode.
        updatePlayPauseIcon(0);
        if (loadingAnim != null) {
            int iconColor = SkinManager.getInstance()
                    .getColor(isDeepMode ? R.color.player_buffer_amin_color : R.color.white_default);
            if (loadingAnim instanceof Drawable) {
                SkinColorFilter.getInstance().setDrawableTint((Drawable) loadingAnim, iconColor);
            }
        }
    }

    private void openArtistPage(View view) {
        if (artistHelper == null) {
            // The helper is created on first click and kept for later ones.
            artistHelper = new ArtistClickHelper(this);
        }
        artistHelper.onClick();
    }

    private void updateSpectrumColor() {
        // A palette color of 0 means none was extracted yet, so the spectrum falls back to its
        // cover instead.
        SpectrumUtils utils = spectrumUtils;
        if (utils == null) {
            Logger.error("NowPlayingFrg", "setSpectrumColor spectrumUtils is null !");
            return;
        }
        int color = spectrumColor;
        if (color != 0) {
            utils.setColor(color);
        } else {
            utils.resetCover();
        }
    }

    private void navigateBack(View view) {
        Navigation.findNavController(view).navigateUp();
    }

    private void updateSeekBarStyle() {
        // Rebuilds thumb, progress, track and buffer colors for isDeepMode, then lets the UI
        // config adjust the bar last so its settings win.
        KwPlaySeekBar bar = seekBar;
        if (bar == null) {
            return;
        }
        bar.setThumb(getSeekThumbDrawable(isDeepMode));
        int[] colors = getSeekColors(isDeepMode);
        seekBar.setProgressColors(colors[0], colors[1]);
        seekBar.setProgressColor(resolveTextColor(isDeepMode));
        seekBar.setTrackColor(SkinManager.getInstance()
                .getColor(isDeepMode ? R.color.white_15 : R.color.black_15));
        seekBar.setSecondaryColor(SkinManager.getInstance()
                .getColor(isDeepMode ? R.color.white_5 : R.color.black_5));
        UiConfigProvider.impl.playIconConfig().applySeekBar(seekBar);
    }

    private void onCoverClick() {
        // While an ad plays, cover taps go to the ad state; otherwise to the configured cover
        // behavior.
        AdPlayState adPlayState = AdPlayState.INSTANCE;
        if (adPlayState.isAdPlaying()) {
            adPlayState.handleCoverClick();
        } else {
            UiConfigProvider.impl.coverConfig().onCoverClick(this);
        }
    }

    private void showLyricDoubleClickGuide() {
        // The double-click guide is shown once ever, saved in preferences, and never on top of the
        // swipe guide; it hides itself after ten seconds.
        RelativeLayout guide = swipeGuide;
        if (guide != null && guide.getVisibility() == View.VISIBLE) {
            Logger.error("NowPlayingFrg", "swipeGestureGuide already show!");
            return;
        }
        if (!PreferenceStore.getBoolean("appconfig", "key_lyric_double_click_guide", false)) {
            RelativeLayout clickGuide = doubleClickGuide;
            if (clickGuide != null) {
                clickGuide.setVisibility(View.VISIBLE);
                PreferenceStore.setBoolean("appconfig", "key_lyric_double_click_guide", true, false);
                scheduleGuideHide(doubleClickGuide);
            } else {
                Logger.error("NowPlayingFrg", "showDoubleClickGuide doubleClickGuide is null !");
            }
        }
    }

    private void downloadSong() {
        // The shared click throttle key guards against repeated taps; downloads also need a
        // current track.
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music == null) {
            ToastUtil.postToastForced("请先播放歌曲");
            return;
        }
        MusicUtils.download(getActivity(), music);
    }

    private void setBufferingVisible(boolean visible) {
        // Acts only on a real change and when both views exist; hiding repaints the play button
        // from the player status before stopping the spinner.
        LoadView loading = loadView;
        if (loading != null && playPauseBtn != null && isLoadingShown != visible) {
            isLoadingShown = visible;
            if (visible) {
                loading.setVisibility(View.VISIBLE);
                if (loadingAnim != null) {
                    showBuffering();
                    loadingAnim.start();
                }
            } else {
                loading.setVisibility(View.GONE);
                refreshPlaybackUi();
                Animatable anim = loadingAnim;
                if (anim != null) {
                    anim.stop();
                }
            }
        }
    }

    private void openSoundEffect(View view) {
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        SoundEffectFragment.show(getSourceType());
    }

    private void onKaraokeIconClick(View view) {
        // The karaoke dialog is kept in spectrumDialog so updateKaraokeState can dismiss it when
        // karaoke turns off.
        MainActivity activity = MainActivity.getActiveInstance();
        if (activity != null) {
            spectrumDialog = DialogUtils.showKaraokeDialog(activity);
        }
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music != null) {
            KaraokeReporter reporter = KaraokeReporter.INSTANCE;
            KaraokeReporter.report(reporter.getPageKaraokeIcon(), reporter.getPosKaraokeIcon(), music.artistId,
                    music.musicRid, KaraokeManger.INSTANCE.isPlayKaraoke(music), reporter.getResultOpen());
        }
    }

    private void toggleKaraokeConfig() {
        // The guide click is handled by KaraokeManger for whatever guide state updateKaraokeText
        // last set.
        KaraokeManger manager = KaraokeManger.INSTANCE;
        manager.onGuideClick(manager.getGuideState(), KaraokeReporter.INSTANCE.getPosGuide());
    }

    private void toggleLike() {
        // Favorites toggle through MusicUtils; the favorite button itself is redrawn when the
        // player state reports the change.
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music != null) {
            MusicUtils.toggleFavorite(music, 1);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showSpectrumPopup(Activity activity) {
        // A cached popup is simply shown again; the first call builds it at the root view's width,
        // or the screen width before layout, minus the configured margin.
        AnimationHelper popup = spectrumPopup;
        Logger.info("NowPlayingFrg", "showSelectSpectrumPopup: " + popup);
        if (popup != null) {
            UiConfigProvider.impl.showPopup(popup, DeviceUtils.isVertical() ? lyricIconsContainer : playPauseBtn, 1,
                    0.0F, 1);
            return;
        }
        AnimationHelper newPopup = new AnimationHelper(getActivity());
        spectrumPopup = newPopup;
        newPopup.animType = AnimationHelper.ANIM_DEFAULT;
        newPopup.setContent(spectrumPopupView = activity.getLayoutInflater().inflate(R.layout.layout_select_effect, null));
        View rootView = getRootView();
        int width;
        if (rootView != null) {
            width = rootView.getWidth();
        } else {
            width = 0;
        }
        int popupWidth = width <= 0 ? DisplayUtils.getScreenWidth() : width;
        UiConfig uiConfig = UiConfigProvider.impl;
        newPopup.setWidth(popupWidth - uiConfig.getPopupMargin());
        newPopup.setOffsetY(DeviceUtils.isVertical() ? spectrumPopupOffset : 0);
        uiConfig.showPopup(newPopup, DeviceUtils.isVertical() ? lyricIconsContainer : playPauseBtn, 1, 0.0F, 1);
        spectrumTitle = spectrumPopupView.findViewById(R.id.tv_title);
        RecyclerView spectrumView = spectrumPopupView.findViewById(R.id.rv_select_spectrum);
        (spectrumCloseIcon = spectrumPopupView.findViewById(R.id.iv_close))
                .setOnClickListener(view -> dismissSpectrumPopup(view));
        KwLinearLayoutManager layoutManager = new KwLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        GridSpacingDecoration decoration = new GridSpacingDecoration(1,
                (int) getResources().getDimension(R.dimen.x1));
        spectrumView.setLayoutManager(layoutManager);
        spectrumView.addItemDecoration(decoration);
        (spectrumAdapter = new SelectSpectrumAdapter(this)).setOnItemClickListener(
                new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                Object item = adapter.getItem(position);
                if (item instanceof SpectrumItem) {
                    PopupWindow popupWindow = getSpectrumPopup();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    SpectrumItem spectrum = (SpectrumItem) item;
                    // The item whose id equals this literal skips the server VIP check and is
                    // applied at once; others are checked first.
                    if (!"pdfmdx0".equals(spectrum.getId())) {
                        // 校验vip权限
                        VipFeatureParam param = new VipFeatureParam();
                        param.setFeatureId("" + spectrum.getId());
                        param.setFeatureType(VipFeatureType.PLAYER_EFFECT);
                        VipHelper.checkVipFeature(param, new VipHelper.LoginCallback() {
                            @Override
                            public void onLoadSuccess(boolean result, String missingInfo) {
                                // The reply can arrive after the view is destroyed, so it is
                                // ignored then.
                                if (isDestroyedView) {
                                    Logger.info("NowPlayingFrg", " m:checkVipFeature onLoadSuccess isDestroyed:true");
                                    return;
                                }
                                if (result) {
                                    SpectrumUtils.setSelectedId(spectrum.getId());
                                    SpectrumUtils.setSelectedIndex(position);
                                    if (spectrumUtils != null) {
                                        spectrumUtils.applySpectrum();
                                        spectrum.setSelected(true);
                                        if (spectrumAdapter != null) {
                                            spectrumAdapter.refreshSelected();
                                            spectrumAdapter.notifyDataSetChanged();
                                        }
                                        PlayerManager.getPlayControl().setFFTDataEnable(SpectrumUtils.isFFTEnabled());
                                        String tips = getResources()
                                                .getString(R.string.play_spectrum_set_success_tips);
                                        if (spectrum.getVipType() == 1) {
                                            tips = getResources()
                                                    .getString(R.string.play_spectrum_car_vip_set_success_tips);
                                        } else if (spectrum.getVipType() == 2) {
                                            tips = getResources()
                                                    .getString(R.string.play_spectrum_super_vip_set_success_tips);
                                        }
                                        refreshPlaybackUi();
                                        ToastUtil.postToastForced(tips);
                                    }
                                } else {
                                    MainActivity mainActivity = MainActivity.getActiveInstance();
                                    if (mainActivity != null) {
                                        // The missing-info code decides the prompt: car VIP page,
                                        // super VIP page, or a login dialog when logged out; any
                                        // other code is only logged.
                                        if ("CARPLAY_VIP".equals(missingInfo)) {
                                            mainActivity.openVipPage(spectrum.getPayFrom(), false);
                                        } else if ("CATEGRAY_SUPER_VIP".equals(missingInfo)) {
                                            ChargeUtils.openSuperVipPage(mainActivity, spectrum.getPayFrom());
                                        } else if (!VipHelper.isLogin()) {
                                            DialogUtils.showLoginDialog(mainActivity);
                                        } else {
                                            Logger.warn("NowPlayingFrg", "没有通过 也不知道开通什么vip");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String errorMsg) {
                                if (isDestroyedView) {
                                    Logger.info("NowPlayingFrg", " m:checkVipFeature onFaild isDestroyed:true");
                                    return;
                                }
                                Logger.error("NowPlayingFrg", " checkVipFeature error:" + errorMsg);
                                // When the check itself fails, the local VIP rules in
                                // onSpectrumItemChosen decide instead.
                                onSpectrumItemChosen(spectrum, position);
                            }
                        });
                    } else {
                        onSpectrumItemChosen(spectrum, position);
                    }
                }
            }
        });
        spectrumView.setAdapter(spectrumAdapter);
        // The list scrolls to the stored selection so the current spectrum is in view on first
        // open.
        spectrumView.scrollToPosition(SpectrumUtils.getSelectedIndex());
        spectrumAdapter.notifyDataSetChanged();
        updateSpectrumPopup();
    }

    private void openMv() {
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music == null) {
            ToastUtil.postToastForced("请先播放歌曲");
            return;
        }
        // A required strong login stops the MV from opening; otherwise the track is wrapped as a
        // KwMusic of type 1 for the MV page.
        if (StrongLoginUtil.showStrongLoginIfNeeded()) {
            return;
        }
        Bundle bundle = new Bundle();
        KwMusic kwMusic = new KwMusic();
        kwMusic.setType(1);
        kwMusic.setMusic(music);
        bundle.putSerializable("kwmusic", kwMusic);
        if (getView() != null) {
            NavManager.navigateToFragmentWithArgs(MvFragment.class, bundle);
        }
    }

    private void showSwipeGuide() {
        // The swipe guide is shown once ever, never over the double-click guide, and hides itself
        // after ten seconds.
        RelativeLayout clickGuide = doubleClickGuide;
        if (clickGuide != null && clickGuide.getVisibility() == View.VISIBLE) {
            Logger.error("NowPlayingFrg", "doubleClickGuide already show!");
            return;
        }
        if (!PreferenceStore.getBoolean("appconfig", "key_lyric_swipe_gesture_guide", false)) {
            RelativeLayout guide = swipeGuide;
            if (guide != null) {
                guide.setVisibility(View.VISIBLE);
                PreferenceStore.setBoolean("appconfig", "key_lyric_swipe_gesture_guide", true, false);
                scheduleGuideHide(swipeGuide);
            }
        }
    }

    private void cyclePlayMode() {
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        // Cycles through the four modes; from mode 3 it wraps to (3 + 1) % 4 = 0, and the toast
        // text comes from playModeNames at that index.
        int newMode = (PlayerManager.getPlayControl().getPlayMode() + 1) % 4;
        PlayerManager.getPlayControl().setPlayMode(newMode);
        ToastUtil.showToastWithFactory(getActivity(), playModeNames[newMode]);
        updateModeButton();
    }

    private void showTryVip() {
        // Fills the banner with the trial VIP texts, resizes the guide icon, and sets the guide
        // state to try start so a banner tap is handled as that state.
        VisibilityUtils.visible(karaokeGuideLayout);
        VisibilityUtils.visible(emptyView);
        ViewUtils.setImageResource(R.drawable.car_vip_icon_v2, karaokeGuideIcon);
        ViewUtils.setText(getResources().getString(R.string.try_30_text), karaokeGuideText);
        ViewUtils.setText(getResources().getString(R.string.try_30_click_text), karaokeClickText);
        ImageView guideIcon = karaokeGuideIcon;
        if (guideIcon != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) guideIcon.getLayoutParams();
            marginParams.width = (int) getResources().getDimension(R.dimen.x25);
            marginParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            marginParams.rightMargin = (int) getResources().getDimension(R.dimen.x10);
            marginParams.leftMargin = (int) getResources().getDimension(R.dimen.x10);
            ViewUtils.setLayoutParams(marginParams, karaokeGuideIcon);
            KaraokeManger manager = KaraokeManger.INSTANCE;
            manager.setGuideState(manager.getStateTryStart());
        }
    }

    private void playNext() {
        // Marks the touchscreen as the play source before asking the controller to move on.
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        PlayFrom from = PlayFrom.TOUCHSCREEN;
        KwCarPlay.setPlayFrom(from);
        PlayController.getInstance().playNext(from.getCode());
    }

    private void updateTryInfo() {
        // The trial pay bar shows only for logged-in non-VIP users with pay switch info and a
        // current track marked trialOnly.
        VisibilityUtils.gone(tryPayLayout);
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        TryChildInfo tryChildInfo = PaySwitchUtil.getInstance().getTryChildInfo();
        if (VipHelper.isLogin() && !VipHelper.isVipUser() && tryChildInfo != null && music != null) {
            Logger.info("NowPlayingFrg", "music ext9:" + music.trialOnly);
            if (music.trialOnly) {
                VisibilityUtils.visible(tryPayLayout);
                ViewUtils.setText(tryChildInfo.getPayButtonText(), tryPayBtn);
                ViewUtils.setText(tryChildInfo.getPayName(), tryPayName);
            }
        }
    }

    private void togglePlayPause() {
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
        PlayController.getInstance().togglePlayPause();
    }

    private void updateTryPayLayout() {
        // The quality tip shows only for non-VIP users when the configured trial quality differs
        // from the active one and the track is a fluent, non-trial, id-bearing song with a
        // playable resource.
        VisibilityUtils.gone(tryLayout);
        TryChildInfo tryChildInfo = PaySwitchUtil.getInstance().getTryChildInfo();
        if (!VipHelper.isVipUser()) {
            VisibilityUtils.gone(tryLayout);
            Music music = PlayerManager.getPlayControl().getCurrentMusic();
            String tryListenQuality = PlayerManager.getTryListenMgr().getTryListenQuality();
            Logger.error("NowPlayingFrg", "  getTryListenQuality:" + tryListenQuality);
            // 配置的试听音质与当前试听音质不同时展示轻提示
            if (tryChildInfo != null && !tryChildInfo.getQualityType().equals(tryListenQuality)) {
                Logger.info("NowPlayingFrg", "paySwitchTryChildInfo:" + tryChildInfo.toString());
                if (music != null && music.canPlayFluent() && !music.trialOnly && music.getBestResourceAtOrBelow(music.getCurPlayQuality()) != null
                        && music.musicRid > 0L) {
                    // Leaving this block through break shows the tip; the return statements skip
                    // it. For TYR_FLAC it shows when the best resource at or below LOSSLESS is
                    // exactly LOSSLESS.
                    matched: {
                        if ("TYR_FLAC".equals(tryChildInfo.getQualityType())) {
                            MusicQuality quality = MusicQuality.LOSSLESS;
                            if (music.getBestResourceAtOrBelow(quality).quality == quality) {
                                break matched;
                            }
                        }
                        if ("TYR_SUPER_QUALITY".equals(tryChildInfo.getQualityType())) {
                            MusicQuality quality = MusicQuality.PERFECT;
                            if (music.getBestResourceAtOrBelow(quality).quality == quality) {
                                break matched;
                            }
                        }
                        if (!"TYR_HR".equals(tryChildInfo.getQualityType())) {
                            return;
                        }
                        MusicQuality quality = MusicQuality.HIRES;
                        if (music.getBestResourceAtOrBelow(quality).quality != quality) {
                            return;
                        }
                    }
                    Logger.info("NowPlayingFrg",
                            "music.canPlayFluent():" + music.canPlayFluent() + "  quality:" + music.getBestResourceAtOrBelow(music.getCurPlayQuality()).quality);
                    RelativeLayout layout = tryLayout;
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                        tryNameText.setText(tryChildInfo.getTipText());
                        // The tip hides after the configured seconds, for example 5 becomes 5000
                        // ms.
                        tryLayout.postDelayed(tryHideTask, tryChildInfo.getShowSeconds() * 1000L);
                    }
                }
            }
        }
    }

    private void navigatePrevious() {
        // Same throttle and source marking as playNext, going backward.
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        PlayFrom from = PlayFrom.TOUCHSCREEN;
        KwCarPlay.setPlayFrom(from);
        PlayController.getInstance().playPrevious(from.getCode());
    }

    private void startCoverRotation() {
        // Built once, starting at the shared CircleImageUtils angle so the cover keeps its angle;
        // one turn takes 21600 ms, about 16.7 degrees a second, looping forever.
        if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
            return;
        }
        if (coverRotator == null) {
            float startRotation = CircleImageUtils.rotationAngle;
            (coverRotator = ValueAnimator.ofFloat(startRotation, startRotation + 360.0F))
                    .setInterpolator(new LinearInterpolator());
            coverRotator.setRepeatMode(ValueAnimator.RESTART);
            coverRotator.setRepeatCount(ValueAnimator.INFINITE);
            coverRotator.setDuration(21600L);
            coverRotator.addUpdateListener(this);
            if (coverImage == null) {
                updateCoverTarget(null);
            }
            // The pivot is half the cover edge: the cover dimension in half screen, coverSize on
            // vertical layouts, the cover dimension otherwise, or half the vinyl dimension when
            // the vinyl view is the target.
            int pivot = coverImage == coverView
                    ? DeviceUtils.isHalfScreen()
                    ? DimenUtils.getDimenPx(KwApp.getInstance(), R.dimen.lyric_cover_size) / 2
                    : (isVerticalLayout ? coverSize
                    : DimenUtils.getDimenPx(KwApp.getInstance(), R.dimen.lyric_cover_size)) / 2
                    : DimenUtils.getDimenPx(KwApp.getInstance(), R.dimen.vinyl_cover) / 2;
            ImageView view = coverImage;
            if (view != null) {
                float pivotValue = pivot;
                view.setPivotX(pivotValue);
                coverImage.setPivotY(pivotValue);
            }
        }
        // During an ad the cover is reset to 0 degrees and the animator is not started or resumed.
        if (AdPlayState.INSTANCE.isAdPlaying()) {
            ImageView view = coverImage;
            if (view != null) {
                view.setRotation(0.0F);
            }
        } else {
            if (!coverRotator.isStarted()) {
                coverRotator.start();
            }
            if (coverRotator.isPaused()) {
                coverRotator.resume();
            }
        }
    }

    private void onQualityClick(View view) {
        // Opens the quality dialog only when the track allows switching and QualityUtils allows
        // selection; the dialog reports back through onResult.
        if (!ClickUtils.canClick("click_can_excute")) {
            return;
        }
        if (!MusicUtils.canSwitchQuality(PlayerManager.getPlayControl().getCurrentMusic())) {
            return;
        }
        if (QualityUtils.canSelectQuality()) {
            DialogUtils.showQualityDialog(view.getContext(), view, this);
        }
    }

    private void updateArtistLayout(Music music) {
        // The artist row is clickable only for tracks that are not type 2 and have an artist id;
        // the track must not be null.
        if (music.getMusicType() != 2 && music.artistId != 0L) {
            ViewUtils.setOnClickListener(this, artistLayout);
            VisibilityUtils.visible(artistMoreText);
        } else {
            View view = artistLayout;
            if (view != null) {
                view.setOnClickListener(null);
            }
            VisibilityUtils.gone(artistMoreText);
        }
    }

    private void setViewsEnabled(boolean enabled, View... views) {
        // Null entries are skipped, so views absent from a layout can be passed safely.
        if (views == null) {
            return;
        }
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view != null) {
                view.setEnabled(enabled);
                if (enabled) {
                    view.setAlpha(1.0F);
                } else {
                    view.setAlpha(0.3F);
                }
            }
        }
    }

    /**
     * @return 当前是否为广告内容
     */
    private boolean updateControlVisibility(Music music) {
        // For musicType 2 the ad label shows and most controls hide; the ad config decides whether
        // seeking, skipping and the playlist stay usable.
        if (music != null && music.getMusicType() == 2) {
            VisibilityUtils.visible(adLabel);
            VisibilityUtils.gone(karaokeOpenLayout);
            VisibilityUtils.gone(effectLayout);
            VisibilityUtils.gone(qualityLayout);
            VisibilityUtils.gone(likeBtn);
            VisibilityUtils.gone(modeBtn);
            VisibilityUtils.gone(downloadBtn);
            VisibilityUtils.gone(mvBtn);
            if (!AdConfigHolder.Companion.getInstance().isControlEnabled()) {
                KwPlaySeekBar bar = seekBar;
                if (bar != null) {
                    bar.setEnabled(false);
                }
                VisibilityUtils.invisible(prevBtn);
                VisibilityUtils.invisible(nextBtn);
                VisibilityUtils.gone(playlistSwitcher);
                VisibilityUtils.gone(playlistView);
            } else {
                KwPlaySeekBar bar = seekBar;
                if (bar != null) {
                    bar.setEnabled(true);
                }
                VisibilityUtils.visible(playlistSwitcher);
                VisibilityUtils.visible(prevBtn);
                VisibilityUtils.visible(nextBtn);
            }
            return true;
        }
        VisibilityUtils.gone(adLabel);
        KwPlaySeekBar bar = seekBar;
        if (bar != null) {
            bar.setEnabled(true);
        }
        VisibilityUtils.visible(playlistSwitcher);
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        // Radio lists never show the playlist or its switcher; otherwise the switcher shows only
        // while the playlist is closed.
        if (musicList != null && musicList.getListType() == ListType.LIST_RADIO) {
            VisibilityUtils.gone(playlistSwitcher);
            ViewUtils.setVisibility(View.GONE, playlistView);
        } else {
            View view = playlistView;
            if (view != null && view.getVisibility() != View.VISIBLE) {
                VisibilityUtils.visible(playlistSwitcher);
            }
        }
        VisibilityUtils.visible(prevBtn);
        VisibilityUtils.visible(nextBtn);
        // Controls hidden for ads are turned back on here only if their own rule allows them, so
        // this repairs state left over from an ad track.
        if (MusicUtils.canShowEffect(music)) {
            VisibilityUtils.visible(effectLayout);
            VisibilityUtils.visible(qualityLayout);
        }
        if (MusicUtils.canFavorite(music)) {
            VisibilityUtils.visible(likeBtn);
        }
        VisibilityUtils.visible(modeBtn);
        if (MusicUtils.canDownload(music)) {
            VisibilityUtils.visible(downloadBtn);
        }
        if (MusicUtils.canShowMv(music)) {
            VisibilityUtils.visible(mvBtn);
        }
        if (music != null) {
            if (music.getMusicType() == 0) {
                VisibilityUtils.visible(karaokeOpenLayout);
            } else {
                VisibilityUtils.gone(karaokeOpenLayout);
            }
        } else {
            VisibilityUtils.gone(karaokeOpenLayout);
        }
        return false;
    }

    private AnimationHelper getSpectrumPopup() {
        return spectrumPopup;
    }

    private boolean applyVisionBackground(VisionColor visionColor) {
        // Stores the spectrum color, paints page and playlist gradients from the palette, then
        // colors the spectrum or puts currentBitmap on the cover.
        if (visionColor == null) {
            Logger.error("NowPlayingFrg", "updateBgForVisionBg bean is null !");
            return false;
        }
        if (blurBgView != null && playlistView != null) {
            spectrumColor = visionColor.getSpectrumColor();
            GradientDrawable bgDrawable = VisionUtil.getBackground(isDeepMode, visionColor.getPalette().getColor());
            GradientDrawable listDrawable = VisionUtil.getListBackground(isDeepMode,
                    visionColor.getPalette().getColor());
            blurBgView.setBackground(bgDrawable);
            playlistView.setBackground(listDrawable);
            if (spectrumUtils != null && MusicUtils.isSpectrumMode()) {
                updateSpectrumColor();
            } else {
                ViewUtils.setImageBitmap(currentBitmap, coverImage);
            }
            return true;
        }
        Logger.error("NowPlayingFrg", "updateBgForVisionBg views is null !");
        return false;
    }

    private String getQualitySizeText(Music music, int quality) {
        // Integer division by 1048576 rounds down: 31457280 bytes gives 30MB and files under 1 MB
        // give 0MB.
        if (music != null) {
            NetResource resource = music.getResource(QualityFactory.fromIndex(quality));
            if (resource != null) {
                return resource.size / 1048576 + "MB";
            }
        }
        return "";
    }

    @SuppressLint("ClickableViewAccessibility")
    private void updateCoverTarget(Music music) {
        // Falls back to the player's track; vinyl tracks, musicType 1, rotate the vinyl image and
        // all others the square cover.
        if (music == null) {
            music = PlayerManager.getPlayControl().getCurrentMusic();
        }
        if (music == null) {
            coverImage = coverView;
        } else {
            coverImage = music.musicType == 1 ? vinylCover : coverView;
        }
    }

    private int[] getSeekColors(boolean deepMode) {
        // Without a theme color both progress colors are the 60 percent variant for the current
        // mode; with one, both use that color.
        int resolvedAccent = LyricManager.getInstance().getThemeColor(DeviceUtils.getScreenType(), deepMode);
        if (resolvedAccent == 0) {
            return new int[]{SkinManager.getInstance().getColor(deepMode ? R.color.white_60 : R.color.black_60),
                    SkinManager.getInstance().getColor(!deepMode ? R.color.black_60 : R.color.white_60)};
        }
        return new int[]{resolvedAccent, resolvedAccent};
    }

    private void updateDownloadButton(Music music) {
        // Label precedence: downloaded, then VIP-downloadable, then needs VIP when fluent download
        // is refused, else plain download; the button is enabled only for tracks with an id or
        // local ones that are not unavailable.
        if (downloadBtn != null) {
            if (music != null && MusicUtils.canDownload(music)) {
                TextView button = downloadBtn;
                boolean canDownload = false;
                button.setVisibility(View.VISIBLE);
                if ((music.musicRid > 0L || music.isLocal()) && !music.isUnavailable()) {
                    canDownload = true;
                }
                downloadBtn.setEnabled(canDownload);
                if (canDownload) {
                    downloadBtn.setTextColor(SkinManager.getInstance()
                            .getColor(isDeepMode ? R.color.white_default : R.color.black_default));
                } else {
                    downloadBtn.setTextColor(SkinManager.getInstance()
                            .getColor(isDeepMode ? R.color.disable_click_color_light : R.color.disable_click_color));
                }
                if (MusicUtils.isDownloaded(music)) {
                    downloadBtn.setText(R.string.play_download_success);
                } else if (music.isVipDownloadable()) {
                    downloadBtn.setText(R.string.play_download_pay);
                } else if (!music.canDownloadFluent()) {
                    downloadBtn.setText(R.string.play_download_vip);
                } else {
                    downloadBtn.setText(R.string.lyric_download);
                }
            } else {
                downloadBtn.setVisibility(View.GONE);
            }
        }
    }

    protected void updateProgress() {
        // Runs on every progress tick, so it also refreshes the mode button and playlist controls
        // and records the update time.
        updateModeButton();
        PlayTimeRecorder.setLastUpdateTime(SystemClock.elapsedRealtime());
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        if (musicList == null) {
            VisibilityUtils.gone(playlistSwitcher);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            return;
        }
        if (!updateControlVisibility(PlayerManager.getPlayControl().getCurrentMusic())) {
            if (musicList.getListType() == ListType.LIST_RADIO) {
                VisibilityUtils.gone(playlistSwitcher);
                ViewUtils.setVisibility(View.GONE, playlistView);
            } else {
                View view = playlistView;
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    VisibilityUtils.visible(playlistSwitcher);
                }
            }
        }
        PlayControl control = PlayerManager.getPlayControl();
        int duration = control.getDuration();
        // The controller's offset is added to the position and the result clamped to the duration
        // so the text never passes the total.
        int playPos = control.getCurrentPos() + PlayController.getInstance().getPositionOffset();
        if (playPos > duration) {
            playPos = duration;
        }
        // Example: 125500 ms gives 125 % 60 = 5 seconds and 125500 / 60000 = 2 minutes, shown as
        // 02:05.
        int second = playPos / 1000 % 60;
        int minute = playPos / 60000;
        int totalSecond = duration / 1000 % 60;
        int totalMinute = duration / 60000;
        String strPlayPos = StringUtils.format("%02d:%02d", minute, second);
        String strDuration = StringUtils.format("%02d:%02d", totalMinute, totalSecond);
        durationText.setText(strDuration);
        if (!isSeeking) {
            playPosText.setText(strPlayPos);
            int progress = KwRangeSeekBar.positionToProgress(playPos, duration);
            seekBar.setProgress(progress);
        }
        // The buffered position drives the secondary progress even during a drag.
        int secondaryProgress = KwRangeSeekBar.positionToProgress(control.getBufferPos(), duration);
        seekBar.setSecondaryProgress(secondaryProgress);
    }

    protected void bindPlaylist(View rootView) {
        // Layouts without a playlist leave the adapter null, and every adapter use in this class
        // checks for that.
        RecyclerView recycler = rootView.findViewById(R.id.rv_playlist);
        playlistRecycler = recycler;
        if (recycler == null) {
            return;
        }
        recycler.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        playlistAdapter = new NowPlayingAdapter(getContext(), isDeepMode);
        onRecyclerViewCreated(playlistRecycler);
        playlistRecycler.setAdapter(playlistAdapter);
        playlistAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                int playPos = PlayerManager.getPlayControl().getPlayIndex();
                MusicList musicList = PlayerManager.getPlayControl().getMusicList();
                PlayFrom from = PlayFrom.TOUCHSCREEN;
                KwCarPlay.setPlayFrom(from);
                // Tapping another row plays that track; tapping the playing row toggles between
                // pause and continue.
                if (playPos != position) {
                    if (musicList != null && position >= 0 && position < musicList.size()) {
                        PlayController.getInstance().playMusic(musicList.getMusic(position));
                    } else {
                        Logger.info("NowPlayingFrg", "onItemClick pos:" + position);
                    }
                } else {
                    PlayProxy.Status status = PlayerManager.getPlayControl().getStatus();
                    if (status != PlayProxy.Status.PLAYING && status != PlayProxy.Status.BUFFERING) {
                        PlayController.getInstance().continuePlay(1, ContinuePlayFrom.NOW_PLAYING_FRG);
                    } else {
                        KwCarPlay.setPlayFrom(from);
                        PlayerManager.getPlayControl().pause();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        playlistAdapter.setOnDeleteListener((adapter, position) -> confirmDeleteItem(adapter, position));
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        playlistAdapter.setMusicList(musicList);
    }

    public boolean isPlaylistShowing() {
        return isPlaylistVisible();
    }

    @Override
    protected void updateLoginState(boolean deepMode) {
        super.updateLoginState(deepMode);
        this.isDeepMode = deepMode;
        setBackgroundBitmap(currentBitmap);
        applyTheme(deepMode);
        refreshPlaybackUi();
        updateSeekBarStyle();
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        if (music != null) {
            updateQualityLabel(music);
        }
        UiConfigProvider.impl.coverConfig().onDeepModeChanged(this, deepMode);
        updateSpectrumPopup();
        updateKaraokeIcons(deepMode);
        updateKaraokeState("updateDeepMode");
        updateTryListening(PlayerManager.getPlayControl().getCurrentMusic(), "deepChange");
    }

    public boolean isPlaylistVisible() {
        View view = playlistView;
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onFreeModeChanged(FreeModeType freeMode, long duration) {
        switch (freeMode) {
            case CLOSE:
                cancelFreeModeTimer();
                ViewUtils.setVisibility(View.VISIBLE, freeModeCloseIcon, freeModeLayout);
                ViewUtils.setVisibility(View.GONE, freeModeOpenLayout);
                break;
            case OPEN:
                cancelFreeModeTimer();
                (freeModeTimer = new CountDownTimer(duration * 1000L, 1000L) {
                    @Override
                    public void onFinish() {
                        cancel();
                        ViewUtils.setVisibility(View.VISIBLE, freeModeCloseIcon, freeModeLayout);
                        ViewUtils.setVisibility(View.GONE, freeModeOpenLayout);
                    }

                    @Override
                    @SuppressLint({"DefaultLocale", "ResourceAsColor"})
                    public void onTick(long millisUntilFinished) {
                        // Example: 3725 s remaining is shown as 01:02:05.
                        int totalSecond = (int) (millisUntilFinished / 1000L);
                        ViewUtils.setVisibility(View.GONE, freeModeCloseIcon);
                        ViewUtils.setVisibility(View.VISIBLE, freeModeOpenLayout, freeModeLayout);
                        ViewUtils.setText(StringUtils.format("%02d:%02d:%02d", totalSecond / 3600,
                                totalSecond / 60 % 60, totalSecond % 60), countDownText);
                    }
                }).start();
                break;
            case HIDDEN:
                cancelFreeModeTimer();
                ViewUtils.setVisibility(View.GONE, freeModeLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageEvent() {
        PageCallbackDefaults.onPageEvent(this);
    }

    public void refreshPlaybackUi() {
        // PLAYING maps to icon state 1, BUFFERING to 0 and every other status to 2, then the
        // animations are synced.
        PlayProxy.Status status = PlayerManager.getPlayControl().getStatus();
        switch (status) {
            case PLAYING:
                updatePlayPauseIcon(1);
                break;
            case BUFFERING:
                updatePlayPauseIcon(0);
                break;
            default:
                updatePlayPauseIcon(2);
                break;
        }
        syncCoverAnimation();
    }

    public void onWindowChanged(@NonNull CoverAlignParams params) {
        // Landscape only: the lyric area takes the screen width minus the cover frame margins and
        // the cover width, for example 1920 − 40 − 600 = 1280.
        if (DeviceUtils.isVertical()) {
            return;
        }
        if (lyricLayout != null) {
            View frame = coverFrame;
            if (frame != null && vinylLayout != null && coverLayout != null) {
                int usedWidth = 0;
                ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
                if (frameParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) frameParams;
                    usedWidth = marginParams.leftMargin + 0 + marginParams.rightMargin;
                }
                Music music = PlayerManager.getPlayControl().getCurrentMusic();
                if (music == null) {
                    return;
                }
                int width;
                if (music.musicType == 1) {
                    ViewGroup.LayoutParams layoutParams = vinylLayout.getLayoutParams();
                    if (layoutParams != null) {
                        width = layoutParams.width;
                        if (width > 0) {
                            usedWidth += width;
                        }
                    }
                } else {
                    ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
                    if (layoutParams != null) {
                        width = layoutParams.width;
                        if (width > 0) {
                            usedWidth += width;
                        }
                    }
                }
                ViewGroup.LayoutParams lyricParams = lyricLayout.getLayoutParams();
                if (lyricParams != null) {
                    int lyrViewWidth = DisplayUtils.getScreenWidth() - usedWidth;
                    if (lyrViewWidth != lyricParams.width) {
                        lyricParams.width = lyrViewWidth;
                        lyricLayout.setLayoutParams(lyricParams);
                    }
                    Logger.info("NowPlayingFrg", "notifyWindowChanged-lyrViewWidth:" + lyrViewWidth);
                }
                PopupWindow popupWindow = spectrumPopup;
                // An open spectrum popup is dismissed and dropped so the next open rebuilds it at
                // the new width.
                if (popupWindow != null && popupWindow.isShowing()) {
                    spectrumPopup.dismiss();
                    spectrumPopup = null;
                }
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back goes to the overlay handling first; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onSelectIndex(int index) {
        // Out-of-range indexes and a missing list are ignored.
        MusicList musicList = PlayerManager.getPlayControl().getMusicList();
        if (musicList != null && index >= 0 && index < musicList.size()) {
            PlayController.getInstance().playMusic(musicList.getMusic(index));
        }
    }

    @Override
    protected void parseExtraParams(Bundle bundle, JSONObject params) {
        super.parseExtraParams(bundle, params);
        // Runs only on a fresh start without saved state, loading the song ids from the params;
        // only failures are reported, as a toast.
        if (bundle != null) {
            return;
        }
        songIdsLoader = new SongIdsLoader(new SongIdsLoader.Callback() {
            @Override
            public void onFail(String msg) {
                ToastUtil.postToastForced(msg);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onLoading() {
            }
        });
        String ids = params.optString("key_ids");
        boolean autoPlay = params.optBoolean("key_autoplay");
        songIdsLoader.load(ids, autoPlay);
    }

    @Override
    public void scrollNextPage(boolean isPushOperation) {
        // Paging applies only while the playlist is showing.
        if (!isPlaylistShowing()) {
            return;
        }
        super.scrollNextPage(isPushOperation);
    }

    public void cancelFreeModeTimer() {
        CountDownTimer timer = freeModeTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    public void animatePlaylist(boolean show) {
        // Shows by sliding to offset zero and hides by sliding out one height or width; visibility
        // changes at animation start when showing and at the end when hiding.
        View view = playlistView;
        if (view == null) {
            return;
        }
        ViewPropertyAnimator animator = view.animate();
        if (show) {
            if (isVerticalLayout) {
                animator.translationY(0.0F);
            } else {
                VisibilityUtils.gone(playlistSwitcher);
                animator.translationX(0.0F);
            }
            animator.setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            Logger.info("NowPlayingFrg", " showOrHidePlayList onAnimationStart ");
                            ViewUtils.setVisibility(View.VISIBLE, playlistView);
                            playlistView.post(scrollToMusicTask);
                        }
                    }).start();
        } else {
            if (isVerticalLayout) {
                animator.translationY(playlistView.getHeight());
            } else {
                VisibilityUtils.visible(playlistSwitcher);
                animator.translationX(playlistView.getWidth());
            }
            animator.setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewUtils.setVisibility(View.INVISIBLE, playlistView);
                        }
                    }).start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Applies each rotation value to the current cover target, resolving it first if it is
        // still null.
        float rotation = (Float) animator.getAnimatedValue();
        if (coverImage == null) {
            updateCoverTarget(null);
        }
        ImageView view = coverImage;
        if (view != null) {
            view.setRotation(rotation);
        }
    }

    @Override
    public void onClick(View v) {
        // Try-listen taps open the super-quality charge page for that trial type and the VIP song
        // page otherwise.
        MainActivity activity = MainActivity.getActiveInstance();
        switch (v.getId()) {
            case R.id.double_click_guide:
                VisibilityUtils.gone(doubleClickGuide);
                break;
            case R.id.img_karaoke:
                onKaraokeIconClick(v);
                break;
            case R.id.iv_cover:
            case R.id.iv_vinyl_cover:
                onCoverClick();
                break;
            case R.id.iv_download:
                downloadSong();
                break;
            case R.id.iv_like:
                toggleLike();
                showLyricDoubleClickGuide();
                break;
            case R.id.iv_mode:
                cyclePlayMode();
                break;
            case R.id.iv_mv:
                openMv();
                break;
            case R.id.iv_next:
                playNext();
                showSwipeGuide();
                break;
            case R.id.iv_play_pause:
                togglePlayPause();
                break;
            case R.id.iv_pre:
                navigatePrevious();
                showSwipeGuide();
                break;
            case R.id.iv_spectrum:
                if (activity != null) {
                    showSpectrumPopup(activity);
                }
                break;
            case R.id.iv_try_listening:
            case R.id.try_listening_pay:
                if (activity != null) {
                    TryChildInfo tryChildInfo = PaySwitchUtil.getInstance().getTryChildInfo();
                    if (tryChildInfo != null && "TYR_REALLY_QUALITY".equals(tryChildInfo.getQualityType())) {
                        ChargeUtils.openChargePage(activity, "tonequality_ZP_use", false);
                        return;
                    }
                    activity.openVipPage("vipcontent_vipsong_try", false);
                }
                break;
            case R.id.layout_karaoke_guide:
                toggleKaraokeConfig();
                break;
            case R.id.ll_artist:
                openArtistPage(v);
                break;
            case R.id.ll_effect:
                openSoundEffect(v);
                break;
            case R.id.ll_karaoke_open:
                toggleKaraoke();
                break;
            case R.id.ll_quality:
                onQualityClick(v);
                break;
            case R.id.page_back:
                navigateBack(v);
                break;
            case R.id.playlist_close:
                if (playlistView.getVisibility() == View.VISIBLE) {
                    animatePlaylist(false);
                }
                break;
            case R.id.playlist_swither:
                animatePlaylist(true);
                break;
            case R.id.rl_now_playing_try:
                openTryListen();
                break;
            case R.id.swipe_gesture_guide:
                VisibilityUtils.gone(swipeGuide);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Params are parsed here and again in onViewCreated.
        super.onCreate(savedInstanceState);
        parseParams(savedInstanceState, getArguments());
    }

    @Override
    public void onDestroyView() {
        // Undoes onViewCreated: callbacks, helpers, observers, listeners, animators, background
        // jobs, the timer and the popup are released.
        super.onDestroyView();
        ImageView view = coverImage;
        if (view != null) {
            view.removeCallbacks(coverTimeoutRunnable);
        }
        PageDecorHelper helper = bgHelper;
        if (helper != null) {
            helper.release();
        }
        isDestroyedView = true;
        KwLottieAnimationView animView = zpAnimView;
        if (animView != null) {
            animView.cancelAnimation();
        }
        KaraokeAnimHelper animHelper = karaokeAnimHelper;
        if (animHelper != null) {
            animHelper.stop("onDestroyView");
        }
        SongIdsLoader loader = songIdsLoader;
        if (loader != null) {
            loader.release();
        }
        EventBus.getInstance().detach(ObserverKeys.OBSERVER_LIST, songChangeListener);
        EventBus.getInstance().detach(AppObserverKeys.OBSERVER_LYRICS, lyricDownloadListener);
        EventBus.getInstance().detach(ObserverKeys.OBSERVER_PLAYCONTROL, playControlObserver);
        EventBus.getInstance().detach(ObserverKeys.OBSERVER_CACHE, cacheObserver);
        EventBus.getInstance().detach(AppObserverKeys.OBSERVER_SUPERSOUND, soundEffectListener);
        EventBus.getInstance().detach(AppObserverKeys.OBSERVER_SKIN, playlistListener);
        EventBus.getInstance().detach(AppObserverKeys.OBSERVER_KARAOKE_CONFIG, karaokeConfigListener);
        if (guideHideTask != null) {
            EventBus.getInstance().cancel(guideHideTask);
        }
        RelativeLayout layout = tryLayout;
        if (layout != null) {
            layout.removeCallbacks(tryHideTask);
        }
        SpectrumUtils utils = spectrumUtils;
        if (utils != null) {
            utils.release();
        }
        View listView = playlistView;
        if (listView != null) {
            listView.removeCallbacks(scrollToMusicTask);
        }
        PlayerStateManager.getInstance().removePlayerProgressListener(playerStateCallback);
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
        DrawLyricView lyric = lyricView;
        if (lyric != null) {
            lyric.release();
        }
        ValueAnimator rotator = coverRotator;
        if (rotator != null) {
            // Listeners are removed before end() so the final value it reports does not rotate the
            // cover one last time.
            rotator.removeAllUpdateListeners();
            coverRotator.end();
            coverRotator = null;
        }
        CancelableActionJavaHelper.ResultAction<VisionColor> visionAction = bgActionTask;
        if (visionAction != null) {
            visionAction.cancel();
        }
        CancelableActionJavaHelper.ResultAction<Bitmap> blurAction = blurActionTask;
        if (blurAction != null) {
            blurAction.cancel();
        }
        cancelFreeModeTimer();
        spectrumPopup = null;
        WindowSizeManager.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isResumed first makes later playback events keep the animations paused.
        isResumed = false;
        pauseAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting isResumed before syncing lets the animations restart at once if playback is
        // running.
        isResumed = true;
        syncCoverAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the cover each start, which covers picture events dropped while the page was
        // stopped.
        loadCover(PlayerStateManager.getInstance().getPlayerState().getCoverUrl(), true);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Order: views are bound and drawn from the current player state first, then observers
        // attach, so early callbacks find views in place.
        super.onViewCreated(rootView, savedInstanceState);
        if (DeviceUtils.isGrand()) {
            PlayerLayoutAligner.adjustPlayingLayout(this, rootView);
        }
        karaokeAnimHelper = new KaraokeAnimHelper(rootView, getContext(), this);
        isDestroyedView = false;
        parseParams(savedInstanceState, getArguments());
        bgHelper = new PageDecorHelper(rootView);
        Music music = PlayerManager.getPlayControl().getCurrentMusic();
        lyricIconsContainer = rootView.findViewById(R.id.lyric_icons);
        karaokeLayout = rootView.findViewById(R.id.ll_karaoke);
        karaokeOpenIcon = rootView.findViewById(R.id.img_karaoke_open);
        karaokeOpenText = rootView.findViewById(R.id.tv_karaoke_open);
        karaokeIcon = rootView.findViewById(R.id.img_karaoke);
        dotProgressView = rootView.findViewById(R.id.dot_progress);
        emptyView = rootView.findViewById(R.id.emptyView);
        if (lyricIconsContainer != null) {
            getLayoutInflater().inflate(R.layout.now_playing_icons, lyricIconsContainer, true);
        }
        ViewUtils.setOnClickListener(this, karaokeGuideLayout = rootView.findViewById(R.id.layout_karaoke_guide));
        karaokeGuideIcon = rootView.findViewById(R.id.img_karaoke_guide);
        karaokeGuideText = rootView.findViewById(R.id.tv_karaoke_guide);
        karaokeClickText = rootView.findViewById(R.id.tv_karaoke_click_text);
        ViewUtils.setOnClickListener(this,
                karaokeOpenLayout = rootView.findViewById(R.id.ll_karaoke_open));
        karaokeGuideBg = rootView.findViewById(R.id.try_karaoke_guid_bg);
        tryBackIcon = rootView.findViewById(R.id.text_try_karaoke_back);
        dbIcon = rootView.findViewById(R.id.img_db);
        qualityIcon = rootView.findViewById(R.id.img_quality_icon);
        ViewUtils.setOnClickListener(this, pageBackBtn = rootView.findViewById(R.id.page_back));
        blurBgView = rootView.findViewById(R.id.iv_blur_gb);
        doubleTapArea = rootView.findViewById(R.id.double_tap_area);
        holidayBgView = rootView.findViewById(R.id.iv_holiday_sk_gb);
        maskView = rootView.findViewById(R.id.v_mask_gb);
        playlistBg = rootView.findViewById(R.id.play_list_bg);
        zpAnimView = rootView.findViewById(R.id.lav_zp);
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Reused buffer for the scroll view's screen position in the single-tap hit test.
            private int[] location = new int[2];

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                Logger.error("NowPlayingFrg", "onDoubleTap");
                toggleLike();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                View view = scrollView;
                if (view != null) {
                    view.getLocationOnScreen(location);
                    int width = view.getWidth();
                    int height = view.getHeight();
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    int[] pos = location;
                    // A single tap counts as a cover click only inside the scroll view's screen
                    // bounds.
                    if (rawX > pos[0] && rawX < pos[0] + width && rawY > pos[1] && rawY < pos[1] + height) {
                        onCoverClick();
                        Logger.info("NowPlayingFrg", "onSingleTapConfirmed ad cover");
                        return true;
                    }
                }
                return false;
            }
        });
        detector.setIsLongpressEnabled(false);
        ViewUtils.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        }, doubleTapArea);
        vipIcon = rootView.findViewById(R.id.img_vip);
        miniVipView = rootView.findViewById(R.id.mini_lyric_vip);
        spectrumBtn = rootView.findViewById(R.id.iv_spectrum);
        spectrumLayout = rootView.findViewById(R.id.layout_spectrum);
        (coverView = rootView.findViewById(R.id.iv_cover)).setOnClickListener(this);
        coverFrame = rootView.findViewById(R.id.fl_conver);
        vinylLayout = rootView.findViewById(R.id.iv_vinyl_cover_layout);
        ViewUtils.setOnClickListener(this, vinylCover = rootView.findViewById(R.id.iv_vinyl_cover));
        coverLayout = rootView.findViewById(R.id.iv_cover_layout);
        View scroll = scrollView = rootView.findViewById(R.id.scroll_view);
        // 竖屏时封面按屏幕尺寸缩小
        if (isVerticalLayout && coverLayout != null && scroll != null && (coverSize = DeviceInfo.displaySize / 4)
                < rootView.getResources().getDimensionPixelOffset(R.dimen.x300)) {
            ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
            layoutParams.height = layoutParams.width = coverSize;
            ViewUtils.setLayoutParams(layoutParams, coverLayout);
            ViewGroup.LayoutParams spectrumParams = spectrumLayout.getLayoutParams();
            spectrumParams.height = spectrumParams.width = coverSize;
            ViewUtils.setLayoutParams(spectrumParams, spectrumLayout);
            ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
            coverParams.height = coverParams.width = coverSize;
            ViewUtils.setLayoutParams(coverParams, coverView);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            scrollParams.height = scrollParams.width = coverSize;
            ViewUtils.setLayoutParams(scrollParams, scrollView);
        }
        (songNameText = rootView.findViewById(R.id.tv_song_name)).setSelected(true);
        artistNameText = rootView.findViewById(R.id.tv_artist_name);
        artistMoreText = rootView.findViewById(R.id.tv_artist_more);
        artistLayout = rootView.findViewById(R.id.ll_artist);
        tryPayBtn = rootView.findViewById(R.id.text_try_pay_btn);
        tryPayName = rootView.findViewById(R.id.text_try_pay_name);
        View artistView = artistLayout;
        if (artistView != null) {
            artistView.setOnClickListener(this);
        }
        qualityLayout = rootView.findViewById(R.id.ll_quality);
        lowerText = rootView.findViewById(R.id.play_lower);
        lowerText1 = rootView.findViewById(R.id.play_lower1);
        qualityLayout.setOnClickListener(this);
        qualityText = rootView.findViewById(R.id.tv_quality);
        View effectView = rootView.findViewById(R.id.ll_effect);
        effectLayout = effectView;
        if (effectView != null) {
            effectView.setOnClickListener(this);
        }
        effectText = rootView.findViewById(R.id.tv_effect);
        lyricView = rootView.findViewById(R.id.lyric_view);
        playlistView = rootView.findViewById(R.id.playing_list);
        playlistSwitcher = rootView.findViewById(R.id.playlist_swither);
        TextView closeBtn = playlistCloseBtn = rootView.findViewById(R.id.playlist_close);
        ViewUtils.setOnClickListener(this, playlistSwitcher, closeBtn);
        adLabel = rootView.findViewById(R.id.ad_label);
        tryLayout = rootView.findViewById(R.id.rl_now_playing_try);
        tryImage = rootView.findViewById(R.id.img_try);
        tryNameText = rootView.findViewById(R.id.text_try_name);
        tryBtnText = rootView.findViewById(R.id.text_try_btn);
        RelativeLayout payLayout = tryPayLayout = rootView.findViewById(R.id.try_listening_pay);
        ViewUtils.setOnClickListener(this, tryLayout, payLayout);
        doubleClickGuide = rootView.findViewById(R.id.double_click_guide);
        RelativeLayout gestureGuide = swipeGuide = rootView.findViewById(R.id.swipe_gesture_guide);
        ViewUtils.setOnClickListener(this, doubleClickGuide, gestureGuide);
        countDownText = rootView.findViewById(R.id.iv_count_down);
        freeModeLayout = rootView.findViewById(R.id.layout_free_mode);
        ViewUtils.setImageResource(R.mipmap.icon_free_mode_deep,
                freeModeCloseIcon = rootView.findViewById(R.id.rl_free_mode_close));
        freeModeOpenLayout = rootView.findViewById(R.id.rl_free_mode_open);
        lyricLayout = rootView.findViewById(R.id.ll_lyric);
        ViewUtils.setOnClickListener(this, karaokeIcon);
        ViewUtils.setTextColor(SkinManager.getInstance()
                .getColor(isDeepMode ? R.color.white_default : R.color.black_default), countDownText);
        // bindPlaylist runs first so the playlist views exist, then bindViews, which needs
        // spectrumBtn assigned above.
        bindPlaylist(rootView);
        bindViews(rootView);
        ViewUtils.setOnTouchListener((v, event) -> onLyricTouch(detector, v, event), scrollView);
        ViewUtils.setOnTouchListener((v, event) -> onTouchDelegate(detector, v, event), lyricView);
        applyTheme(isDeepMode);
        updateKaraokeIcons(isDeepMode);
        updateSpectrumVisibility();
        updateCoverTarget(music);
        updateSongInfo(music);
        refreshPlaybackUi();
        updateQualityLabel(music);
        updateControlsState(music);
        updateControlVisibility(music);
        updateEffectLabel();
        updateLyricView(music);
        onPlayStateUpdate(PlayerStateManager.getInstance().getPlayerState());
        updateTryListening(music, "onCreate");
        updateProgress();
        // Applies the current free-mode state once; later changes arrive through
        // onFreeModeChanged.
        onFreeModeChanged(FreeModeState.currentType, FreeModeState.remainSeconds);
        EventBus.getInstance().attach(ObserverKeys.OBSERVER_LIST, songChangeListener);
        EventBus.getInstance().attach(AppObserverKeys.OBSERVER_LYRICS, lyricDownloadListener);
        EventBus.getInstance().attach(ObserverKeys.OBSERVER_PLAYCONTROL, playControlObserver);
        EventBus.getInstance().attach(ObserverKeys.OBSERVER_CACHE, cacheObserver);
        EventBus.getInstance().attach(AppObserverKeys.OBSERVER_SUPERSOUND, soundEffectListener);
        EventBus.getInstance().attach(AppObserverKeys.OBSERVER_SKIN, playlistListener);
        EventBus.getInstance().attach(AppObserverKeys.OBSERVER_KARAOKE_CONFIG, karaokeConfigListener);
        PlayerStateManager.getInstance().addPlayerProgressListener(playerStateCallback);
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
        updateTryPayLayout();
        updateTryInfo();
        refreshBackgroundHelper();
        // The quality intro animation hides itself when it ends.
        zpAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                zpAnimView.setVisibility(View.GONE);
            }
        });
        Bundle args = getArguments();
        // A 100 ms delay lets the layout settle before the playlist slides in.
        if (args != null && args.getBoolean("key_open_playing_list")) {
            TextView switcher = playlistSwitcher;
            if (switcher != null) {
                switcher.postDelayed(() -> openPlaylistOnStart(), 100L);
            }
        }
        setFragmentTag("PLAYER_PAGE");
        setDefaultBackground();
        UiConfigProvider.impl.coverConfig().onDeepModeChanged(this, isDeepMode);
        ContentDescUtils.setDescription(pageBackBtn, R.string.back);
        ContentDescUtils.setDescription(spectrumBtn, R.string.dynamic_effect);
        ContentDescUtils.setDescription(playlistSwitcher, R.string.play_list);
        // Runs the landscape width calculation once with the full screen size before size change
        // events begin.
        CoverAlignParams params = new CoverAlignParams();
        params.setWidth(DisplayUtils.getScreenWidth());
        params.setHeight(DisplayUtils.getScreenHeight());
        onWindowChanged(params);
        WindowSizeManager.register(this);
        if (dotProgressView != null) {
            (dotProgressUtil = new DotProgressUtil()).attachView(dotProgressView);
            dotProgressUtil.setProgressVisible(SkinManager.getInstance().isNightMode());
        }
        updateKaraokeState("init");
        playKaraokeLottie("init");
        if (music != null) {
            Logger.info("NowPlayingFrg",
                    "bitSwitch:" + music.bitSwitch + "," + music.isVocalSupported() + "," + music.isOriginalSupported());
        }
    }

    @Override
    public String getPageType() {
        return "MusicPlaying";
    }

    @Override
    protected String getPageName() {
        // Resolved once and cached in pageName.
        if (pageName == null) {
            pageName = getString(R.string.lyric_page_name);
        }
        return pageName;
    }

    @Override
    public void onResult(boolean success) {
        // Success redraws the quality label for the current track; failure shows a toast.
        if (success) {
            updateQualityLabel(PlayerManager.getPlayControl().getCurrentMusic());
        } else {
            ToastUtil.postToastForced("设置至臻2.0失败");
        }
    }
}
