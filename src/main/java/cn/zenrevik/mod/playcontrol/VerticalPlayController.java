/*
 * Drives the vertical play-control bar of the main activity: it binds the bar's views, forwards
 * taps to the playback singletons, and repaints cover, title, buttons, favorite label and progress
 * whenever PlayerStateManager reports a change. The constructor looks up the views, registers two
 * listeners with PlayerStateManager, then calls applyDeepStyle and onCoverChanged so the bar is
 * filled at once from the current state. Many branches (now-playing, favorite, seek, progress
 * visibility) pick a path from the state's repeat mode. Drag handling keeps a seeking flag so
 * incoming progress does not move the thumb under the finger. release() must be called to
 * unregister the listeners and detach the tip view.
 */
package cn.zenrevik.mod.playcontrol;

import logging.Logger;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.fm.MainDelegate;
import app.fm.PlayManager;

import app.skin.SkinColorFilter;
import app.skin.SkinManager;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccar.ui.nowplayingfm.NowPlayingFmFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.TSNowPlayingFragment;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import torrolia.tip.TorroLiaTipView;
import torrolia.PlaybackController;
import torrolia.tip.TipView;

import app.activity.MusicUtils;
import app.activity.CircleImageUtils;
import app.activity.PlayController;
import app.activity.ToastUtil;

import event.EventBus;

import account.PlayerManager;

import userinfo.UserInfoHelper;

import config.AppConfig;

import favorite.BookFavorite;
import favorite.BookFavoriteManager;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagerequest.ImageRequestManager;

/**
 * Also acts as the SeekBar listener, so drag callbacks land on this instance's isSeeking and
 * seekToken.
 */
public class VerticalPlayController implements SeekBar.OnSeekBarChangeListener, MainDelegate {
    private static final String TAG = "VerticalPlayController";
    private MainActivity activity;
    private View verticalLayout;
    private View torroLiaTipView;
    /**
     * Attached to PlaybackController.INSTANCE in the constructor and detached in release();
     * applyDeepStyle switches its dark mode.
     */
    private TipView torroLiaTipController;


    private ImageView coverView;
    /**
     * The cover options and the loader belong to this instance, built with its activity, until
     * release() sets them to null. The button options are static and rebuilt by each constructor.
     */
    private KwRequestOptions coverOptions;
    private static KwRequestOptions buttonOptions;
    private ImageRequestManager imageLoader;

    private ImageView playPauseButton;
    private ImageView nextButton;
    private SeekBar progressBar;
    private LoadView loadView;
    /**
     * Set only when the LoadView's drawable is Animatable; null otherwise, in which case
     * setLoading only toggles visibility.
     */
    private Animatable loadingAnimation;
    /**
     * Last value applied by setLoading; starts false, so a first setLoading(false) does nothing.
     */
    private boolean isBuffering;
    private ImageView prevButton;
    private TextView favoriteText;
    private ImageView soundEffectButton;
    private TextView progressText;
    private TextView durationText;
    private TextView songNameText;
    private TextView artistText;
    /**
     * True from drag start until the delayed task after drag end clears it; while true
     * updateProgress leaves position text and thumb alone and onProgressChanged writes the text.
     */
    private boolean isSeeking;
    /**
     * Incremented on every drag start so a delayed reset from an older drag can tell a newer drag
     * has begun; equality is all that is compared, so wrapping past the int range is harmless.
     */
    private int seekToken;
    /**
     * Stored by applyDeepStyle; isDeepMode() ORs it with the skin's night mode.
     */
    private boolean isDeepStyle;

    public VerticalPlayController(MainActivity mainActivity) {
        this(mainActivity, false);
    }

    public VerticalPlayController(MainActivity mainActivity, boolean isDeepStyle) {
        this(mainActivity, isDeepStyle, R.drawable.background_playcontroller_deep);
    }

    /**
     * The field initializers for playerStateListener, stateChangeListener and clickListener run
     * before this body, so they are non-null when registered and attached below. favoriteText,
     * soundEffectButton, nextButton, songNameText, artistText and playPauseButton are used without
     * null checks, so the layout must contain them; progressBar and loadView may be absent.
     */
    public VerticalPlayController(MainActivity mainActivity, boolean isDeepStyle, int bgResId) {
        activity = mainActivity;
        this.isDeepStyle = isDeepStyle;
        verticalLayout = mainActivity.findViewById(R.id.layout_play_control_vertical);
        torroLiaTipView = mainActivity.findViewById(R.id.layout_cross_client_tip);
        // The tip starts in night-mode colors if the skin is in night mode; applyDeepStyle later
        // overrides this with the deep flag.
        torroLiaTipController = new TorroLiaTipView(activity, torroLiaTipView, SkinManager.getInstance().isNightMode(), true);
        PlaybackController.INSTANCE.attach(torroLiaTipController);
        verticalLayout.setOnClickListener(clickListener);

        coverView = mainActivity.findViewById(R.id.iv_song_cover);
        // Constructor 2: The radius only takes effect when coverOptions is built.
        int coverRoundRadius = activity.getResources().getDimensionPixelOffset(R.dimen.x16);
        if (coverOptions == null) {
            coverOptions = ImageLoader.newOptions().size(50).centerCrop()
                    .roundCorner(new RoundCornerOptions(activity, coverRoundRadius))
                    .build();
        }
        // Shared by every instance; an older instance still alive after a newer one is constructed
        // will load its buttons with the newer options.
        buttonOptions = ImageLoader.newOptions().build();
        if (imageLoader == null) {
            imageLoader = ImageLoader.with(activity);
        }

        playPauseButton = mainActivity.findViewById(R.id.iv_play_pause);
        nextButton = mainActivity.findViewById(R.id.iv_next);
        progressBar = mainActivity.findViewById(R.id.seekbar_play_progress);
        if (progressBar != null) {
            Drawable pregressBarDrawable = isDeepMode() ? SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_deep_style)
                    : SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_style);
            progressBar.setProgressDrawable(pregressBarDrawable);
            progressBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb_new));
            progressBar.setOnSeekBarChangeListener(this);
        }
        loadView = mainActivity.findViewById(R.id.lv_loading);
        // Only an Animatable drawable can be started and stopped by setLoading.
        if (loadView != null && loadView.getDrawable() != null) {
            if (loadView.getDrawable() instanceof Animatable) {
                loadingAnimation = (Animatable) loadView.getDrawable();
            }
        }
        prevButton = mainActivity.findViewById(R.id.iv_pre);
        favoriteText = mainActivity.findViewById(R.id.tv_do_favorite);
        favoriteText.setOnClickListener(clickListener);
        soundEffectButton = mainActivity.findViewById(R.id.iv_sound_efftct);
        // Hidden by config here, but still gets a click listener; setSoundEffectVisibility can
        // show it again later.
        if (!AppConfig.INSTANCE.isSoundEffectEnabled()) {
            soundEffectButton.setVisibility(View.GONE);
        }
        soundEffectButton.setOnClickListener(clickListener);
        progressText = mainActivity.findViewById(R.id.tv_progress);
        durationText = mainActivity.findViewById(R.id.tv_duration);

        nextButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.btn_next));

        songNameText = mainActivity.findViewById(R.id.tv_song_name);
        songNameText.setFocusable(true);
        songNameText.setTextColor(SkinManager.getInstance().getColor(R.color.bar_home_name_color));
        artistText = mainActivity.findViewById(R.id.tv_artist);
        artistText.setTextColor(SkinManager.getInstance().getColor(R.color.bar_home_artist_color));

        playPauseButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        ViewUtils.setClickListener(clickListener, mainActivity.findViewById(R.id.seekbar_play_progress));
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
        PlayerStateManager.getInstance().addPlayerProgressListener(stateChangeListener);

        // Passing isDeepMode() stores true in isDeepStyle whenever night mode is on at
        // construction, and it stays true until applyDeepStyle(false) is called; this call also
        // runs updatePlayerState so text, buttons and progress are populated immediately.
        applyDeepStyle(isDeepMode());

        // Called directly because the listener only fires on later changes; this loads the cover
        // for whatever is current now.
        playerStateListener.onCoverChanged();
        ContentDescUtils.setDescription(soundEffectButton, R.string.sound_effect_text);
    }

    private boolean isDeepMode() {
        return isDeepStyle || SkinManager.getInstance().isNightMode();
    }

    /**
     * Toasts a hint when nothing is playing; otherwise toggles the current music's favorite state
     * through MusicUtils.
     */
    private void playCurrentMusic() {
        Music music =  PlayerManager.getInstance().getCurrentMusic();
        if (music == null) {
            ToastUtil.postToastForced(activity.getString(R.string.unplay_music_tips));
        } else {
            MusicUtils.toggleFavoriteStrict(music, 15);
        }
    }

    /**
     * Not logged in: shows the login dialog on the active MainActivity if any and stops. Logged in
     * with no current book: does nothing. Otherwise the callback toasts one of two messages
     * depending on the new favorite state, or a failure message on error.
     */
    private void toggleBookFavorite() {
        if (!UserInfoHelper.isLoggedIn()) {
            MainActivity activity = MainActivity.getActiveInstance();
            if (activity != null) {
                DialogUtils.showLoginDialog(activity);
            }
            return;
        }
        BookBean book = PlayManager.getInstance().getCurrentBook();
        if (book != null) {
            BookFavoriteManager.getInstance().toggleFavorite(book, new BookFavorite.FavoriteCallback() {
                @Override
                public void onResult(boolean favorite) {
                    if (favorite) {
                        ToastUtil.postToastForced("收藏成功");
                    } else {
                        ToastUtil.postToastForced("取消收藏成功");
                    }
                }

                @Override
                public void onError() {
                    ToastUtil.postToastForced("操作失败");
                }
            });
        }
    }

    /**
     * Repeat modes 1, 4 and 5 each open a different now-playing screen; any other mode leaves the
     * tap without effect.
     */
    private void openNowPlaying() {
        int playMode = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
        switch (playMode) {
            case 1:
                NowPlayingFragment.launchNowPlaying();
                break;
            case 4:
                TSNowPlayingFragment.startPlayFragment();
                break;
            case 5:
                NowPlayingFmFragment.navigateToFm();
                break;
        }
    }

    private void onPlayerStateChange(PlayerState state) {
        updateProgress(state);
    }

    /**
     * Play/pause, previous, next and favorite each return early when ClickUtils.canExecute
     * refuses; they all pass the same key. The layout and sound-effect taps are not gated.
     */
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_pause: {
                if (!ClickUtils.canExecute("click_can_excute")) {
                    return;
                }
                // The touchscreen origin is reported before the command so the play is attributed
                // to the screen.
                KwCarPlay.reportPlayFrom(PlayFrom.TOUCHSCREEN);
                PlayController.getInstance().togglePlayPause(true);
                break;
            }
            case R.id.iv_pre: {
                if (!ClickUtils.canExecute("click_can_excute")) {
                    return;
                }
                PlayFrom param = PlayFrom.TOUCHSCREEN;
                KwCarPlay.reportPlayFrom(param);
                PlayController.getInstance().playPreWithType(param.getCode(), true);
                break;
            }
            case R.id.iv_next: {
                if (!ClickUtils.canExecute("click_can_excute")) {
                    return;
                }
                PlayFrom param = PlayFrom.TOUCHSCREEN;
                KwCarPlay.reportPlayFrom(param);
                PlayController.getInstance().playNextWithType(param.getCode(), true);
                break;
            }
            case R.id.layout_play_control_vertical: {
                openNowPlaying();
                break;
            }
            // Same repeat-mode split as openNowPlaying: 1 toggles music favorite, 4 toggles book
            // favorite, 5 requires login and then refreshes the FM cover; other modes do nothing.
            case R.id.tv_do_favorite:
                if (!ClickUtils.canExecute("click_can_excute")) {
                    return;
                }
                int playMode = PlayerStateManager.getInstance().getPlayerState().getRepeatMode();
                switch (playMode) {
                    case 1:
                        playCurrentMusic();
                        break;
                    case 4:
                        toggleBookFavorite();
                        break;
                    case 5:
                        if (!UserInfoHelper.isLoggedIn()) {
                            MainActivity activity = MainActivity.getActiveInstance();
                            if (activity != null) {
                                DialogUtils.showLoginDialog(activity);
                            }
                            return;
                        }
                        PlayerStateManager.getInstance().refreshFmCover();
                        break;
                }
                break;
            case R.id.iv_sound_efftct:
                SoundEffectFragment.open(new SourceType(SourceType.ROOT.getTypeName()));
                break;
            default:
                break;
        }
    }

    /**
     * Called only from setLoading(true) when an animation exists; replaces the play/pause image
     * with the buffering drawable and tints the animation with the skin's buffer color.
     */
    private void showBufferingIndicator() {
        ImageRequestManager loader = imageLoader;
        if (playPauseButton != null && loader != null) {
            loader.load(R.drawable.play_buffer).apply(buttonOptions)
                    .into(playPauseButton);
        }
        if (loadingAnimation instanceof Drawable) {
            int colorNormal = SkinManager.getInstance().getColor(R.color.player_buffer_amin_color);
            SkinColorFilter.getInstance().setDrawableTint((Drawable) loadingAnimation, colorNormal);
        }
    }

    /**
     * A null state or one with an empty local path sends an empty path to the loader instead of
     * skipping the load.
     */
    private void updateCover(PlayerState state) {
        String path = null;
        if (state != null && !TextUtils.isEmpty(state.getLocalPath())) {
            path = state.getLocalPath();
        } else {
            path = "";
        }
        // The loader is read into a local once, because release() can set the field to null.
        ImageRequestManager loader = imageLoader;
        if (coverView != null && loader != null) {
            loader.load(path).apply(coverOptions).into(coverView);
        }
    }

    /**
     * When the state says the favorite label is hidden, it is made INVISIBLE (keeping its space)
     * and text and color are left as they were. When shown, a favorited item gets the unfavorite
     * text and color; otherwise the favorite color follows isDeepMode().
     */
    private void updateFavoriteButton() {
        if (favoriteText != null) {
            PlayerState state = PlayerStateManager.getInstance().getPlayerState();
            boolean isShuffle = state.isFavoriteVisible();
            favoriteText.setVisibility(isShuffle ? View.VISIBLE : View.INVISIBLE);
            if (!isShuffle) {
                return;
            }
            boolean isPlaying = state.isFavorite();
            favoriteText.setText(activity.getString(isPlaying ? R.string.unfavorite : R.string.favorite));
            favoriteText.setTextColor(SkinManager.getInstance().getColor(isPlaying ? R.color.unfavorite : (isDeepMode() ? R.color.favorite_deep : R.color.favorite_shallow)));
        }
    }

    /**
     * For BUFFERING only the loading view changes; the button image is replaced by
     * showBufferingIndicator only if an animation exists. Each other listed status hides loading
     * and sets the play or pause image, picking the deep variant from isDeepMode(). Favorite label
     * and progress are refreshed afterwards for every status.
     */
    private void updatePlayerState(PlayerState state) {
        Logger.info(TAG, "updatePlayerState:" + state.getStatus());
        ViewUtils.setText(state.getTitle(), songNameText);
        ViewUtils.setText(" - " + state.getSlogan(), artistText);
        // Read once so a release() during this call cannot null it between the check and the load.
        ImageRequestManager loader = imageLoader;
        switch (state.getStatus()) {
            case BUFFERING:
                setLoading(true);
                break;
            case PAUSE:
            case STOP:
            case INIT:
            case FAILED:
                setLoading(false);
                if (playPauseButton != null && loader != null) {
                    loader.load(isDeepMode() ? R.drawable.btn_play_ver_deep : R.drawable.btn_play_ver).apply(buttonOptions)
                            .into(playPauseButton);
                }
                break;
            case PLAYING:
                setLoading(false);
                if (playPauseButton != null && loader != null) {
                    loader.load(isDeepMode() ? R.drawable.btn_pause_ver_deep : R.drawable.btn_pause_ver).apply(buttonOptions)
                            .into(playPauseButton);
                }
                break;
        }
        updateFavoriteButton();
        updateProgress(state);
    }

    /**
     * Repeat mode 5 hides the bar; other modes show it with max set to the duration and secondary
     * progress to the buffered position. Text and thumb position are skipped during a drag, but
     * max, buffer and duration still update. progressText and durationText are assumed present
     * whenever progressBar is.
     */
    private void updateProgress(PlayerState state) {
        if (progressBar != null) {
            if (state.getRepeatMode() == 5) {
                ViewUtils.setVisibility(View.GONE, progressBar);
            } else {
                ViewUtils.setVisibility(View.VISIBLE, progressBar);
                progressBar.setMax(state.getDuration());
                progressBar.setSecondaryProgress(state.getBufferPos());
                durationText.setText(" / " + state.getDurationText());
                if (!isSeeking) {
                    progressText.setText(state.getPositionText());
                    progressBar.setProgress(state.getCurrentPos());
                }
            }
        }
    }

    @Override
    public void applyDeepStyle(boolean isDeepStyle) {
        this.isDeepStyle = isDeepStyle;
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isDeepStyle ? R.color.icon_color : R.color.bar_home_name_color), songNameText, progressText);
        ViewUtils.setImageResource(isDeepStyle ? R.drawable.play_pre_deep : R.drawable.play_pre, prevButton);
        ViewUtils.setImageResource(isDeepStyle ? R.drawable.play_next_deep : R.drawable.play_next_ver, nextButton);
        ViewUtils.setImageResource(!isDeepStyle ? R.drawable.play_pre : R.drawable.play_pre_deep, prevButton);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isDeepStyle ? R.color.kw_color_white6 : R.color.kw_color_black5), durationText);
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(isDeepStyle ? R.color.text_color_down : R.color.bar_home_artist_color), artistText);

        if (progressBar != null) {
            progressBar.setProgressDrawable(isDeepStyle ? SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_deep_style)
                    : SkinManager.getInstance().getDrawable(R.drawable.player_seekbar_style));
            progressBar.setThumb(SkinManager.getInstance().getDrawable(R.drawable.seekbar_thumb_new));
        }
        // Uses the getter so a null controller is tolerated.
        TipView tipView = getTorroLiaTipController();
        if (tipView != null) {
            tipView.setDarkMode(isDeepStyle);
        }
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isDeepStyle ? R.color.play_ctrl_bg_deep : R.color.play_ctrl_bg), verticalLayout);
        updateFavoriteButton();
        // Re-runs the state update so the play/pause image and favorite color pick up the new
        // style without waiting for a player event.
        updatePlayerState(PlayerStateManager.getInstance().getPlayerState());
    }

    @Override
    public void setSoundEffectVisibility(int visibility) {
        if (soundEffectButton != null) {
            soundEffectButton.setVisibility(visibility);
        }
    }

    public TipView getTorroLiaTipController() {
        return torroLiaTipController;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isSeeking) {
            int second = progress / 1000 % 60;
            int minute = progress / (60 * 1000);
            String time = StringUtils.formatTime(activity.getString(R.string.text_song_time), minute, second);
            progressText.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekToken++;
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        if (playerState.getRepeatMode() == 4) {
            PlayManager.getInstance().seekTo(seekBar.getProgress());
        } else {
            PlayerManager.getInstance().seek(seekBar.getProgress());
        }
        // Example: drag A ends with token 1; drag B starts before the delay, making seekToken 2;
        // A's task sees 1 != 2 and leaves isSeeking true, and only B's task clears it. The delay
        // also keeps progress events that arrive just after the seek from snapping the thumb back.
        final int token = seekToken;
        EventBus.getInstance().postDelayed(600, new EventBus.Task() {
            @Override
            public void call() {
                if (token == seekToken) {
                    isSeeking = false;
                }
            }
        });
    }

    /**
     * Acts only when the requested state differs from isBuffering, so repeated BUFFERING events do
     * not restart the animation; with no loadView nothing changes and isBuffering stays put.
     */
    public void setLoading(boolean isLoading) {
        if (loadView != null && isBuffering != isLoading) {
            isBuffering = isLoading;
            if (isLoading) {
                loadView.setVisibility(View.VISIBLE);
                if (loadingAnimation != null) {
                    showBufferingIndicator();
                    loadingAnimation.start();
                }
            } else {
                loadView.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
            }
        }
    }

    @Override
    public void release() {
        PlaybackController.INSTANCE.detach();
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
        PlayerStateManager.getInstance().removePlayerProgressListener(stateChangeListener);
        CircleImageUtils.removeCircleView(coverView);
        // Only this instance's loader and cover options are cleared; a newer instance keeps its own.
        activity = null;
        imageLoader = null;
        coverOptions = null;
    }

    @Override
    public void setVisibility(int visibility) {
        verticalLayout.setVisibility(visibility);
        if(visibility == View.VISIBLE) {
            PlaybackController.INSTANCE.show();
        }else {
            PlaybackController.INSTANCE.hide();
        }
    }

    /**
     * onCoverChanged re-reads the manager's current state rather than taking one as a parameter.
     */
    private final PlayerStateManager.PlayerStateListener playerStateListener = new PlayerStateManager.PlayerStateListener() {
        @Override
        public void onCoverChanged() {
            Logger.info(TAG, "[onPlayStateCoverChange]");
            updateCover(PlayerStateManager.getInstance().getPlayerState());
        }

        @Override
        public void onStateChanged(PlayerState state) {
            Logger.info(TAG, "PlayerStateChangeListener");
            updatePlayerState(state);
        }
    };

    /**
     * Progress events only run updateProgress, which is lighter than the full refresh that
     * onStateChanged triggers.
     */
    private final PlayerStateManager.StateChangeListener stateChangeListener = state -> onPlayerStateChange(state);
    /**
     * Every clickable view shares this listener, and onViewClick dispatches on the view id; ids
     * with no case fall to the default no-op.
     */
    private View.OnClickListener clickListener = view -> onViewClick(view);
}
