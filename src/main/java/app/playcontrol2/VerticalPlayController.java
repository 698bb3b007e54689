/*
 * Drives a vertical play bar inside a PrileTraActivity by wiring its play/pause and next buttons
 * to the shared PlayController and following PlayerStateManager. Status changes go through
 * updatePlayerState, which sets the title, the play/pause icon and the loading indicator, while
 * cover changes reload the image through updateCover. The constructor registers the observer and
 * then draws the current state at once, and release unregisters it when the bar is torn down.
 */
package app.playcontrol2;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.PlayController;
import app.fm.PlayerStateDefaults;
import app.imageloader.CoverTransform;
import imageloader.ImageLoader;
import imagerequest.ImageRequestManager;
import logging.Logger;
import app.skin.SkinColorFilter;
import app.skin.SkinManager;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.loadview.LoadView;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.priletra.PrileTraActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

public class VerticalPlayController{

    private View verticalLayout;
    private ImageView songCover;
    private ImageRequestManager coverLoader;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private TextView songName;
    private KwRequestOptions coverOptions;
    private Animatable loadingAnimation;
    private LoadView loadView;
    private boolean loading;
    private PrileTraActivity activity;

    /**
     * Shared by every view given clickListener, but only the play/pause and next ids act, so
     * clicks from other views fall through. Both branches pass the same key to
     * ClickUtils.canExecute and drop the tap when it returns false.
     */
    private static void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_play_pause) {
            if (!ClickUtils.canExecute("click_can_excute")) {
                return;
            }
            PlayController.getInstance().togglePlay();
        } else if (id == R.id.iv_next) {
            if (!ClickUtils.canExecute("click_can_excute")) {
                return;
            }
            PlayController.getInstance().playNext(PlayFrom.TOUCHSCREEN.getValue());
        }
    }

    private View.OnClickListener clickListener = view -> handleClick(view);

    /**
     * Seek and pause go to the PlayerStateDefaults handlers and status changes redraw through
     * updatePlayerState. Cover changes read the manager's current state again rather than taking
     * it as an argument.
     */
    private final PlayerStateManager.PlayerStateChangeObserver playStateListener = new PlayerStateManager.PlayerStateChangeObserver() {
        @Override
        public void onSeek(int progress) {
            PlayerStateDefaults.onSeek(this, progress);
        }

        @Override
        public void onPause() {
            PlayerStateDefaults.onPause(this);
        }

        @Override
        public void onStateChanged(PlayerState playerState) {
            Logger.debug("VerticalPlayController", "PlayerStateChangeListener");
            updatePlayerState(playerState);
        }

        @Override
        public void onCoverChanged() {
            Logger.debug("VerticalPlayController", "[onPlayStateCoverChange]");
            updateCover(PlayerStateManager.getInstance().getPlayerState());
        }
    };

    public VerticalPlayController(PrileTraActivity activity) {
        this(activity, false);
    }

    public VerticalPlayController(PrileTraActivity activity, boolean deep) {
        this(activity, deep, R.drawable.background_playcontroller_deep);
    }

    /**
     * The shorter constructors chain here. nextButton and songName are used without null checks,
     * so the activity layout must contain them.
     */
    public VerticalPlayController(PrileTraActivity activity, boolean deep, int bgres) {
        this.activity = activity;
        verticalLayout = activity.findViewById(R.id.layout_play_control_vertical);
        verticalLayout.setOnClickListener(clickListener);
        songCover = (ImageView) activity.findViewById(R.id.iv_song_cover);
        int radius = this.activity.getResources().getDimensionPixelOffset(R.dimen.x16);
        CoverTransform coverTransform = new CoverTransform(this.activity, R.drawable.lyric_cover_loading);
        coverTransform.setRadius(radius);
        coverTransform.setMode(2);
        // Placeholder and error share the rounded loading transform, so a failed or missing cover
        // looks like one still loading; the options are frozen once and reused by every
        // updateCover call.
        coverOptions = ImageLoader.newOptions().placeholder(coverTransform).error(coverTransform).build().freeze();
        coverLoader = ImageLoader.withActivity(this.activity);
        playPauseButton = (ImageView) activity.findViewById(R.id.iv_play_pause);
        nextButton = (ImageView) activity.findViewById(R.id.iv_next);
        loadView =(LoadView) activity.findViewById(R.id.lv_loading);
        // loadingAnimation stays null unless the LoadView's drawable is Animatable, and setLoading
        // then only toggles visibility.
        if (loadView != null && loadView.getDrawable() != null && loadView.getDrawable() instanceof Animatable) {
            loadingAnimation = (Animatable) loadView.getDrawable();
        }
        nextButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.priletra_next));
        songName = (TextView) activity.findViewById(R.id.tv_song_name);
        songName.setFocusable(true);
        songName.setTextColor(SkinManager.getInstance().getColor(R.color.bar_home_name_color));

        playPauseButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        ViewUtils.setOnSeekListener(clickListener, activity.findViewById(R.id.seekbar_play_progress));
        // After registering, refresh and onCoverChanged draw the current title, status and cover
        // directly instead of waiting for the first callback.
        PlayerStateManager.getInstance().addPlayerStateListener(playStateListener);
        refresh();
        playStateListener.onCoverChanged();
    }

    /**
     * Called only from setLoading(true) with a non-null animation, just before it starts: shows
     * the buffering background on the button and tints the animated drawable with the skin's
     * buffer color.
     */
    private void prepareBuffering() {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.priletra_play_buffer_bg);
        }
        if (loadingAnimation instanceof Drawable) {
            int color = SkinManager.getInstance().getColor(R.color.priletra_player_buffer_amin_color);
            SkinColorFilter.getInstance().setDrawableTint((Drawable) this.loadingAnimation, color);
        }
    }

    /**
     * A null state and a null path both become an empty string before loading, and nothing is
     * loaded when the cover view is absent.
     */
    private void updateCover(PlayerState playerState) {
        String localPath = playerState == null ? "" : playerState.getLocalPath();
        if (localPath == null) {
            localPath = "";
        }
        if (songCover != null) {
            coverLoader.load(localPath).apply(coverOptions).into(songCover);
        }
    }

    /**
     * Expects a non-null state, since status and title are read without a check. BUFFERING only
     * turns the loading indicator on and leaves the button icon to prepareBuffering; PLAYING shows
     * the pause icon.
     */
    private void updatePlayerState(PlayerState playerState) {
        Logger.debug("VerticalPlayController", "updatePlayerState:" + playerState.getStatus());
        ViewUtils.setText(playerState.getTitle(), songName);
        switch (playerState.getStatus()) {
            case BUFFERING:
                setLoading(true);
                break;
            case PLAYING:
                setLoading(false);
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.priletra_pause);
                }
                break;

            case INIT:
                setLoading(false);
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.priletra_play);
                }
                break;

            // Other statuses hide the loading indicator and show the play icon.
            default: {
                setLoading(false);
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.priletra_play);
                }
            }
        }
    }

    /**
     * Stops the manager from calling into this bar and drops the activity reference.
     */
    public void release(){
        PlayerStateManager.getInstance().removePlayerStateListener(playStateListener);
        activity = null;
    }

    /**
     * Acts only when a LoadView exists and the value differs from the current flag, so repeated
     * BUFFERING updates neither restart nor re-tint the animation. For BUFFERING, BUFFERING,
     * PLAYING: the first call shows the view and starts the animation, the second is skipped, the
     * third hides it and stops the animation.
     */
    public void setLoading(boolean loading) {
        if (this.loadView != null && this.loading != loading) {
            this.loading = loading;
            if (loading) {
                loadView.setVisibility(View.VISIBLE);
                if (loadingAnimation != null) {
                    prepareBuffering();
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

    /**
     * Redraws from the manager's current state rather than from a callback argument.
     */
    public void refresh() {
        updatePlayerState(PlayerStateManager.getInstance().getPlayerState());
    }
}
