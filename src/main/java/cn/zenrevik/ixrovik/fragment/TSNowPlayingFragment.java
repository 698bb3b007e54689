/*
 * Shows the audiobook now-playing screen: the chapter title, book name, cover with a
 * colour-matched or blurred backdrop, a seek bar, transport buttons and a slide-in chapter list.
 * Playback facts come in on three paths: the PlayerStateManager listener (status and cover
 * changes), the IxrovikNowPlayPresenter through the IxrovikPlayView callbacks (chapters, progress,
 * subscription, pricing), and a timer listener that repeatedly restyles the controls. User actions
 * go back out through the presenter, PlayController or navigation. The fields seeking and
 * userSeeking are shared by the seek bar and the player callbacks so that progress updates do not
 * move the thumb during a drag. Listeners are registered in onCreate/onViewCreated/initViews and
 * removed in the matching onDestroy/onDestroyView.
 */
package cn.zenrevik.ixrovik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import baseadapter.BaseListAdapter;

import api.MusicApi;
import callback.ResultCallback;

import blur.FastBlurProcessor;

import app.prinedor.ApiError;
import app.prinedor.PrineDorApi;
import app.prinedor.ResponseCallback;

import content.ChargeInfoRequest;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.uilib.KwRangeSeekBar;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.CancelableActionJavaHelper;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.TintHelper;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.FullScreenFragment;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccar.util.VisionUtil;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import com.bumptech.glide.Priority;
import com.enrique.stackblur.NativeBlurProcess;

import decoration.GridSpacingDecoration;

import app.activity.MusicUtils;
import app.activity.PaySwitchUtil;
import app.activity.PlayController;
import app.activity.ToastUtil;
import app.activity.TouchForwardUtils;


import listener.DownloadEventListener;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import player.layout.PlayerLayoutAligner;

import app.player.TimerListener;

import logging.Logger;

import app.message.MessageBus;
import app.message.MessageType;

import app.listener.BaseListener;
import event.EventBus;

import model.ChapterModel;

import app.delegate.ModuleFacade;

import navigation.NavManager;

import observer.ObserverIds;

import page.FragmentHelper;
import page.PageCallback;

import app.fm.PlayManager;

import app.adapter2.PlaylistAdapter;

import refresh.RefreshListener;

import app.model2.RequestResult;

import app.services.Services;

import app.skin.SkinColorFilter;
import app.skin.SkinManager;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import task.DownloadTask;

import account.LyricManager;

import app.ixrovik.play.ChapterPresenter;
import app.ixrovik.play.IxrovikDataSource;
import app.ixrovik.play.IxrovikNowPlayPresenter;
import app.ixrovik.play.IxrovikPlayView;

import userinfo.UserInfoHelper;

import skinview.SkinViewHelper;

import vision.VisionBg;

public class TSNowPlayingFragment extends FullScreenFragment
        implements IxrovikPlayView, View.OnClickListener, PageCallback {

    /**
     * Shared request options for the play/pause button images loaded from skin URLs; each use adds
     * the current fallback drawable as placeholder.
     */
    private static final KwRequestOptions bookCoverOptions = ImageLoader.withValue(3).build();

    private TextView mBookName;
    private TextView mPlayDown;
    private KwRangeSeekBar mSeekBar;
    private TextView mSet;
    private TextView mSwitch;
    private ImageView mBookCoverBackground;
    private ImageView mBookCoverImage;
    private IconFontTextView mBackBtn;
    private LoadView mLoadView;
    private TextView mMoreList;
    private TextView mUpdatedChapter;
    private TextView playSpeedTV, playDuringTV;
    private TextView playProgressTV;
    private ImageView adImageView;

    private ImageView mHolidayImageView;
    private View mPlaylistView;
    private TextView mPlaylistClose;
    private View mPlaylistBackground;

    /**
     * Last cover bitmap handed to setBackgroundBitmap; onResume and updateLoginState pass it back
     * in to rebuild the backdrop.
     */
    private Bitmap currentBitmap = null;
    /**
     * Set once in the constructor; picks vertical (Y) or horizontal (X) slide animation for the
     * playlist and whether the close button gets a themed background.
     */
    private boolean verticalLayout;
    private boolean isDark = SkinManager.getInstance().isNightMode();
    /**
     * Pending background jobs; each is cancelled before a replacement starts and in onDestroy, so
     * an older cover's result cannot arrive after a newer one.
     */
    private CancelableActionJavaHelper.ResultAction<VisionBg> actionResult;
    private CancelableActionJavaHelper.ResultAction<Bitmap> actionVagueResult;

    /**
     * 0 = free, 1 = pay type 1 or 2, 2 = VIP book; only the value 2 lets a tap on the ad image
     * open the charge page.
     */
    private int payStatus = 0;
    /**
     * True while progress updates from the player must not move the thumb; set when a drag starts
     * and cleared by the player listener or an INIT-state drop.
     */
    private boolean seeking = false;
    /**
     * True only while a finger is on the seek bar, so player callbacks that arrive mid-drag leave
     * seeking set.
     */
    private boolean userSeeking = false;
    private KwRequestOptions coverOptions;
    private ImageView maskImage;
    /**
     * Mirrors whether the loading spinner is showing so setLoading does nothing when the requested
     * state is unchanged.
     */
    private boolean loadingAnimationShown;

    protected CommonRefreshLayout refreshLayout;
    private List<AlbumInfo> mAlbumList;

    /**
     * Picks the layout before the view is inflated: a vertical screen gets the vertical layout;
     * otherwise a grand screen gets the grand layout and everything else the default one.
     */
    public TSNowPlayingFragment() {
        boolean isVerticalScreen = DeviceUtils.isVerticalScreen();
        if (isVerticalScreen) {
            verticalLayout = true;
            setLayoutId(R.layout.fragment_ts_now_playing_vertical);
        } else {
            verticalLayout = false;
            if (DeviceUtils.isGrandScreen()) {
                setLayoutId(R.layout.fragment_ts_now_playing_grand);
            } else {
                setLayoutId(R.layout.fragment_ts_now_playing);
            }
        }
    }

    private ChapterPresenter<IxrovikDataSource, IxrovikPlayView> mPresenter;
    /**
     * Reacts to player events, but status and cover events are ignored unless the current content
     * is an audiobook.
     */
    private final PlayerStateManager.PlayerStateListener mPlayerStateListener = new PlayerStateManager.PlayerStateListener() {
        
        @Override
        public void onStateChanged(PlayerState state) {
            if (!isPlayBook(false)) {
                Logger.info("TSNowPlayingFragment", "onPlayerStateChange-isPlayBook-false");
                return;
            }
            // A failed or reset player will never confirm a pending seek, so the flag is released
            // here unless the user is still dragging.
            if ((state.getStatus() == PlayerState.Status.FAILED || state.getStatus() == PlayerState.Status.INIT) && !userSeeking) {
                seeking = false;
            }
            // Collapses the player's statuses onto the three button looks: buffering spinner,
            // pause icon while playing, play icon for every stopped state.
            switch (state.getStatus()) {
                case BUFFERING:
                    updatePlayStatus(PlayProxy.Status.BUFFERING);
                    break;
                case PLAYING:
                    updatePlayStatus(PlayProxy.Status.PLAYING);
                    break;
                case STOP:
                case INIT:
                case FAILED:
                case PAUSE:
                    updatePlayStatus(PlayProxy.Status.PAUSE);
                    break;
            }
        }

        @Override
        public void onPause() {
            // Here the non-book case is the one acted on: when other content took over, the button
            // shows play and the list is redrawn so no chapter still looks active.
            boolean isPlayBook = isPlayBook(false);
            Logger.info("TSNowPlayingFragment", "onPlayContentChanged-isPlayBook:"+isPlayBook);
            if (!isPlayBook) {
                updatePlayStatus(PlayProxy.Status.PAUSE);
                if (mPlayListAdapter != null) {
                    mPlayListAdapter.notifyDataSetChanged();
                }
            }
            if (!userSeeking) {
                seeking = false;
            }
        }

        @Override
        public void onSeek(int position) {
            // A completed seek lets progress updates drive the thumb again, unless the finger is
            // still down.
            if (!userSeeking) {
                seeking = false;
            }
        }

        @Override
        public void onCoverChanged() {
            Logger.info("TSNowPlayingFragment", "[onPlayStateCoverChange]");
            if (!isPlayBook(false)) {
                Logger.info("TSNowPlayingFragment", "[onPlayStateCoverChange]-isPlayBook-false");
                return;
            }
            // A null player state turns into an empty path, which updateBookCover still compares
            // against the last loaded URL.
            PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
            String path = playerState == null ? "" : playerState.getLocalPath();
            updateBookCover(path);
        }
    };
    private TextView mSubscribe;
    private LinearLayout mToAlbum;
    private Animatable loadingAnimation;
    /**
     * Starts at a value no real path matches, so the first updateBookCover call always loads.
     */
    private String currentCoverUrl = "-1";

    private IconFontTextView mPreTV;
    private ImageView mPausePlayIV;
    private IconFontTextView mNextTV;

    private boolean playlistShown = false;
    private PlaylistAdapter mPlayListAdapter;
    /**
     * One Date and two formatters are reused by formatTime for every progress tick instead of
     * allocating per call.
     */
    private final Date date = new Date();
    private final SimpleDateFormat longTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("mm:ss");
    private RecyclerView mRecyclerView;

    /**
     * Returns true only when the player state exists and reports mode 4; with showToast set, every
     * false result posts a toast from the finally block, including the early return for a null
     * state.
     */
    private boolean isPlayBook(boolean showToast) {
        boolean isPlayBook = false;
        try {
            PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
            if (playerState == null) {
                Logger.info("TSNowPlayingFragment", "isPlayBook-playerState-null");
                return false;
            }
            int nowPlayType = playerState.getRepeatMode();
            Logger.info("TSNowPlayingFragment", "isPlayBook-nowPlayType:" + nowPlayType);
            // play type 4 is an audio book
            if (nowPlayType == 4) {
                isPlayBook = true;
            }
        } finally {
            if (!isPlayBook && showToast) {
                ToastUtil.postToastForced("当前未播放有声节目");
            }
        }
        return isPlayBook;
    }

    public boolean isPlaylistShown() {
        return playlistShown;
    }

    public static void startPlayFragment() {
        if (PlayManager.getInstance().getCurrentChapter() == null) {
            ToastUtil.postToastForced("请选择书籍章节播放");
            return;
        }
        NavManager.navigateToFragment(TSNowPlayingFragment.class);
    }

    /**
     * Derives colour information from currentBitmap in the current day/night mode; runs inside the
     * cancelable background job started by setBackgroundBitmap.
     */
    private VisionBg getV() throws Exception {
        return VisionUtil.getVisionDrawableFromBitmap(isDark, currentBitmap);
    }

    /**
     * Completion handler for the colour job: a failed or cancelled job reports false; otherwise
     * the gradients are applied through updateBgForVisionBg.
     */
    private Boolean getAction(VisionBg vg, Boolean isFail) {
        if (isFail) return false;
        return updateBgForVisionBg(vg);
    }

    /**
     * Blurs with radius 50 using the native routine first; when that yields null, the pure-Java
     * FastBlurProcessor is tried, and any throwable from it gives null instead of an exception.
     */
    private static Bitmap getVag(Bitmap vg) throws Exception {
        Bitmap bitmap = NativeBlurProcess.blur(vg, 50);
        if (bitmap == null) {
            FastBlurProcessor fb = new FastBlurProcessor();
            try {
                bitmap = fb.blur(vg, 50.0f);
            } catch (Throwable e) {
                return null;
            }
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Completion handler for the blur job: only a successful, non-null bitmap is put on the mask
     * view; the result tells the helper whether it was used.
     */
    private Boolean getVagAction(Bitmap vg, Boolean isFail) {
        if (isFail) return false;
        if (vg != null) {
            maskImage.setImageBitmap(vg);
            return true;
        }
        return false;
    }

    /**
     * Scrolls so the chapter at PlayManager's current position is visible; called after list
     * updates and 100 ms after the playlist starts sliding in.
     */
    private void scroll2IxrovikList() {
        int selectIndex = PlayManager.getInstance().getCurrentPosition();
        mRecyclerView.scrollToPosition(selectIndex);
    }

    /**
     * A visible holiday image replaces the cover-based backdrop, so nothing is computed while one
     * is shown.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (loadHolidayImage()) {
            return;
        }
        ImageView iv_bg = mBookCoverBackground;
        final Bitmap bg = bitmap;
        // Both the backdrop and the playlist panel get backgrounds, so without either view there
        // is nothing to style.
        if (iv_bg == null || mPlaylistView == null) {
            Logger.warn("TSNowPlayingFragment", "setBackground bg is null !");
            return;
        }

        if (SkinViewHelper.isSameBitmap(bitmap)) {
            return;
        }

        // Stored before the jobs start so getV, which reads the field, sees this bitmap.
        currentBitmap = bitmap;

        if (actionResult != null) {
            Logger.debug("TSNowPlayingFragment", "actionResult:cancel");
            actionResult.cancel();
        }

        // Two jobs run side by side from the same bitmap: one computes a hue gradient for the
        // backdrop and playlist, the other a blurred copy for the mask view.
        actionResult = new CancelableActionJavaHelper<VisionBg>().doAction(() -> {
            return getV();
        });
        actionResult.bindOpt((visionBg, isFail) -> getAction(visionBg, isFail));

        if (actionVagueResult != null) {
            Logger.debug("TSNowPlayingFragment", "actionVagueResult:cancel");
            actionVagueResult.cancel();
        }
        // Captured in the local bg so the blur job uses this call's bitmap even if currentBitmap
        // changes before it runs.
        actionVagueResult = new CancelableActionJavaHelper<Bitmap>().doAction(() -> {
            return getVag(bg);
        });
        actionVagueResult.bindOpt((blurred, isFail) -> getVagAction(blurred, isFail));


    }

    /**
     * Used at view setup, before any cover arrives: the same day/night gradient drawable object
     * goes on both the backdrop and the playlist panel.
     */
    private void setDefaultBackground() {
        ImageView iv_bg = mBookCoverBackground;
        if (iv_bg == null || mPlaylistView == null) {
            Logger.warn("TSNowPlayingFragment", "setDefaultBg bg is null !");
            return;
        }
        GradientDrawable gradientDrawable = VisionUtil.createDefaultGradientDrawable(isDark);
        iv_bg.setBackground(gradientDrawable);
        mPlaylistView.setBackground(gradientDrawable);
    }

    /**
     * Returns true when a holiday image is set for this device type and mode, in which case it is
     * shown and loaded; an empty URL hides the view and returns false so the caller draws the
     * usual backdrop.
     */
    private boolean loadHolidayImage() {
        if (mHolidayImageView == null) {
            return false;
        }
        String holidayImage = LyricManager.getInstance().getHolidayImage(DeviceUtils.getDeviceType(), isDarkMode());
        if (TextUtils.isEmpty(holidayImage)) {
            ViewUtils.setVisibility(View.GONE, mHolidayImageView);
            return false;
        }
        // Built once and sized to the backdrop's current width and height, so the first call after
        // layout fixes the decode size for later loads.
        if (coverOptions == null) {
            coverOptions = ImageLoader.defaultOptions()
                    .withValue(-1)
                    .override(mBookCoverBackground.getWidth(), mBookCoverBackground.getHeight())
                    .format(KwRequestOptions.CompressFormat.PNG)
                    .decode(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
        }
        ViewUtils.setVisibility(View.VISIBLE, mHolidayImageView);
        ImageLoader.with(this).load(holidayImage).apply(coverOptions).into(mHolidayImageView);
        return true;
    }

    /**
     * Restyles the progress bar from the skin: thumb, gradient ends, track, secondary (buffer) and
     * fill colours, each with a day/night variant.
     */
    private void updateSeekBar() {
        KwRangeSeekBar kwRangeSeekBar = mSeekBar;
        if (mSeekBar == null) {
            return;
        }
        boolean isDarkMode = isDarkMode();
        Drawable seekBarThumb = getSeekBarThumb(isDarkMode);
        kwRangeSeekBar.setThumb(seekBarThumb);
        int[] barColors = getSeekBarColors(isDarkMode);
        kwRangeSeekBar.setGradient(barColors[0], barColors[1]);
        int trackColor = SkinManager.getInstance().getColor(isDark ? R.color.white_15 : R.color.black_15);
        kwRangeSeekBar.setTrackColor(trackColor);
        int secondaryColor = SkinManager.getInstance().getColor(isDark ? R.color.white_5 : R.color.black_5);
        kwRangeSeekBar.setSecondaryColor(secondaryColor);
        int progressColor = getProgressColor(isDarkMode);
        kwRangeSeekBar.setFillColor(progressColor);
    }

    /**
     * Slides the chapter panel in or out over 500 ms; the panel becomes visible at the start of
     * the show animation and invisible only at the end of the hide animation.
     */
    private void showPlayList(boolean show) {
        playlistShown = show;
        ViewPropertyAnimator animator = mPlaylistView.animate();
        if (show) {
            // Shown means zero translation; hidden means shifted by the panel's own height
            // (vertical layout) or width, so it sits just off screen.
            if (verticalLayout) {
                animator.translationY(0);
            } else {
                SkinViewHelper.prepareShow(mSwitch);
                animator.translationX(0);
            }
            animator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mPlaylistView.setVisibility(View.VISIBLE);
                    // The delay gives the list time to become visible before scrolling to the
                    // playing chapter; onDestroyView removes this runnable if it is still pending.
                    mPlaylistView.postDelayed(scroll2IxrovikListTask, 100);
                }
            }).start();
        } else {
            if (verticalLayout) {
                animator.translationY(mPlaylistView.getHeight());
            } else {
                SkinViewHelper.prepareHide(mSwitch);
                animator.translationX(mPlaylistView.getWidth());
            }
            animator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPlaylistView.setVisibility(View.INVISIBLE);
                }
            }).start();
        }
    }

    /**
     * Sets payStatus and the ad banner from the book's charge info, then installs the banner's
     * click handler; when SVip is not supported the banner is hidden and no handler is set.
     */
    private void updateChargeInfo(BookChargeInfo bookChargeInfo){

        Logger.debug("TSNowPlayingFragment", "BookChargeInfo bookId:"+bookChargeInfo.bookId+",isVip:"+bookChargeInfo.isVIP+",payType:"+bookChargeInfo.payType);
        if (!PaySwitchUtil.getInstance().isSupportsSVip()) {
            adImageView.setVisibility(View.GONE);
            return;
        }

        if (bookChargeInfo.isVIP) {
            payStatus = 2;

            // The banner decision waits for the album list: it shows only when the user is not
            // bound and the book id matches no album id in the list; a null result or list leaves
            // the banner as it was.
            MusicApi.getAlbumList(new ResultCallback<List<AlbumInfo>>() {
                @Override
                public void onResult(RequestResult<List<AlbumInfo>> result) {
                    if (result != null) {
                        mAlbumList = result.getData();
                        if (mAlbumList != null) {
                            boolean isNotInSVipAlbum = true;
                            for (int i = 0; i < mAlbumList.size(); i++) {
                                if (mAlbumList.get(i).getAlbumId() == bookChargeInfo.bookId) {
                                    isNotInSVipAlbum = false;
                                    break;
                                }
                            }
                            if (!UserInfoHelper.isBound() && isNotInSVipAlbum) {
                                adImageView.setVisibility(View.VISIBLE);
                                adImageView.setImageResource(R.drawable.ts_svip_toast);
                            } else {
                                adImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        } else {
            // Non-VIP books never show the banner; pay types 1 and 2 are recorded as payStatus 1,
            // all others as 0.
            switch (bookChargeInfo.payType) {
                case 1:
                case 2:
                    payStatus = 1;
                    adImageView.setVisibility(View.GONE);
                    break;
                default:
                    adImageView.setVisibility(View.GONE);
                    payStatus = 0;
                    break;
            }
        }
        // Read at tap time, so a later updateChargeInfo call changes what a tap does; a logged-out
        // user gets the login dialog whatever the pay status.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoHelper.isLoggedIn()) {
                    if (payStatus == 2) {
                        ChargeUtils.openChargePage(MainActivity.getActiveInstance(), false);
                    }
                } else {
                    //跳去登录
                    MainActivity activeInstance = MainActivity.getActiveInstance();
                    if (activeInstance != null) {
                        DialogUtils.showLoginDialog(activeInstance);
                    }
                }
            }
        });
    }

    /**
     * Applies two hue-based gradients, one to the backdrop and one to the playlist panel, from the
     * colour info of the computed background; returns false when it has nothing to apply or no
     * views to apply it to.
     */
    private boolean updateBgForVisionBg(VisionBg bean) {
        if (bean == null) {
            Logger.warn("TSNowPlayingFragment", "updateBgForVisionBg bean is null !");
            return false;
        }
        ImageView iv_bg = mBookCoverBackground;
        if (iv_bg == null || mPlaylistView == null) {
            Logger.warn("TSNowPlayingFragment", "setBackground bg is null !");
            return false;
        }

        GradientDrawable hueGradientDrawable = VisionUtil.getHueGradientDrawable(isDark, bean.getColorInfo().getHue());
        GradientDrawable gradientDrawable = VisionUtil.getGradientDrawable(isDark, bean.getColorInfo().getHue());
        iv_bg.setBackground(hueGradientDrawable);
        mPlaylistView.setBackground(gradientDrawable);

        return true;
    }

    /**
     * 更新书籍封面
     *
     */
    private void updateBookCover(String coverUrl) {
        // Null is treated as an empty path so it can be compared with the last URL.
        if (coverUrl == null) {
            coverUrl = "";
        }
        // Cover events can repeat for the same content; an unchanged path returns early so the
        // image and backdrop jobs are not redone.
        if (StringUtils.orEmpty(currentCoverUrl).equals(coverUrl)) {
            Logger.info("TSNowPlayingFragment", "[updateBookCover]-cover-same-return");
            return;
        }

        currentCoverUrl = coverUrl;
        Logger.info("TSNowPlayingFragment", "[updateBookCover]-cover:" + coverUrl);
        int coverRadius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // Loads with immediate priority, no fade animation and the list cover's corner radius; the
        // bitmap feeds both the cover image and the background jobs.
        KwRequestOptions options = ImageLoader.defaultOptions().build()
                .noAnimate()
                .priority(Priority.IMMEDIATE)
                .transform(new RoundCornerOptions(getContext(), coverRadius));
        ImageLoader.with(this).asBitmap().load(coverUrl).apply(options).into(new ImageLoadListener<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure the backdrop is rebuilt from no bitmap, the cover falls back to a
                // local drawable, and the remembered URL is cleared so the next call with the same
                // path is not skipped.
                super.onLoadFailed(errorDrawable);
                setBackgroundBitmap(null);
                ViewUtils.setImageResource(R.drawable.music_loacl_bg, mBookCoverImage);
                currentCoverUrl = null;
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageDataSource dataSource) {
                setBackgroundBitmap(bitmap);
                mBookCoverImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Subscribe button colours are inverted against the mode: light background with dark text when
     * isDark is set, and the reverse otherwise.
     */
    private void updateSubscribeStyle() {
        mSubscribe.setBackground(SkinManager.getInstance().getDrawable(isDark ? R.drawable.shape_subscribe_white : R.drawable.shape_subscribe_black));
        mSubscribe.setTextColor(SkinManager.getInstance().getColor(isDark ? R.color.black : R.color.white));
    }

    /**
     * 根据白天和黑夜模式更新文字颜色
     */
    private void updateTextColors(boolean dark) {
        // Primary controls and titles get the full-strength colour; secondary labels below get the
        // 60% variant.
        int mainTextColor = SkinManager.getInstance().getColor(dark ? R.color.white_default : R.color.black_default);
        ViewUtils.setTextColors(mainTextColor, mBackBtn, mSwitch, mBookName, mMoreList, mPreTV, mNextTV, mPlayDown, playSpeedTV, mSet, mSwitch, mPlaylistClose);

        int deputyTextColor = SkinManager.getInstance().getColor(dark ? R.color.white_60 : R.color.black_60);
        ViewUtils.setTextColors(deputyTextColor, mMoreList, mUpdatedChapter, playProgressTV, playDuringTV);

        Drawable playSpeedBackground = SkinManager.getInstance().getDrawable(dark ? R.drawable.shape_radius_speed : R.drawable.shape_radius_speed_black);
        ViewUtils.setBackground(playSpeedBackground, playSpeedTV);

        ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.color.black_10), mPlaylistBackground);
        if (verticalLayout) {
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(dark ? R.drawable.playlist_close_shape : R.drawable.playlist_close_shape_black), mPlaylistClose);
        }
        if (mPlayListAdapter != null) {
            mPlayListAdapter.setLightMode(isDark);
        }
    }

    /**
     * A skin colour of 0 means the skin defines none, so both gradient ends use the 60% theme
     * colour; any other value fills both ends with that one colour.
     */
    private int[] getSeekBarColors(boolean dark) {
        int colorName = LyricManager.getInstance().getSkinColor(DeviceUtils.getDeviceType(), dark);
        if (colorName == 0) {
            return new int[]{
                    SkinManager.getInstance().getColor(dark ? R.color.white_60 : R.color.black_60),
                    SkinManager.getInstance().getColor(!dark ? R.color.black_60 : R.color.white_60)
            };
        } else {
            return new int[]{colorName, colorName};
        }
    }

    /**
     * Same rule as the gradient: the skin colour when non-zero, otherwise the full-strength theme
     * colour.
     */
    private int getProgressColor(boolean dark) {
        int colorName = LyricManager.getInstance().getSkinColor(DeviceUtils.getDeviceType(), dark);
        if (colorName == 0) {
            int normalColor = isDark ? R.color.white_default : R.color.black_default;
            return SkinManager.getInstance().getColor(normalColor);
        } else {
            return colorName;
        }
    }

    /**
     * Without a skin colour a themed thumb drawable is used; with one, a 10 dp oval filled with
     * that colour is built.
     */
    private Drawable getSeekBarThumb(boolean dark) {
        int colorName = LyricManager.getInstance().getSkinColor(DeviceUtils.getDeviceType(), dark);
        if (colorName == 0) {
            int dr = isDark ? R.drawable.seekbar_thumb_dark : R.drawable.seekbar_thumb_light;
            return SkinManager.getInstance().getDrawable(dr);
        }
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        int thumbSize = DimenUtils.dpToPx(KwApp.getInstance(), 10f);
        thumb.setSize(thumbSize, thumbSize);
        thumb.setColor(colorName);
        return thumb;
    }

    /**
     * Renders milliseconds as elapsed time, prefixed with three spaces; GMT keeps the local offset
     * out of the result. Example: 65000 gives "   01:05", and 3725000 is at least 3600000, so it
     * gives "   01:02:05".
     */
    private String formatTime(int millisecond) {
        date.setTime(millisecond);
        SimpleDateFormat format = millisecond >= 3600000 ? longTimeFormat : shortTimeFormat;
        format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        return "   " + format.format(date);
    }

    /**
     * The presenter gets a fresh ChapterModel and this fragment as its view; after attachView it
     * drives the IxrovikPlayView callbacks below.
     */
    private void initPresenter() {
        mPresenter = new IxrovikNowPlayPresenter();
        mPresenter.bind(new ChapterModel(), this);
        mPresenter.attachView();
    }

    private void initViews(View view) {
        mToAlbum = view.findViewById(R.id.ll_toalbum);
        adImageView = view.findViewById(R.id.img_ad_cover);
        mBookCoverBackground = view.findViewById(R.id.iv_blur_gb);
        mBookCoverBackground.setOnClickListener(this);
        mHolidayImageView = view.findViewById(R.id.iv_holiday_sk_gb);
        mPlaylistView = view.findViewById(R.id.playing_list);
        mPlaylistBackground = view.findViewById(R.id.playing_list_bg);
        mPlayDown = view.findViewById(R.id.play_download_tv);
        playSpeedTV = view.findViewById(R.id.play_times_speed_tv);
        playProgressTV = view.findViewById(R.id.play_progress_txt);
        playDuringTV = view.findViewById(R.id.play_during_txt);
        mMoreList = view.findViewById(R.id.itv_more_songlist);
        maskImage = view.findViewById(R.id.v_mask_gb);
        mToAlbum.setOnClickListener(this);
        mBackBtn = view.findViewById(R.id.page_back);
        mBackBtn.setOnClickListener(this);
        mSwitch = view.findViewById(R.id.playlist_swither);
        mSwitch.setOnClickListener(this);
        mPlaylistClose = view.findViewById(R.id.playlist_close);
        mPlaylistClose.setOnClickListener(this);
        // Called once the speed label has been looked up, so the label shows the current playback
        // speed from the start.
        clearView();
        mSet = view.findViewById(R.id.play_set);
        //如果在受限模式下不显示下载
        if (MusicUtils.isRestrictedMode()) {
            mPlayDown.setVisibility(View.GONE);
        } else {
            mPlayDown.setVisibility(View.VISIBLE);
            mPlayDown.setOnClickListener(this);
        }
        playSpeedTV.setOnClickListener(this);
        mSet.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mNextTV = view.findViewById(R.id.play_next_iv);
        mPausePlayIV = view.findViewById(R.id.iv_play_pause);
        mPreTV = view.findViewById(R.id.play_pre_iv);

        mNextTV.setOnClickListener(this);
        mPausePlayIV.setOnClickListener(this);
        mPreTV.setOnClickListener(this);


        mBookCoverImage = view.findViewById(R.id.book_bg_iv);
        mBookName = view.findViewById(R.id.book_name_tv);
        mUpdatedChapter = view.findViewById(R.id.updated_chapter_info_tv);
        mSubscribe = view.findViewById(R.id.subscribe_tv);
        mSubscribe.setOnClickListener(this);
        mSubscribe.setText("立即订阅");
        mSubscribe.setBackground(SkinManager.getInstance().getDrawable(isDark ? R.drawable.shape_subscribe_white : R.drawable.shape_subscribe_black));
        mSubscribe.setTextColor(SkinManager.getInstance().getColor(isDark ? R.color.black : R.color.white));

        mLoadView = view.findViewById(R.id.lv_loading);
        // The spinner is tinted only when the load view holds an animatable drawable and an
        // activity is active.
        if (mLoadView != null && mLoadView.getDrawable() != null && mLoadView.getDrawable() instanceof Animatable) {
            loadingAnimation = ((Animatable) mLoadView.getDrawable());

            if (loadingAnimation != null && MainActivity.getActiveInstance() != null) {
                if (loadingAnimation instanceof Drawable) {
                    int lightenColor = SkinManager.getInstance().getColor(isDark ? R.color.black_default : R.color.white_default);
                    TintHelper.getInstance().applyTint(((Drawable) loadingAnimation), lightenColor);
                }
            }
        }

        mSeekBar = view.findViewById(R.id.seekbar_play_progress);

        mSeekBar.setProgressColor(ModuleFacade.impl.getPlaybackConfig().getProgressColor());
        // A placeholder maximum; setDuration and updateProgress later set it to the chapter length
        // in milliseconds, so progress values are milliseconds too.
        mSeekBar.setMax(1000);
        updateSeekBar();
        mSeekBar.setBarHeight(DimenUtils.getDimenPixel(KwApp.getInstance(), R.dimen.lyric_progress_bar_height));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Thumb movement from playback leaves the label alone; the label only follows the
                // thumb during a drag, and the context check skips it once the fragment is
                // detached.
                if (seeking) {
                    if (getContext() == null) {
                        return;
                    }
                    playProgressTV.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the player is seeked, except in the INIT state where nothing is
                // loaded: then the position is saved with the book, chapters and index for a later
                // start, and seeking is cleared at once because no player callback will do it.
                Logger.debug("ts_seek", "onStopTrackingTouch : " + seekBar.getProgress());
                userSeeking = false;
                if (PlayProxy.Status.INIT == PlayManager.getInstance().getPlayStatus()) {
                    seeking = false;
                    BookBean book = PlayManager.getInstance().getBook();
                    List<ChapterBean> chapters = PlayManager.getInstance().getChapters();
                    int index = PlayManager.getInstance().getCurrentIndex();
                    Services.getSettings().savePlayProgress(book, chapters, index, seekBar.getProgress());
                } else {
                    mPresenter.seek(seekBar.getProgress());
                }
                // Restarted after either branch so progress reporting resumes once the drag has
                // ended.
                mPresenter.startProgressTimer();
            }
        });
        // Widens the bar's touch area with the helper's extent of 60.
        TouchForwardUtils.attachTouchForwarder(mSeekBar, 60);

        mRecyclerView = view.findViewById(R.id.play_list_rv);
        // A one-column grid with x1 spacing gives a vertical list of chapters.
        KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);
        mPlayListAdapter = new PlaylistAdapter(this);
        mRecyclerView.setAdapter(mPlayListAdapter);

        onRecyclerViewCreated(mRecyclerView);

        mPlayListAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // A tap on a row plays the chapter at that row position through the presenter.
                if (mPresenter != null) {
                    mPresenter.playChapter(position);
                }
            }
        });

        refreshLayout.setRefreshListener(new RefreshListener() {

            // Paging the list up or down asks the presenter for more chapters; true appends, false
            // reloads.
            @Override
            public void onLoadMore() {
                if (mPresenter != null) {
                    mPresenter.load(true);
                }
            }

            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    mPresenter.load(false);
                }
            }
        });

        // Registered here and removed in onDestroyView, matching the view's lifetime.
        EventBus.getInstance().register(ObserverIds.PLAY_STATE, mPlayStateListener);
        setDefaultBackground();
        ContentDescUtils.setContentDesc(mBackBtn, R.string.back);
        ContentDescUtils.setContentDesc(mSwitch, R.string.play_list);
        ContentDescUtils.setContentDesc(mPreTV, R.string.previous_song);
        ContentDescUtils.setContentDesc(mNextTV, R.string.next_song);
        ContentDescUtils.setContentDesc(mPlayDown, R.string.download);
    }

    private boolean isDarkMode() {
        return isDark;
    }

    /**
     * Left empty: chapter changes reach this screen through setBookAndChapter and
     * setCurrentChapter.
     */
    @Override
    public void onChapterChanged(ChapterBean chapterBean) {
    }

    /**
     * Updates both the visible label and the accessibility text, then reapplies the mode-dependent
     * style.
     */
    @Override
    public void setSubscribed(boolean subscribed) {
        if (subscribed) {
            mSubscribe.setText("已订阅");
            ContentDescUtils.setContentDescText(mSubscribe, "已订阅");
        } else {
            mSubscribe.setText("立即订阅");
            ContentDescUtils.setContentDescText(mSubscribe, "立即订阅");
        }
        updateSubscribeStyle();
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        isDark = isLogin;

        setBackgroundBitmap(currentBitmap);
        setPlaying(PlayManager.getInstance().getPlayStatus() == PlayProxy.Status.PLAYING);
        updateSeekBar();
        updateTextColors(isLogin);
        updateSubscribeStyle();
    }

    @Override
    public void showChapters(List<ChapterBean> data, boolean clear, final int selectIndex, int loadState) {
        if (loadState != 200) {
            return;
        }
        if (selectIndex <= 0) {
            return;
        }
        mPlayListAdapter.setChapters(data);
        if (!clear) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(selectIndex, 0);
            }
        }
    }

    /**
     * Chooses the play button image for the status; the circle built here is the placeholder while
     * a skin image loads and the whole button while buffering.
     */
    public void updatePlayStatus(PlayProxy.Status status) {
        int deviceType = DeviceUtils.getDeviceType();
        boolean isNight = isDarkMode();
        int colorName = LyricManager.getInstance().getSkinColor(DeviceUtils.getDeviceType(), isNight);
        int loadingColor = 0;
        Drawable backDrawable;
        // With no skin colour, a themed circle tinted with the contrasting colour is used; with
        // one, an oval in that colour sized to the button's current width, which is 0 before
        // layout.
        if (colorName == 0) {
            loadingColor = SkinManager.getInstance().getColor(isDark ? R.color.black_default : R.color.white_default);
            int backDrawableId = isDark ? R.drawable.bg_play_white : R.drawable.bg_play_black;
            backDrawable = SkinManager.getInstance().getDrawable(backDrawableId);
            SkinColorFilter.getInstance().setDrawableTint(backDrawable, loadingColor);
        } else {
            GradientDrawable dr = new GradientDrawable();
            dr.setShape(GradientDrawable.OVAL);
            int size = mPausePlayIV.getWidth();
            dr.setSize(size, size);
            dr.setColor(colorName);
            backDrawable = dr;
        }

        switch (status) {
            case PLAYING: {
                setLoading(false);
                // A skin-supplied pause image URL replaces the built-in pause drawable when
                // present.
                String imageUrl = LyricManager.getInstance().getPauseImageUrl(deviceType, isNight);
                if (TextUtils.isEmpty(imageUrl)) {

                    int drawableId = isDark ? R.drawable.pause_white : R.drawable.pause_black;
                    mPausePlayIV.setImageDrawable(SkinManager.getInstance().getDrawable(drawableId));
                } else {
                    ImageLoader.with(this).load(imageUrl).apply(bookCoverOptions.placeholder(backDrawable)).into(mPausePlayIV);
                }
                break;
            }
            case STOP:
            case INIT:
            case PAUSE: {
                setLoading(false);
                // Stopped, initial and paused states all show the play icon, from the skin URL
                // when there is one.
                String imageUrl = LyricManager.getInstance().getPlayImageUrl(deviceType, isNight);
                if (TextUtils.isEmpty(imageUrl)) {
                    int drawableId = isDark ? R.drawable.play_white : R.drawable.play_black;
                    mPausePlayIV.setImageDrawable(SkinManager.getInstance().getDrawable(drawableId));
                } else {
                    ImageLoader.with(this).load(imageUrl).apply(bookCoverOptions.placeholder(backDrawable)).into(mPausePlayIV);
                }
                break;
            }
            // Buffering shows the bare circle with the spinner over it.
            case BUFFERING: {
                mPausePlayIV.setImageDrawable(backDrawable);
                setLoading(true);
                break;
            }
        }
    }

    @Override
    public void onLoadStart() {
        FragmentHelper.showLoading(this);
    }

    /**
     * Shows or hides the spinner and starts or stops its animation; the shown-state check makes
     * repeated calls with the same value free.
     */
    public void setLoading(boolean loading) {
        if (mLoadView == null) {
            return;
        }
        if (loadingAnimationShown != loading) {
            loadingAnimationShown = loading;
            if (loading) {
                mLoadView.setVisibility(View.VISIBLE);
                if (loadingAnimation != null) {
                    int color = SkinManager.getInstance().getColor(isDark ? R.color.white_default : R.color.black_default);
                    if (loadingAnimation instanceof Drawable) {
                        SkinColorFilter.getInstance().setDrawableTint(((Drawable) loadingAnimation), color);
                        loadingAnimation.start();
                    }
                }
            } else {
                mLoadView.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
            }
        }
    }

    @Override
    public void refreshUi() {
        mPlayListAdapter.notifyDataSetChanged();
        scroll2IxrovikList();
    }

    @Override
    public void setDuration(int duration) {
        mSeekBar.setMax(duration);
        playDuringTV.setText(formatTime(duration));
    }

    /**
     * Sets the download button label: no task gives one of two labels depending on whether the
     * presenter reports the chapter as chargeable, a finished task shows the success label, and
     * any other task state shows the in-progress label.
     */
    @Override
    public void setCurrentChapter(ChapterBean chapterBean) {
        if (chapterBean != null) {
            DownloadTask downloadTask = Services.getEngine().getTask(chapterBean.mRid);
            if (downloadTask == null) {

                if (mPresenter.isChargeable(chapterBean)) {
                    mPlayDown.setText(R.string.play_download);
                } else {
                    mPlayDown.setText(R.string.play_download_pay);
                }

            } else {
                if (downloadTask.state == DownloadState.Finished) {
                    mPlayDown.setText(R.string.play_download_success);
                    return;
                }
                mPlayDown.setText(R.string.lyric_download);
            }
        }
    }

    private final Runnable scroll2IxrovikListTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("TSNowPlayingFragment", " showOrHidePlayList scroll2IxrovikList ");
            scroll2IxrovikList();
        }
    };

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back first closes an open playlist and consumes the key; otherwise the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPlaylistView.getVisibility() == View.VISIBLE) {
            showPlayList(false);
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    /**
     * position is a chapter index, and negative positions are ignored. A different index plays that
     * chapter from position 0 if the list holds it. The current index resumes playback unless the
     * chapter is already playing or buffering.
     */
    @Override
    public void onPlayerEvent(int position) {
        if (position < 0) {
            return;
        }
        List<ChapterBean> datas = PlayManager.getInstance().getChapters();
        if (PlayManager.getInstance().getCurrentIndex() != position) {
            if (datas == null || datas.size() <= position) {
                return;
            }
            PlayController.getInstance().playBookChapterAt(PlayManager.getInstance().getBook(), datas, position, 0);
        } else {
            PlayProxy.Status status = PlayManager.getInstance().getPlayStatus();
            if (status != PlayProxy.Status.PLAYING && status != PlayProxy.Status.BUFFERING)
                PlayController.getInstance().continuePlay(4, ContinuePlayFrom.TS_PLAYING_FRG);
        }
    }

    /**
     * Refreshes the bar, the buffer indicator and both time labels; 0/0 is mapped to a 100 maximum
     * so the bar rests at the start, and a negative duration or progress beyond the duration is
     * dropped. Example: duration 60000, progress 61000 is ignored.
     */
    @Override
    public void updateProgress(int duration, int progress, int bufferPercent) {
        if (duration == 0 && progress == 0) {
            duration = 100;
        }
        if (duration < 0 || progress > duration) {
            return;
        }
        // During a drag only the maximum and buffer change, so the thumb and label stay where the
        // finger put them.
        if (!seeking) {
            mSeekBar.setProgress(progress);
            playProgressTV.setText(formatTime(progress));
        }
        mSeekBar.setMax(duration);
        mSeekBar.setSecondaryProgress(bufferPercent);
        playDuringTV.setText(formatTime(duration));
    }

    @Override
    public void setBookAndChapter(BookBean bookBean, ChapterBean chapterBean) {
        if (chapterBean == null || bookBean == null) {
            return;
        }
        if (mPresenter == null) {
            return;
        }
        String chapterName = chapterBean.mName;
        mBookName.setText(chapterName == null ? "未知" : chapterName);
        mUpdatedChapter.setText(bookBean.mName);
        updatePlayStatus(PlayManager.getInstance().getPlayStatus());

        updateProgress(PlayManager.getInstance().getDuration(), PlayManager.getInstance().getCurrentPos(), PlayManager.getInstance().getBufferProgress());

        setCurrentChapter(chapterBean);
    }

    @Override
    public void scrollNextPage(boolean next) {
        if (!isPlaylistShown()) {
            return;
        }
        super.scrollNextPage(next);
    }

    @Override
    public void setPlaying(boolean playing) {
        updatePlayStatus(PlayManager.getInstance().getPlayStatus());
        mPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearView() {
        Float speed = PlayManager.getInstance().getSpeed();
        if (speed.floatValue() == 1.0f) {
            Log.e("sblbs", "倍速为1");
            playSpeedTV.setText("倍速");
        } else {
            playSpeedTV.setText(speed + "");
            Log.e("sblbs", speed + "");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_play_pause:
                if (!isPlayBook(true)) {
                    return;
                }
                if(mPresenter != null){
                    KwCarPlay.reportPlayFrom(PlayFrom.TOUCHSCREEN);
                    mPresenter.togglePlay();
                }

                break;
            case R.id.play_pre_iv:
                if (!isPlayBook(true)) {
                    return;
                }
                if (mPresenter != null) {
                    PlayManager.getInstance().getCurrentChapter();
                    KwCarPlay.reportPlayFrom(PlayFrom.TOUCHSCREEN);
                    mPresenter.playPrevious();
                }
                break;
            case R.id.play_next_iv:
                if (!isPlayBook(true)) {
                    return;
                }
                if (mPresenter != null) {
                    KwCarPlay.reportPlayFrom(PlayFrom.TOUCHSCREEN);
                    mPresenter.playNext();
                }
                break;
            case R.id.ll_toalbum:
                BookBean book = PlayManager.getInstance().getBook();

                String title = getResources().getString(R.string.ts_play);
                // The album page's source path is this page's source type with the title appended,
                // and it receives the current book as "bookBean".
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                Bundle args = BaseKuwoFragment.createArguments(title, sourceType);
                args.putParcelable("bookBean", book);
                NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, args);
                break;
            case R.id.subscribe_tv:
                // Subscribing needs a connection; without one a toast is shown and the presenter
                // is not called.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.postToastForced(getString(R.string.network_no_available));
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.subscribeBook();
                }
                break;
            case R.id.play_download_tv:
                if (!isPlayBook(true)) {
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.downloadChapter();
                }
                break;
            case R.id.page_back:
                Navigation.findNavController(getRootView()).popBackStack();
                break;
            case R.id.playlist_swither:
                showPlayList(true);
                break;
            case R.id.iv_blur_gb:
            // Tapping the backdrop or the close button hides the list, but only when it is
            // visible.
            case R.id.playlist_close:
                if (mPlaylistView.getVisibility() == View.VISIBLE) {
                    showPlayList(false);
                }
                break;

            case R.id.play_set:
                if (!isPlayBook(true)) {
                    return;
                }
                MainActivity activity = MainActivity.getActiveInstance();
                if (activity != null) {
                    // The skip-time dialog needs a known length; a duration of 0 or less means the
                    // resource is still loading.
                    int duration = PlayManager.getInstance().getDuration();
                    if (duration <= 0) {
                        ToastUtil.postToastForced("正在加载资源，请稍后");
                        return;
                    }
                    DialogUtils.showSkipTimeDialog(activity, PlayManager.getInstance().getBook().mBookId, duration);
                }
                break;

            case R.id.play_times_speed_tv:
                if (!isPlayBook(true)) {
                    return;
                }
                activity = MainActivity.getActiveInstance();
                if (activity == null) {
                    return;
                }
                DialogUtils.showPlaybackSpeedDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearView();
                    }
                });
                break;
            // Any other view with this handler closes the playlist if it is open.
            default:
                if (playlistShown) {
                    showPlayList(false);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getInstance().attach(MessageType.UPDATE, chapterListener);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and cancels any running background jobs so their results are not
        // applied after destruction.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.release();
        }
        if (actionResult != null) {
            actionResult.cancel();
        }
        if (actionVagueResult != null) {
            actionVagueResult.cancel();
        }
        MessageBus.getInstance().detach(MessageType.UPDATE, chapterListener);
    }


    @Override
    public void onDestroyView() {
        // Drops the pending scroll and both view-scoped listeners, so no callback touches views
        // that are gone.
        super.onDestroyView();
        if (mPlaylistView != null) {
            mPlaylistView.removeCallbacks(scroll2IxrovikListTask);
        }
        PlayerStateManager.getInstance().removePlayerStateListener(mPlayerStateListener);
        EventBus.getInstance().unregister(ObserverIds.PLAY_STATE, mPlayStateListener);
    }

    @Override
    public void onResume() {
        // Rebuilds theme-dependent visuals and replays a cover change so the cover matches the
        // current content; updateBookCover skips the load when the path is unchanged.
        super.onResume();
        setBackgroundBitmap(currentBitmap);
        updateTextColors(isDark);
        mPlayerStateListener.onCoverChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The state listener is added before initViews, which also registers the timer listener;
        // views are set up before the presenter is bound and attached.
        super.onViewCreated(view, savedInstanceState);
        if (DeviceUtils.isGrandScreen()) {
            PlayerLayoutAligner.adjustPlayingLayout(this, view);
        }
        PlayerStateManager.getInstance().addPlayerStateListener(mPlayerStateListener);
        initViews(view);
        initPresenter();
    }

    @Override
    protected String getPageName() {
        // Both names are built on first use and cached in the base-class fields.
        if (pageName == null) {
            pageName = getString(R.string.ts_page_name);
        }
        return pageName;
    }

    @Override
    protected SourceType getSourceType() {
        if (sourceType == null) {
            sourceType = new SourceType(SourceType.ROOT).appendChild(getPageName());
        }
        return sourceType;
    }

    @Override
    public void showPrice(List<ChapterBean> chapters, boolean forDown, BookChargeInfo chargeInfo) {
        mPlayListAdapter.setChapters(chapters);
        scroll2IxrovikList();
        updateChargeInfo(chargeInfo);
    }

    /**
     * On each timer tick a task is posted that refreshes the play button, holiday image and seek
     * bar styling, so skin changes show without a dedicated event.
     */
    private final BaseListener mPlayStateListener = new TimerListener() {
        @Override
        public void onTimerTick() {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    updatePlayStatus(PlayManager.getInstance().getPlayStatus());
                    loadHolidayImage();
                    if (mSeekBar != null) {
                        updateSeekBar();
                    }
                }
            });
        }
    };

    /**
     * Keeps the download label in step with download progress; only finished tasks and chapter
     * errors are handled.
     */
    DownloadEventListener chapterListener = new DownloadEventListener() {

        @Override
        public void onTaskAdded(DownloadTask task) {

        }

        @Override
        public void onTaskPaused(DownloadTask task) {

        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            setCurrentChapter(PlayManager.getInstance().getCurrentChapter());
        }

        // The label is refreshed first; for a chapter with pay type 0 and one of the three listed
        // codes, while this screen is on top, charge info is fetched to decide between opening the
        // VIP charge page and a purchase toast.
        @Override
        public void onChapterError(ChapterBean chapter, int code, String message) {
            setCurrentChapter(PlayManager.getInstance().getCurrentChapter());
            if (NavManager.isCurrentFragment(TSNowPlayingFragment.class)) {
                if (chapter.mPayType == 0) {
                    if (code == -5 || code == -6 || code == -7) {
                        ChargeInfoRequest request = new ChargeInfoRequest();
                        request.setBookId(chapter.mBookId);
                        PrineDorApi.getChargeInfo(request, new ResponseCallback<BookChargeInfo>() {

                            @Override
                            public void onResult(ApiError error, BookChargeInfo result) {
                                // A null result, whatever the error, does nothing; VIP books open
                                // the charge page, others show the buy-book tip.
                                if (result != null) {
                                    if (result.isVIP) {
                                        ChargeUtils.openChargePage(MainActivity.getActiveInstance(), false);
                                    } else {
                                        ToastUtil.postToastForced(getResources().getString(R.string.tips_need_buy_book));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onTasksUpdated(List<DownloadTask> tasks) {

        }

    };


}
