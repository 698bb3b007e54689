/*
 * Plays one sound scene as a looping muted video for the picture and a separate audio player for
 * the sound, each preferring a cached local file and falling back to a remote URL. onViewCreated
 * reads the scene and icon pair from the arguments, sets up the video view, picks a cached or
 * remote URL for each stream (requesting a cache download when none exists), starts both unless
 * ModuleFacade blocks playback, and records whether other music was playing before entry. Audio
 * focus is requested before each audio start and abandoned in release; a focus loss pauses both
 * players and a later gain resumes them. A failure from a cached source retries once with the
 * remote URL, while a failure without a cache shows a toast and releases everything. When the view
 * is destroyed, release restores the earlier music only if releaseOnDestroy is still true.
 */
package cn.zenrevik.kwmusiccar.ui.relax;

import logging.Logger;

import mvp.RelaxSubPresenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import account.PlayerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.delegate.ModuleFacade;
import app.player3.MusicPlayer;
import app.player3.PlayerFactory;
import app.player3.PlayerListener;

import cn.zenrevik.base.bean.quku.SoundSceneInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.uilib.MyVideoViewTexture;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import app.activity.PlayController;
import app.activity.ToastUtil;

import task.TaskDispatcher;

import navigation.BundleUtils;
import navigation.NavManager;

import app.data.TrackInfo;

import skinview.SkinViewHelper;

import contract.RelaxSubView;

/**
 * 具体减压模式播放页
 */
public class RelaxSubFragment extends BaseMvpFragment<RelaxSubView, RelaxSubPresenter>
        implements RelaxSubView, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Entry 0 is the playing icon and entry 1 the paused icon; when it is null or shorter than two
     * entries, icon updates are skipped.
     */
    private int[] payPauseRids;
    private SoundSceneInfo sceneInfo;
    private MyVideoViewTexture videoView;
    private AudioManager audioManager;
    /**
     * Replaced on every startAudioPlayer and set to null by release, so a null value means no
     * audio is playing.
     */
    private MusicPlayer audioPlayer;
    private ImageView playPauseButton;
    private LoadStateView statusView;
    /**
     * Cleared in onSaveInstanceState and set again in onStart, so a destroy that follows saved
     * state with no start between does not resume the music that was playing before entry.
     */
    private boolean releaseOnDestroy = true;

    /**
     * 该页面是否在前台
     */
    public static boolean isForeground = false;
    /**
     * True when the app's own music was playing or buffering as this page opened; release uses it
     * to decide whether to resume that music.
     */
    private boolean musicPlaying;
    /**
     * Captured together with musicPlaying and passed to continuePlay when that music is resumed.
     */
    private int playType;
    /**
     * Selects the vertical or horizontal video variant and the matching cache entry.
     */
    private boolean isVertical;
    /**
     * 重新获得焦点时是否需要恢复播放
     */
    private boolean resumeOnFocus;
    /**
     * True while the audio plays from a cached file; the first audio error clears it, so a second
     * error is reported instead of retried.
     */
    private boolean hasAudioCache;
    /**
     * Same role as hasAudioCache for the video stream.
     */
    private boolean hasVideoCache;
    /**
     * Last URL passed to startAudioPlayer; onPreStart rebuilds the player from it.
     */
    private String audioUrl;

    /**
     * One layout serves both orientations; onViewCreated applies the vertical-only margins in
     * code.
     */
    public RelaxSubFragment() {
        setLayoutId(R.layout.fragment_sub_relax);
    }

    /**
     * Any existing player is released first, so at most one audio player exists at a time. An
     * empty URL leaves audioPlayer null. The URL is stored before focus is requested; without
     * focus a toast is shown and audioPlayer stays null, which makes togglePlayPause do nothing.
     * It reads the presenter field directly, so the presenter must already exist.
     */
    private void startAudioPlayer(String audioUrl) throws Exception {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (TextUtils.isEmpty(audioUrl)) {
            Logger.debug("soundSceneInfo", "relax play err: url is null");
            return;
        }
        this.audioUrl = audioUrl;
        //播放音乐前让其他播放器暂停
        if (requestAudioFocus()) {
            //播放音乐
            audioPlayer = PlayerFactory.createPlayer(1, new PlaybackListener(),1);
            audioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
            audioPlayer.prepareSource(presenter.getPlayUrl(audioUrl), 0, 1, "");
        } else {
            // 获取音频焦点失败
            ToastUtil.postToastForced(getString(R.string.req_audio_focus_fail));
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }else {
            Logger.info("soundSceneInfo", "relax abound audioManager null");
        }
    }

    /**
     * Remote audio URL, used when there is no cache or the cached file failed.
     */
    private String buildAudioUrl() {
        return RelaxSubPresenter.getAudioUrl(sceneInfo);
    }

    /**
     * Reads the presenter field directly, so the presenter must already have been created.
     */
    private String buildVideoUrl() {
        return presenter.getVideoUrl(sceneInfo, isVertical);
    }

    @Override
    protected boolean shouldShowNavBar() {
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A gain resumes playback only when an earlier loss set resumeOnFocus, and it clears the
        // flag afterwards. A loss sets the flag even when the audio was already paused, so the
        // next gain starts both players.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                if (resumeOnFocus) {
                    resumePlayback();
                    resumeOnFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_NONE:
                pauseForFocusLoss();
                resumeOnFocus = true;
                break;
        }
    }

    /**
     * Acts only when the audio is playing or buffering, pausing the video with it so picture and
     * sound stay in step.
     */
    private void pauseForFocusLoss() {
        if (audioPlayer != null && isPlaying(audioPlayer)) {
            audioPlayer.pause();
            if (videoView != null) {
                videoView.pause();
            }
            updatePlayPauseIcon(false);
        }
    }

    /**
     * Compares the player's integer state with enum ordinals, and counts buffering as playing.
     */
    private boolean isPlaying(MusicPlayer player) {
        return player.getPlayerState() == PlayProxy.Status.PLAYING.ordinal()
                || player.getPlayerState() == PlayProxy.Status.BUFFERING.ordinal();
    }

    /**
     * Only starts the players when the audio is not already playing or buffering; the video
     * follows the audio.
     */
    private void resumePlayback() {
        try {
            if (audioPlayer != null  && !isPlaying(audioPlayer)) {
                audioPlayer.start();
                if (videoView != null) {
                    videoView.start();
                }
                updatePlayPauseIcon(true);
            }
        }catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                NavManager.navigateUp();
                break;
            case R.id.relax_play_pause:
                togglePlayPause();
                break;
        }
    }

    /**
     * Does nothing until both players exist. Pausing needs no focus, but each restart requests
     * focus again and shows a toast when it is denied.
     */
    private void togglePlayPause() {
        if (videoView == null || audioPlayer == null) {
            return;
        }
        if (isPlaying(audioPlayer)) {
            audioPlayer.pause();
            videoView.pause();
            updatePlayPauseIcon(false);
        } else {
            if (requestAudioFocus()){
                audioPlayer.start();
                videoView.start();
                updatePlayPauseIcon(true);
            }else {
                // 获取音频焦点失败
                ToastUtil.postToastForced(getString(R.string.req_audio_focus_fail));
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // releaseOnDestroy is false only when state was saved with no onStart since, so a destroy
        // during a configuration change does not restart the earlier music.
        release(releaseOnDestroy);
    }

    /**
     * Stops and drops both players and clears the video listeners so no late callback reaches this
     * page, then gives up audio focus. The earlier music resumes only when it was playing on entry
     * and backByUser is true. Null checks let a second call skip the players.
     */
    private void release(boolean backByUser) {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnInfoListener(null);
            videoView.setOnErrorListener(null);
            videoView = null;
        }
        abandonAudioFocus();
        Logger.verbose("soundSceneInfo", "[release] isMusicPlaying:" + musicPlaying + ", backByUser:" + backByUser);
        if (musicPlaying && backByUser) {
            // 用户返回时恢复之前的音乐播放
            PlayController.getInstance().continuePlay(playType, ContinuePlayFrom.RELAX);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // 记录进入前的音乐播放状态，销毁时不再恢复播放
        releaseOnDestroy = false;
        // Saved so a recreated page restores the state from the first entry instead of reading it
        // again.
        outState.putBoolean("MUSIC_PLAYING", musicPlaying);
        outState.putInt("PLAY_TYPE", playType);
        Logger.verbose("soundSceneInfo", "relax onSaveInstanceState");
    }

    @Override
    public String getPageType() {
        return "Any";
    }

    @Override
    public void onStart() {
        isForeground = true;
        // Set before super.onStart so that a normal destroy after this start resumes the earlier
        // music.
        releaseOnDestroy = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isForeground = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isVertical = DeviceUtils.isVerticalScreen();
        // getContext must be non-null here; a null audioManager makes every focus request fail.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if (getArguments() != null) {
            // Without arguments, sceneInfo and payPauseRids stay null, and the icon is then never
            // changed.
            sceneInfo = (SoundSceneInfo) BundleUtils.getValue(getArguments(), "soundSceneInfo");
            payPauseRids = getArguments().getIntArray("payPauseRids");
        }
        ((TextView) view.findViewById(R.id.tv_back)).setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.relax_play_pause);
        // Only the vertical layout moves the play button, using the x58 and y73 dimensions.
        if (isVertical){
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) playPauseButton.getLayoutParams();
            marginLayoutParams.leftMargin = DimenUtils.getPixelSize(getContext(), R.dimen.x58);
            marginLayoutParams.bottomMargin = DimenUtils.getPixelSize(getContext(), R.dimen.y73);
            playPauseButton.setLayoutParams(marginLayoutParams);
        }

        playPauseButton.setOnClickListener(this);
        // No retry listener is given; the loading state stays until the first video frame renders.
        statusView = new LoadStateView(view, null);
        statusView.showLoading();
        // Starts with the paused icon until a player callback reports otherwise.
        updatePlayPauseIcon(false);

        videoView = view.findViewById(R.id.video_view);
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The first rendered frame hides the loading state and reveals the play button.
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    // 取消slogo，展示开始/暂停 显示
                    if (statusView != null) {
                        statusView.hideState();
                    }
                    SkinViewHelper.show(playPauseButton);
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // With a cached file, the video switches to the remote URL, restarts and requests a
            // fresh cache, so it retries once. Without a cache, only code -110 is reported to the
            // user. Returning true marks the error as handled either way.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.info("soundSceneInfo", "[onError] video error: " + what + ", " + extra + ", hasVideoCache: " + hasVideoCache);
                if (hasVideoCache) {
                    hasVideoCache = false;
                    videoView.setVideoPath(buildVideoUrl());
                    videoView.start();
                    // 请求视频缓存
                    createPresenter().downloadCache(sceneInfo, false, isVertical);
                } else {
                    if (what == -110) {
                        showPlayError(-110);
                    }
                }
                return true;
            }
        });

        // The false flag asks for the video cache. With no cached file, hasVideoCache is false,
        // the remote URL is used and a download is requested, so the first video error skips the
        // retry.
        String videoUrl = createPresenter().getCachePath(sceneInfo, false, isVertical);
        hasVideoCache = !TextUtils.isEmpty(videoUrl);
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = buildVideoUrl();
            createPresenter().downloadCache(sceneInfo, false, isVertical);
            Logger.info("soundSceneInfo", "relax no v cache");
        }
        Logger.info("soundSceneInfo", "relax video:" + videoUrl);
        // Volume is zero because the sound comes from the separate audio player.
        videoView.setLooping(true);
        videoView.setScaleType(2);
        videoView.setVolume(0);
        videoView.setVideoPath(videoUrl);

        try {
            // The true flag asks for the audio cache and follows the same fallback as the video.
            String audioUrl = createPresenter().getCachePath(sceneInfo, true, isVertical);
            hasAudioCache = !TextUtils.isEmpty(audioUrl);
            if (TextUtils.isEmpty(audioUrl)) {
                audioUrl = buildAudioUrl();
                createPresenter().downloadCache(sceneInfo, true, isVertical);
                Logger.info("soundSceneInfo", "relax no a cache");
            }
            this.audioUrl = audioUrl;
            Logger.info("soundSceneInfo", "relax audio:" + audioUrl);

            // When blocked, neither stream starts and audioPlayer stays null, so the play button
            // cannot start them.
            if (!ModuleFacade.impl.isPlayBlocked(this)) {
                videoView.start();
                startAudioPlayer(audioUrl);
            }
            // On first creation, music counts as playing if either the play proxy or the play
            // delegate reports playing or buffering. On recreation the saved values are restored
            // instead.
            if (savedInstanceState == null) {
                playType = PlayerStateManager.getInstance().getPlayerState().getPlayType();
                PlayProxy.Status status = PlayerManager.getPlayProxy().getStatus();
                PlayDelegate.Status musicProxyState = PlayerManager.getPlayDelegate().getStatus();
                if (status != null &&
                        (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING)) {
                    musicPlaying = true;
                }
                if (musicProxyState != null &&
                        (musicProxyState == PlayDelegate.Status.PLAYING || musicProxyState == PlayDelegate.Status.BUFFERING)) {
                    musicPlaying = true;
                }
            } else {
                musicPlaying = savedInstanceState.getBoolean("MUSIC_PLAYING", musicPlaying);
                playType = savedInstanceState.getInt("PLAY_TYPE", playType);
                Logger.verbose("soundSceneInfo", "relax savedInstance isMusicPlaying:" + musicPlaying + ",playType:" + playType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RelaxSubPresenter createPresenter() {
        if (presenter == null) {
            presenter = new RelaxSubPresenter();
        }
        return presenter;
    }

    /**
     * Requests permanent focus on the music stream and returns true only when it is granted; a
     * missing AudioManager returns false.
     */
    public boolean requestAudioFocus() {
        if (audioManager == null){
            Logger.info("soundSceneInfo", "relax audioManager null");
            return false;
        }

        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Posts to the main thread because it is called from player callbacks and from the error
     * path. The array is checked again inside the task.
     */
    public void updatePlayPauseIcon(final boolean playing) {
        // Entry 0 is used while playing and entry 1 while paused, so true with the forest pair
        // shows relax_forest_play. The work is posted only when the array has two entries.
        if (payPauseRids != null && payPauseRids.length > 1){
            TaskDispatcher.getInstance().runOnMainThread(new TaskDispatcher.Task() {
                @Override
                public void call() {
                    if (payPauseRids == null || payPauseRids.length <= 1){
                        return;
                    }
                    if (playing) {
                        playPauseButton.setImageResource(payPauseRids[0]);
                    } else {
                        playPauseButton.setImageResource(payPauseRids[1]);
                    }
                }
            });
        }
    }

    /**
     * Most callbacks only adjust the icon. onPreStart rebuilds the player from the stored URL, and
     * onTrackChanged is handled as an error report.
     */
    private class PlaybackListener implements PlayerListener {
        @Override
        public void onVolumeChanged(float volume) {
            updatePlayPauseIcon(true);
        }

        @Override
        public void onPreStart() {
             if (!TextUtils.isEmpty(audioUrl)){
                 try {
                     startAudioPlayer(audioUrl);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
        }

        @Override
        public void onStopped() {
            updatePlayPauseIcon(true);
        }

        @Override
        public void onTrackChanged(TrackInfo trackInfo) {
            onPlayAudioError(trackInfo.code, trackInfo.message);
        }

        @Override
        public void onStateChanged(int old) {
        }

        @Override
        public void onStatusChanged(PlayDelegate.Status status) {
            updatePlayPauseIcon(false);
        }

        @Override
        public void onComplete() {
            updatePlayPauseIcon(true);
        }

        @Override
        public void onPause() {
            updatePlayPauseIcon(false);
        }

        @Override
        public void onBufferingUpdate(int percent, int bufferPos) {

        }


        @Override
        public void onPrepared(int duration) {
            updatePlayPauseIcon(true);
        }

        @Override
        public void onSeekComplete(int seekTime,long time) {
            updatePlayPauseIcon(true);
        }

    }

    /**
     * A failure from the cached file clears hasAudioCache, restarts from the remote URL and
     * requests a new cache download. A failure without a cache is reported. For example, cached
     * audio failing with code 5 retries remotely; if that fails too, showPlayError(5) shows the
     * generic play error.
     */
    private void onPlayAudioError(final int errorCode, final String errorMsg) {
        Logger.warn("soundSceneInfo", "[onPlayAudioError] relax error: " + errorCode + ", " + errorMsg
                + ",  hasAudioCache: " + hasAudioCache);
        if (hasAudioCache) {
            hasAudioCache = false;
            try {
                startAudioPlayer(buildAudioUrl());
            } catch (Exception e) {
                Logger.error("soundSceneInfo", "[onPlayAudioError] startAudioPlayer", e);
            }
            // 请求音频缓存
            createPresenter().downloadCache(sceneInfo, true, isVertical);
            Logger.info("soundSceneInfo", "[onPlayAudioError] " + errorCode + ", " + errorMsg);
        } else {
            showPlayError(errorCode);
        }
    }


    /**
     * -110 shows a timeout, 101 shows no network, and any other code shows a generic play error.
     * Release then runs on the main thread with backByUser true, so music playing before entry
     * resumes.
     */
    private void showPlayError(final int errorCode) {
        // The toast and the release are posted as two tasks, with the toast first.
        TaskDispatcher.getInstance().runOnMainThread(new TaskDispatcher.Task() {
            @Override
            public void call() {
                Logger.info("soundSceneInfo", "[processError] " + errorCode);
                switch (errorCode) {
                    case -110:
                        ToastUtil.postToastForced(getString(R.string.network_timeout));
                        break;
                    case 101:
                        ToastUtil.postToastForced(getString(R.string.network_no_available));
                        break;
                    default:
                        ToastUtil.postToastForced(getString(R.string.play_error));
                        break;
                }
            }
        });
        // Release runs with backByUser true, so music that was playing on entry resumes, and the
        // icon switches to paused.
        TaskDispatcher.getInstance().runOnMainThread(new TaskDispatcher.Task() {
            @Override
            public void call() {
                release(true);
                updatePlayPauseIcon(false);
            }
        });
    }
}
