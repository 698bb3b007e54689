/*
 * Runs a full-screen music-video page. It builds a playlist from the fragment arguments, resolves
 * each item to a video and an available quality through VideoApi, and hands that video to
 * KwVideoPlayer once audio focus is granted. Player callbacks, audio-focus changes, media-button
 * broadcasts and clicks all pass through sendPlayState, which maps an integer code to a
 * PlayerState status, starts or stops a refresh timer, and notifies car play and the media
 * session. Each timer tick repaints progress, titles and quality and hides idle controls. onCreate
 * must run before the view exists, because it reads the arguments and obtains the AudioManager
 * that later focus requests use.
 */
package cn.zenrevik.kwmusiccar.ui.mv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.QualityAdapter;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.log.sevicelevel.bean.PlayLog;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.view.KwVideoPlayer;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.mod.playcontrol.MVAntistealing;

import decoration.SpaceItemDecoration;

import app.activity.PlayController;
import app.activity.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import baseadapter.BaseListAdapter;

import logging.DebugLog;
import logging.Logger;

import event.EventBus;
import event.EventKeys;

import app.delegate.ModuleFacade;

import navigation.BundleUtils;
import navigation.NavManager;

import nowplaying.NowPlayingAdapter;

import app.ui.EventSubscriber;
import screen.SubscriberRegistry;

import org.ijkplayer.IMediaPlayer;
import org.json.JSONObject;

import page.FragmentHelper;
import page.PageCallback;

import app.player.event.EmptyPlayerListener;

import task.Cancelable;

import app.skin.SkinManager;

import skinview.SkinViewHelper;

import task.ResultTask;

import videoapi.ResultCallback;
import videoapi.VideoApi;

import kotlin.Unit;

/**
 * Serves as the video player's listener, as a page callback and as an event subscriber.
 * onViewCreated registers it with SubscriberRegistry and onDestroyView unregisters it.
 */
public class MvFragment extends BaseKuwoFragment implements KwVideoPlayer.VideoListener, PageCallback, EventSubscriber {
    /**
     * Holds the last recorded track and an integer state code. A user skip sets the code to 1
     * unless it is already 2; onError sets it to 2 and onCompletion sets it to 0.
     */
    PlayState playState;

    /**
     * 当前播放的视频项
     */
    private Video playingVideo;
    /**
     * 当前待播放的视频项
     */
    private Video pendingVideo;

    /**
     * Spinner inside the tip layout, shown instead of the tip text when showTip is called with
     * type 1.
     */
    private ProgressBar loadingProgress;
    // 是否返回后台
    private boolean pausedInBackground;
    // 是否手动暂停
    private boolean pausedByUser;
    //视频时长
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    /**
     * True while the user drags the seek bar, so updateViews leaves the bar and the time texts
     * alone and does not overwrite the drag. onSeekComplete and loadMusic clear it.
     */
    private boolean isSeeking;
    private ImageView playPauseIcon;
    private TextView songNameText;
    private TextView artistNameText;
    private RecyclerView playlistView;
    /**
     * Shares the playList instance through setList, so items added to playList appear in the
     * adapter.
     */
    private NowPlayingAdapter playlistAdapter;
    private View playlistLayout;
    /**
     * Tip overlay for loading and error messages. While it is visible, updateBufferingView keeps
     * the buffering indicator hidden.
     */
    private View tipLayout;
    private TextView tipText;

    private View bufferingLayout;
    private View qualitySelectLayout;

    /**
     * Wall-clock time of the last click, scroll or control reveal. In landscape, updateViews hides
     * the controls once more than 5000 ms have passed since this time.
     */
    private AtomicLong lastInteractionTime;
    /**
     * Refreshed from the player on every updateViews call. It stays -1 until the first refresh.
     */
    private long playbackPosition = -1;
    private boolean pendingSeek;
    /**
     * Latest percentage from onBufferingUpdate. updateViews scales it by the duration to get the
     * seek bar's secondary progress.
     */
    private int bufferPercent;
    /**
     * Allows one automatic reload after a playback error. onStartPlaying resets it, so every track
     * that starts successfully gets a new retry.
     */
    private boolean hasRetried = false;
    //播放列表相关
    public final List<KwMusic> playList = new ArrayList<>();
    /**
     * Index into playList of the item being shown. playNext and playPrevious wrap it around the
     * list size.
     */
    private int currentIndex;

    private View prevButton;
    private View nextButton;
    private TextView lowQualityText;
    private TextView highQualityText;
    private TextView bdQualityText;
    private TextView qualityText;
    private View playControlBg;
    private View playControlLayout;

    private View titleBarLayout;
    private View rootLayout;

    /**
     * Stays null until onViewCreated looks it up. Most helpers check it before use.
     */
    private KwVideoPlayer videoPlayer = null;
    /**
     * Every sendPlayState call clears this flag. Only codes 2, 3 and 7, and onPrepared, set it
     * again.
     */
    private boolean playActive = true;
    /**
     * Item being loaded or played. loadMusic assigns it before any request starts, and the async
     * callbacks update this same object.
     */
    private KwMusic currentMusic = null;
    //当前播放请求标签(视频类型)
    private String videoType;

    /**
     * Quality names parsed from the last successful quality response. While it is null,
     * showQualityDialog does nothing.
     */
    private List<String> qualityList;
    /**
     * Handles to outstanding requests, kept so onDestroy can cancel them.
     */
    private ResultTask<String> pendingSearchRequest;
    private Cancelable pendingSongRequest;
    private Cancelable pendingQualityRequest;

    //当前播放及选择清晰度
    private MVAntistealing.Quality currentQuality = MVAntistealing.Quality.LOW;
    /**
     * selectedQuality is what the user asked for. currentQuality is what selectAvailableQuality
     * actually chose from the offered list; the two differ when the requested one is not offered.
     */
    private MVAntistealing.Quality selectedQuality = currentQuality;
    /**
     * Snapshot of currentQuality that recordPlayEnd takes each time a play ends.
     */
    private MVAntistealing.Quality lastQuality = MVAntistealing.Quality.HIGH;

    /**
     * Periodic ticker that repaints the views and pushes the media-session state. startTimer and
     * stopTimer drive it.
     */
    private ViewScroller refreshTimer;
    /**
     * Guards startTimer and stopTimer so that repeated calls neither start a second run nor stop
     * twice.
     */
    private boolean timerRunning;
    /**
     * Kept so onDestroy can detach the same listener instance that onCreate attached.
     */
    private EmptyPlayerListener musicListener;

    /**
     * Type from the last showTip call. With 1 the spinner is shown. With 2 the text is shown, and
     * a tap on the tip reloads the current item.
     */
    private int tipType = 1;

    /**
     * Set by pauseVideo when it pauses a playing video and cleared by resumeVideo. showPlaylist
     * reads it to pick the adapter's status.
     */
    private boolean wasPaused = false;
    private AudioManager audioManager = null;

    /**
     * Tracks whether audio focus is currently held, updated by requestAudioFocus and the focus
     * listener.
     */
    private boolean focusLost = true;
    /**
     * True between onResume and onPause. It is one of the three conditions in canPlayInForeground.
     */
    private boolean resumed = false;

    /**
     * Set in onDestroyView and cleared in onViewCreated. While it is set, sendPlayStateInternal
     * ignores every code except 1.
     */
    private boolean destroyed = false;
    //播放状态
    private PlayerState.Status playerStatus = PlayerState.Status.INIT;
    /**
     * Read once when the fragment is constructed. Both media-session helpers do nothing when it is
     * false.
     */
    private final boolean mediaSessionSupported = ModuleFacade.impl.getMediaSessionModule().isSupported();

    /**
     * Handles taps in the playlist. onPlayerEvent also calls it to select an item by position.
     */
    private final BaseListAdapter.OnItemClickListener playlistClickListener = new BaseListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseListAdapter adapter, int position) {
            if (adapter instanceof NowPlayingAdapter) {
                NowPlayingAdapter playlistAdapter = (NowPlayingAdapter) adapter;
                // Rejects positions outside the adapter before reading an item.
                if (position < 0 || position >= adapter.getItemCount()) return;

                KwMusic selectedItem = (KwMusic) playlistAdapter.getItem(position);
                if (selectedItem == null) return;

                // Only a different track triggers a forced reload. Tapping the item already
                // playing, or tapping while nothing is loaded, just closes the playlist.
                if (currentMusic != null && !currentMusic.isSameTrack(selectedItem)) {
                    currentIndex = position;
                    if (playState.state != 2) {
                        playState.state = 1;
                    }
                    // Records the end of the current play before loadMusic replaces currentMusic,
                    // so the snapshot still refers to the old track.
                    recordPlayEnd(null, true);
                    loadMusic(selectedItem, selectedQuality, true);
                }
                lastInteractionTime.set(System.currentTimeMillis());
                hidePlaylist();
            }
        }
    };

    /**
     * Picks the portrait or landscape layout before the view is inflated and prepares the timer.
     * Views are bound later, in onViewCreated.
     */
    public MvFragment() {
        if (DeviceUtils.isVertical()) {
            setContentLayoutId(R.layout.fragment_mv_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_mv);
        }
        playState = new PlayState();
        lastInteractionTime = new AtomicLong(0);
        pendingSeek = false;

        // On every tick the timer repaints the page and reports the position and status to the
        // media session.
        refreshTimer = new ViewScroller(new ViewScroller.ScrollListener() {
            @Override
            public void onTick(ViewScroller scroller) {
                updateViews();
                updateMediaSessionState();
            }
        });
    }

    /**
     * The timer touches views, and sendPlayState can run from player callbacks or worker tasks, so
     * starting and stopping are posted to the main thread.
     */
    private void postStartTimer() {
        ThreadUtils.runOnMainThread(this::startTimer);
    }

    private void postStopTimer() {
        ThreadUtils.runOnMainThread(this::stopTimer);
    }

    /**
     * Playback may start only while the main activity is showing, this fragment is resumed, and
     * this fragment is the current one in NavManager. Any one of these failing defers playback.
     */
    private boolean canPlayInForeground() {
        Logger.info("MvFragment", "isMVCanPlay()-isMainActivityShowing:" + KwApp.isMainActivityShowing() + " isResume:" + resumed + " isTop:" + NavManager.isCurrentFragment(MvFragment.class));
        return KwApp.isMainActivityShowing() && resumed && NavManager.isCurrentFragment(MvFragment.class);
    }

    /**
     * Static check that the fragment currently on top of the navigation stack is an MvFragment.
     */
    public static boolean isMvOnTop() {
        return NavManager.getCurrentFragment() instanceof MvFragment;
    }

    /**
     * Second stage of loading: fetches the qualities offered for currentMusic's video, picks one,
     * and passes the video to videoCallback. With no video it marks the item as failed.
     */
    private void requestQuality() {
        if (currentMusic == null) {
            Logger.info("MvFragment", "requestQuality-currentKwMusic==null");
            return;
        }
        Logger.debug("MvFragment", "loadMv requestQuality:" + currentMusic.getType() + "quality" + selectedQuality.getName());


        final Video video = currentMusic.getVideo();
        if (video != null) {
            // Reports buffering (code 6) while the quality request is in flight.
            sendPlayState(6);
            pendingQualityRequest = VideoApi.requestQualities(video.getId(), new ResultCallback<String>() {
                @Override
                public void onResult(int tag, String msg, String qualities) {
                    // Drops the response when the fragment has been detached in the meantime.
                    if (!isAttached()) return;
                    if (tag == 0) {
                        // The response is a "|"-separated list. For example, "MP4|MP4UL" becomes a
                        // list of two names.
                        qualityList = Arrays.asList(qualities.split("\\|"));
                        // Keeps the user's choice when it is offered and otherwise falls back.
                        // selectedQuality is left untouched, so the next track tries the user's
                        // choice again.
                        currentQuality = selectAvailableQuality(qualityList, selectedQuality);
                        Logger.info("MvFragment", "qualityList is " + qualities +
                                ", user selected quality is " + selectedQuality.getName() +", real quality is " + currentQuality.getName());
                        updateViews();

                        // Stamps the chosen quality name on the video before the callback hands it
                        // to the player.
                        video.setQuality(currentQuality.getName());
                        videoCallback.onVideoReady(video);

                    } else {
                        // On a failed response, the error path shows the error tip and sends code
                        // 5.
                        ToastUtil.postToastForced("请求视频码率失败");
                        videoCallback.onVideoError(currentMusic);
                    }
                }
            });
        } else {
            // Without a video there is nothing to request, so the page goes straight to the failed
            // state.
            Logger.info("MvFragment", "requestQuality-currentKwMusic.getVideo()==null");
            if (currentMusic != null) {
                currentMusic.setPosition(2);
            }
            sendPlayState(5);
        }
    }

    /**
     * Reports a state for the current item. Callers needing another item use
     * sendPlayStateInternal, as onViewCreated does before currentMusic is set.
     */
    private void sendPlayState(int playState) {
        sendPlayStateInternal(playState, currentMusic);
    }

    /**
     * Maps a code to a PlayerState status and timer action. 0 gives INIT, 1 and 4 give STOP, 2
     * gives PLAYING, 3 gives PAUSE, 5 gives FAILED, 6 and 7 give BUFFERING, and any other code
     * gives INIT. Playing and buffering start the timer; every other code stops it.
     */
    private void sendPlayStateInternal(int playState, KwMusic music) {
        Logger.verbose("MvFragment", "sendMVPlayState playState:" + playState + " isDestroyView:" + destroyed);
        boolean updateProgress = false;
        // Cleared before the destroyed check, so even an ignored code leaves playActive false.
        playActive = false;
        // After onDestroyView only code 1 still goes out, which lets the final stop report reach
        // car play and the media session.
        if (!(destroyed && playState != 1)) {
            switch (playState) {
                case 0:
                    playerStatus = PlayerState.Status.INIT;
                    postStopTimer();
                    break;

                case 1:
                    playerStatus = PlayerState.Status.STOP;
                    postStopTimer();
                    updateProgress = true;
                    break;

                case 2:
                    playActive = true;
                    playerStatus = PlayerState.Status.PLAYING;
                    postStartTimer();
                    break;

                case 3:
                    playActive = true;
                    playerStatus = PlayerState.Status.PAUSE;
                    postStopTimer();
                    break;

                case 4:
                    playerStatus = PlayerState.Status.STOP;
                    postStopTimer();
                    break;

                case 5:
                    playerStatus = PlayerState.Status.FAILED;
                    postStopTimer();
                    break;

                case 6:
                    playerStatus = PlayerState.Status.BUFFERING;
                    postStartTimer();
                    break;

                case 7:
                    playActive = true;
                    playerStatus = PlayerState.Status.BUFFERING;
                    postStartTimer();
                    break;

                default:
                    playerStatus = PlayerState.Status.INIT;
                    postStopTimer();
                    break;
            }
            // Every accepted code is forwarded to car play with the item, then the buffering
            // indicator and media session are refreshed.
            KwCarPlay.notifyMvPlayState(getContext(), playState, music);
            updateBufferingView();
            // Only code 1 also pushes the music player's own state to car play.
            if (updateProgress) {
                KwCarPlay.notifyPlayerState(PlayerStateManager.getInstance().getPlayerState());
            }
            updateMediaSessionState();
        }
    }

    /**
     * Requests focus on AudioManager.STREAM_MUSIC (3) with AUDIOFOCUS_GAIN (1). A result of
     * AUDIOFOCUS_REQUEST_GRANTED (1) counts as success and notifies car play and the media-session
     * module.
     */
    private boolean requestAudioFocus() {
        Logger.debug("MvFragment", "requestAudioFocus");
        try {
            int result = audioManager.requestAudioFocus(audioFocusListener, 3, 1);
            if (result == 1) {
                KwCarPlay.notifyAudioFocus(App.getInstance(), 2, true);
                ModuleFacade.impl.getMediaSessionModule().setAudioFocusGranted(true);
                focusLost = false;
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            focusLost = true;
            ToastUtil.postToastForced("获取音频焦点失败");
            return false;
        }
    }

    /**
     * Abandons focus. The listener is kept so focus can be requested again when the view is recreated.
     */
    private void releaseAudioFocus() {
        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            ModuleFacade.impl.getMediaSessionModule().setAudioFocusGranted(false);
        }
    }

    /**
     * Resumes playback after taking focus; the resume itself runs on the worker. Without focus it
     * pauses. When nothing was paused, it shows a retry tip and sends the failed code.
     */
    public void togglePlay() {
        if (requestAudioFocus()) {
            ModuleFacade.impl.getWorker().post(this::resumeVideoTask, 3);
        } else {
            // pauseVideo returns true only if it actually paused something. That result decides
            // whether the error tip is also needed.
            boolean paused = pauseVideo();
            ToastUtil.postToastForced(getString(R.string.req_audio_focus_fail));
            if (!paused) {
                if (currentMusic != null) {
                    currentMusic.setPosition(1);
                }
                showTip("获取音频焦点失败，请点击重试", 2);
                sendPlayState(5);
            }
        }
    }

    /**
     * Wrapper returning a Unit-typed null so resumeVideo can be posted as a worker task.
     */
    private Unit resumeVideoTask() {
        resumeVideo();
        return null;
    }

    /**
     * Result channel of the loading pipeline: ready with a video, failed for an item, or loading
     * started.
     */
    public interface VideoCallback {
        void onVideoReady(Video video);
        void onVideoError(KwMusic music);
        void onVideoLoading(KwMusic music);
    }

    /**
     * Default implementation used by loadMusic and requestQuality.
     */
    private VideoCallback videoCallback = new VideoCallback() {
        @Override
        public void onVideoReady(final Video video) {
            // Stores the video as pending before posting. If playback cannot start now,
            // resumeVideo or onResume picks it up later.
            pendingVideo = video;
            ModuleFacade.impl.getWorker().post(() -> playOrHide(video), 1);
        }

        // Plays at once only in the foreground; otherwise it only hides the loading tip and the
        // video waits as pending.
        private Unit playOrHide(Video video) {
            if (canPlayInForeground()) {
                playVideo(video);
            } else {
                hideTip();
            }
            return null;
        }

        @Override
        public void onVideoError(KwMusic music) {
            // Shows a tappable error tip (type 2), so a tap on it reloads the item.
            showTip(KwApp.getInstance().getString(R.string.refresh_loading_error), 2);
            if (currentMusic != null) {
                currentMusic.setPosition(2);
            }
            sendPlayState(5);
        }

        @Override
        public void onVideoLoading(KwMusic music) {
            showTip(KwApp.getInstance().getString(R.string.alert_loading), 1);
        }
    };

    /**
     * Starts a new video only with audio focus held. playingVideo changes only when the player
     * exists, which is what resumeVideo compares against pendingVideo.
     */
    private void playVideo(Video video) {
        if (requestAudioFocus()) {
            if (videoPlayer != null) {
                videoPlayer.playVideo(video);
                // After this line pendingVideo and playingVideo are the same reference, so the
                // next resume continues the video instead of restarting it.
                playingVideo = video;
            }
        } else {
            ToastUtil.postToastForced("获取音频焦点失败");
            if (currentMusic != null) {
                currentMusic.setPosition(1);
            }
            showTip("获取音频焦点失败，请点击重试", 2);
            sendPlayState(5);
        }
    }

    /**
     * Handles every clickable view bound in onViewCreated. Each click first refreshes the idle
     * timestamp so the controls stay visible.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastInteractionTime.set(System.currentTimeMillis());
            int id = v.getId();
            switch (id) {
                case R.id.iv_back_2:
                case R.id.iv_back:
                    exitPage();
                    break;
                case R.id.iv_play_list:
                    showPlaylist();
                    break;
                case R.id.tv_low_quaity:
                    changeQualityAsync(MVAntistealing.Quality.LOW);
                    hideQualitySelect();
                    break;
                case R.id.tv_high_quaity:
                    changeQualityAsync(MVAntistealing.Quality.HIGH);
                    hideQualitySelect();
                    break;

                case R.id.tv_bd_quaity:
                    changeQualityAsync(MVAntistealing.Quality.BD);
                    hideQualitySelect();
                    break;

                case R.id.iv_play_pre:
                    if (playState.state != 2) {
                        playState.state = 1;
                    }
                    playPrevious();
                    break;
                case R.id.iv_play_pause:
                    // pausedByUser makes onResume skip its automatic resume until the user plays
                    // again.
                    if (videoPlayer.isPlaying()) {
                        pausedByUser = true;
                        pauseVideo();
                    } else {
                        togglePlay();
                    }
                    break;
                case R.id.iv_play_next:
                    if (playState.state != 2) {
                        playState.state = 1;
                    }
                    playNext(true);
                    break;
                case R.id.layout_playlist:
                    hidePlaylist();
                    break;
                case R.id.layout_tip:
                    // Only an error tip (type 2) reacts to a tap, by forcing a reload of the
                    // current item at the selected quality.
                    if (tipType == 2) {
                        recordPlayEnd(null, true);
                        loadMusic(currentMusic, selectedQuality, true);
                    }
                    break;
                case R.id.layout_title_bar:
                case R.id.layout_play_control:
                    // playlistVisible is true while quality selection is shown, so taps on these
                    // bars close it.
                    if (playlistVisible) {
                        hideQualitySelect();
                    }
                    break;

                case R.id.rootview:
                case R.id.videoview:
                    if (playlistVisible) {
                        hideQualitySelect();
                    } else {
                        // A tap on the video area toggles the controls, unless quality selection
                        // is open, in which case the tap only closes it.
                        setControlsVisible(!controlsVisible);
                    }
                    break;
                case R.id.tv_quality:
                case R.id.ll_quality:
                    showQualityDialog();
                    break;

            }
        }
    };

    /**
     * Posts the change to the worker so recording and the player switch happen off the click
     * handler.
     */
    private void changeQualityAsync(final MVAntistealing.Quality quality){
        ModuleFacade.impl.getWorker().post(() -> changeQuality(quality), 5);
    }

    /**
     * Does nothing when the requested quality is already current. Otherwise it sets both selected
     * and current quality, so later tracks also try this quality.
     */
    private Unit changeQuality(MVAntistealing.Quality quality) {
        if (quality != currentQuality) {
            selectedQuality = quality;
            currentQuality = quality;
            recordPlayEnd(null, true);
            Logger.info("MvFragment", "changeQuality " + quality.getName());
            sendPlayState(6);
            // Asks the player to switch stream quality, passing -1 as the second argument.
            // Buffering was reported just before.
            videoPlayer.changeQuality(currentQuality, -1);
        }
        return null;
    }

    /**
     * Repaints the page from the player's state; the timer calls it on every tick. It dereferences
     * currentMusic and the bound views, so it must run only after onViewCreated and loadMusic.
     */
    private void updateViews() {
        if (videoPlayer != null) {
            playbackPosition = videoPlayer.getCurrentPosition();
            updatePlayPauseIcon(videoPlayer.isPlaying());

            long duration = videoPlayer.getDuration();
            long position = playbackPosition;
            // Buffer percent times duration over 100. For example, 40% of 200000 gives 80000, in
            // the same units as the progress.
            int secondaryProgress = (int) (bufferPercent * duration / 100);

            // When the layout has no artist view, the name and author are joined with "-" in the
            // song view.
            if (artistNameText != null) {
                songNameText.setText(currentMusic.getName());
                artistNameText.setText(currentMusic.getAuthor());
            } else {
                songNameText.setText(currentMusic.getName() + "-" + currentMusic.getAuthor());
            }

            playlistAdapter.setPlayingIndex(currentIndex);

            // While dragging, the bar and texts keep the user's position until the seek completes.
            if (!isSeeking) {
                progressBar.setMax((int) duration);
                progressBar.setProgress((int) position);
                progressBar.setSecondaryProgress(secondaryProgress);

                // Formats as minutes and seconds. For example, 125000 ms gives 2 minutes and 5
                // seconds, so "02:05". Minutes are not capped at 59.
                long posSeconds = position / 1000 % 60;
                long durSeconds = duration / 1000 % 60;
                long posMinutes = position / 60000;
                long durMinutes = duration / 60000;
                String playTime = StringUtils.format("%02d:%02d", posMinutes, posSeconds);
                String totalTime = StringUtils.format("%02d:%02d", durMinutes, durSeconds);
                currentTimeText.setText(playTime);
                totalTimeText.setText(totalTime);
            }
        }

        if (currentQuality == MVAntistealing.Quality.LOW) {
            qualityText.setText("标清");
        } else if (currentQuality == MVAntistealing.Quality.HIGH) {
            qualityText.setText("超清");
        } else if (currentQuality == MVAntistealing.Quality.BD) {
            qualityText.setText("蓝光");
        }

        long now = System.currentTimeMillis();

        // Auto-hides the controls after more than 5000 ms without interaction, in landscape only.
        if (now - lastInteractionTime.get() > 5000 && !DeviceUtils.isVertical()) {
            setControlsVisible(false);
        }
        qualityText.setEnabled(true);
        updateNavButtons();
    }

    /**
     * Continues the already-loaded video and reports start right away instead of waiting for a
     * player callback.
     */
    private void continuePlay() {
        Logger.debug("MvFragment", "continuePlay()-videoView:" + videoPlayer);
        if (videoPlayer != null) {
            videoPlayer.continuePlay();
            onStartPlaying();
        }
    }

    /**
     * Chooses between the vertical and standard icon sets, then resolves the drawable through the
     * skin manager.
     */
    private void updatePlayPauseIcon(boolean playing) {
        int res;
        if (DeviceUtils.isVertical()) {
            res = playing ? R.drawable.vertical_lyric_btn_suspend : R.drawable.vertical_lyric_btn_play;
        } else {
            res = playing ? R.drawable.btn_pause : R.drawable.btn_play;
        }
        playPauseIcon.setImageDrawable(SkinManager.getInstance().getDrawable(res));
    }

    /**
     * Previous and next are enabled at full opacity only with more than one item; otherwise they
     * are disabled at half opacity.
     */
    private void updateNavButtons() {
        if (nextButton == null || prevButton == null) return;

        if (playList != null && playList.size() > 1) {
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setAlpha(1f);
            prevButton.setAlpha(1f);
        } else {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
            prevButton.setAlpha(0.5f);
        }
    }

    private void hideTip() {
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * Pauses when playing, or when the status is buffering. A pause error while buffering is
     * swallowed. It returns true after either case and false when there was nothing to pause or no
     * player.
     */
    private boolean pauseVideo() {
        if (videoPlayer != null) {
            Logger.debug("MvFragment", "videoPause isPlaying:" + videoPlayer.isPlaying());
            if (videoPlayer.isPlaying()) {
                wasPaused = true;
                videoPlayer.pause();
                updatePlayPauseIcon(false);
                playlistAdapter.notifyDataSetChanged();
                sendPlayState(3);
                return true;
            } else if (playerStatus == PlayerState.Status.BUFFERING) {
                try {
                    videoPlayer.pause();
                } catch (Exception e) {
                }
                sendPlayState(3);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts as the same video only when the player has a positive duration and both the track and
     * the quality match. Before a stream is loaded it always reports false, so loading goes ahead.
     */
    private boolean isSameVideo(KwMusic music, MVAntistealing.Quality quality) {
        long playerDuration = videoPlayer.getDuration();
        if (currentMusic == null || currentQuality == null || playerDuration <= 0 || !currentMusic.isSameTrack(music)) {
            return false;
        }
        return currentQuality.equals(quality);
    }

    /**
     * Returns 0 with no player or when the player throws, so media-session updates never fail on
     * the position.
     */
    public long getPlaybackPosition() {
        if (videoPlayer == null) return 0;
        try {
            return videoPlayer.getCurrentPosition();
        } catch (Exception e) {
            Logger.info("MvFragment", "getCurrentPos-e:" + e.getMessage());
            return 0;
        }
    }

    /**
     * Adds one type 4 item, built from the "key_video_id" parameter, as a video reference to be
     * looked up by id.
     */
    @Override
    protected void parseExtraParams(Bundle args, JSONObject params) {
        super.parseExtraParams(args, params);
        String videoId = params.optString("key_video_id");
        // The id string is converted with StringUtils.toInt before being set on the new Video.
        int vId = StringUtils.toInt(videoId);

        KwMusic kwMusic = new KwMusic();
        kwMusic.setType(4);
        Video video = new Video();
        video.setId(vId);
        kwMusic.setVideo(video);
        playList.add(kwMusic);
    }

    /**
     * Picks the requested quality if offered, otherwise the nearest lower one, otherwise the nearest higher one.
     */
    private static  MVAntistealing.Quality selectAvailableQuality(List<String> qualityList, MVAntistealing.Quality targetQuality) {
        // Example: if the target sits at ordinal 2 and only the names for ordinals 0 and 1 are
        // offered, the downward scan returns ordinal 1 first.
        if (qualityList.contains(targetQuality.getName())) {
            return targetQuality;
        } else {
            int targetIndex = targetQuality.ordinal();

            for (int i = targetIndex - 1; i >= 0; --i) {
                MVAntistealing.Quality fallback = MVAntistealing.Quality.values()[i];
                if (qualityList.contains(fallback.getName())) {
                    return fallback;
                }
            }

            // Reached only when nothing lower is offered; it returns the closest higher quality.
            for (int i = targetIndex + 1; i < MVAntistealing.Quality.values().length; ++i) {
                MVAntistealing.Quality upgrade = MVAntistealing.Quality.values()[i];
                if (qualityList.contains(upgrade.getName())) {
                    return upgrade;
                }
            }

            // When nothing in the enum is offered, the target is returned unchanged.
            return targetQuality;
        }
    }

    /**
     * Shows only the qualities found in qualityList and highlights the current one. An inline
     * selection layout is preferred; without it, a list dialog opens.
     */
    private void showQualityDialog() {
        if (qualityList == null || qualityList.isEmpty()) return;

        List<QualityAdapter.QualityItem> list = new ArrayList<>();
        for (int i = 0; i < qualityList.size(); i++) {
            if (qualityList.contains("MP4")) {
                SkinViewHelper.show(lowQualityText);
                QualityAdapter.QualityItem q = new QualityAdapter.QualityItem();
                q.setName(getString(R.string.mv_low_quaity));
                q.setQuality(MVAntistealing.Quality.LOW.ordinal());
                if (!list.contains(q)) {
                    list.add(q);
                }
            } else {
                SkinViewHelper.hide(lowQualityText);
            }
            if (qualityList.contains("MP4UL")) {
                SkinViewHelper.show(highQualityText);
                QualityAdapter.QualityItem q = new QualityAdapter.QualityItem();
                q.setName(getString(R.string.mv_high_quaity));
                q.setQuality(MVAntistealing.Quality.HIGH.ordinal());
                if (!list.contains(q)) {
                    list.add(q);
                }
            } else {
                SkinViewHelper.hide(highQualityText);
            }
            if (qualityList.contains("MP4BD")) {
                SkinViewHelper.show(bdQualityText);
                QualityAdapter.QualityItem q = new QualityAdapter.QualityItem();
                q.setName(getString(R.string.mv_bd_quaity));
                q.setQuality(MVAntistealing.Quality.BD.ordinal());
                if (!list.contains(q)) {
                    list.add(q);
                }
            } else {
                SkinViewHelper.hide(bdQualityText);
            }

            if (currentQuality.getName().equals("MP4")) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color), lowQualityText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_down), highQualityText, bdQualityText);
            } else if (currentQuality.getName().equals("MP4UL")) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color), highQualityText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_down), bdQualityText, lowQualityText);
            } else if (currentQuality.getName().equals("MP4BD")) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color), bdQualityText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_down), highQualityText, lowQualityText);
            }
        }
        // Marks quality selection as open, which makes back, control-bar and video taps close it
        // first.
        playlistVisible = true;

        // In layouts that have the inline panel, the three quality text views are the choices, and
        // their clicks go through clickListener.
        if (qualitySelectLayout != null) {
            qualitySelectLayout.setVisibility(View.VISIBLE);
            return;
        }
        int position = 0;
        int i = 0;
        for (QualityAdapter.QualityItem qualityItems : list) {
            if (qualityItems != null && qualityItems.getQuality() == currentQuality.ordinal()) {
                position = i;
            }
            i++;
        }
        // The dialog preselects the entry whose ordinal matches currentQuality and applies a pick
        // through changeQualityAsync.
        DialogUtils.showSelectListDialog(getContext(), list, position, new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter baseListAdapter, int pos) {
                QualityAdapter.QualityItem item = (QualityAdapter.QualityItem) baseListAdapter.getItem(pos);
                if (item != null) {
                    changeQualityAsync(MVAntistealing.Quality.values()[item.getQuality()]);
                }
                baseListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pauses the music player if it is playing or buffering, then either continues the current
     * video or starts the pending one. When pendingVideo is the same reference as playingVideo,
     * the player continues instead of reloading.
     */
    private void resumeVideo() {
        pausedByUser = false;
        Logger.debug("MvFragment", "videoStart isPlaying:" + videoPlayer.isPlaying());
        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        if (playerState.getStatus() == PlayerState.Status.PLAYING || playerState.getStatus() == PlayerState.Status.BUFFERING) {
            PlayController.getInstance().pauseByUser();
        }
        wasPaused = false;

        boolean requestAUDIOFocus = false;
        Video pending = pendingVideo;
        Video playing = playingVideo;
        // If both references are null, continuePlay still runs and reports start, but the icon is
        // not switched.
        if (pending == playing) {
            if (playing != null) {
                requestAUDIOFocus = true;
            }
            continuePlay();
        } else if (pending != null) {
            playVideo(pending);
            requestAUDIOFocus = true;
        }

        if (requestAUDIOFocus) {
            playlistAdapter.notifyDataSetChanged();
            updatePlayPauseIcon(true);
        }
    }

    /**
     * Stores the type even when the views are not bound yet, so a later tap on the tip still knows
     * whether to reload.
     */
    public void showTip(String tip, int type) {
        tipType = type;
        if (tipLayout != null && tipText != null && loadingProgress != null) {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(tip);
            if (type == 1) {
                tipText.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
            } else {
                loadingProgress.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
            }
            updateBufferingView();
        }
    }

    /**
     * The tip takes precedence: the buffering view shows only when no tip is visible and the
     * status is BUFFERING.
     */
    private void updateBufferingView() {
        View bufferingView = bufferingLayout;
        if (bufferingView != null) {
            if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
                bufferingView.setVisibility(View.INVISIBLE);
            } else if (playerStatus == PlayerState.Status.BUFFERING) {
                bufferingView.setVisibility(View.VISIBLE);
            } else {
                bufferingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void hidePlaylist() {
        playlistLayout.setVisibility(View.GONE);
    }

    private void hideQualitySelect() {
        playlistVisible = false;
        if (qualitySelectLayout != null) {
            qualitySelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls to the current item before showing the list, and tells the adapter whether to draw a
     * paused or playing marker.
     */
    private void showPlaylist() {
        playlistView.scrollToPosition(currentIndex);
        playlistLayout.setVisibility(View.VISIBLE);
        if (playlistAdapter != null) {
            playlistAdapter.setStatus(wasPaused ? PlayProxy.Status.PAUSE : PlayProxy.Status.PLAYING);
        }
    }
    /**
     * True while quality selection is open; showQualityDialog sets it and hideQualitySelect clears
     * it.
     */
    private boolean playlistVisible;

    /**
     * Showing the controls restarts the 5000 ms idle countdown. Hiding them also closes the
     * playlist and quality selection.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            lastInteractionTime.set(System.currentTimeMillis());
        } else {
            hidePlaylist();
            hideQualitySelect();
        }
        controlsVisible = visible;
        int visibility = (visible ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(visibility, playControlBg);
        if (playControlLayout != null) {
            playControlLayout.setVisibility(visibility);
        }
        if (titleBarLayout != null) {
            titleBarLayout.setVisibility(visibility);
        }
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    private boolean isPlaylistShowing() {
        return playlistLayout != null && playlistLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Worker task for a focus regain that resumes only while the main activity is showing.
     */
    private Unit resumeIfShowing() {
        if (KwApp.isMainActivityShowing()) {
            resumeVideo();
        }
        return null;
    }

    /**
     * Starts the ticker with an argument of 500 unless it is already running.
     */
    private Unit startTimer() {
        if (timerRunning) return null;

        Logger.info("MvFragment", "[start]" + "Timer");
        timerRunning = true;
        refreshTimer.start(500);
        return null;
    }

    private Unit stopTimer() {
        if (timerRunning) {
            Logger.info("MvFragment", "[stop]" + "Timer");
            timerRunning = false;
            refreshTimer.stop();
        }
        return null;
    }

    private Unit continuePlayTask() {
        continuePlay();
        return null;
    }

    /**
     * Clears the background-pause mark before resuming, so the next onResume does not resume
     * twice.
     */
    private Unit resumeAfterPause() {
        pausedInBackground = false;
        resumeVideo();
        return null;
    }

    /**
     * Skipping needs at least two items; with one item the media keys do nothing.
     */
    private boolean canPlayNext() {
        return this.playList.size() > 1;
    }

    private boolean canPlayPrevious() {
        return this.playList.size() > 1;
    }

    /**
     * Used both for focus loss and when the music player starts a track. It asks for a resume on
     * focus regain only if the page was in the foreground when it paused.
     */
    public void pauseForFocusLoss() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            pauseVideo();
            hideTip();

            if (canPlayInForeground()) {
                resumeOnFocusGain = true;
            }
        }
    }

    /**
     * Snapshots a clone of the current track into playState and the current quality into
     * lastQuality. Callers invoke it before loadMusic swaps the item.
     */
    private void recordPlayEnd(String str, boolean isUserIntent) {
        if (currentMusic != null && currentMusic.getMusic() != null) {
            playState.music = currentMusic.getMusic().clone();
        }

        lastQuality = currentQuality;

        try {
            // Nothing more is done when no track has been captured yet.
            if (playState == null || playState.music == null) {
                return;
            }

            int state = playState.state;
            if (state != 2) {
                PlayLog.Result result = PlayLog.Result.End;
                if (isUserIntent) {
                    PlayLog.Result userResult = PlayLog.Result.User;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the resume flag before posting, so one focus regain triggers at most one resume.
     */
    private void resumeAfterFocusGain() {
        if (videoPlayer != null && !videoPlayer.isPlaying() && resumeOnFocusGain) {
            clearResumeOnFocusGain();
            ModuleFacade.impl.getWorker().post(() -> resumeIfShowing(), 4);
        }
    }

    /**
     * Fills playList from the arguments, leaving the page when there are no arguments or no usable
     * item. When parseParams returns true, the "kwmusic" entry is not read.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            exitPage();
            return;
        }
        if (parseParams(savedInstanceState, args)) {
            return;
        }

        KwMusic data = (KwMusic) BundleUtils.getValue(getArguments(), "kwmusic");
        if (data == null) {
            exitPage();
            return;
        }
        // A type 3 item is expanded into one type 2 entry per video, starting at the item's index;
        // any other type is played as given.
        if (data.getType() == 3) {
            List<Video> videos = data.getVideos();
            if (!videos.isEmpty()) {
                for (Video video : videos) {
                    KwMusic kwMusic = new KwMusic();
                    kwMusic.setType(2);
                    kwMusic.setVideo(video);
                    // Overwritten on each pass, so videoType ends up as the type of the last video
                    // in the list.
                    videoType = video.getType();
                    playList.add(kwMusic);
                }
            }
            currentIndex = data.getIndex();
        } else {
            playList.add(data);
        }
    }

    /**
     * Advances with wrap-around and forces a load at the selected quality. It expects a non-empty
     * playlist.
     */
    private void playNext(boolean fromUser) {
        Logger.debug("MvFragment", " playNext");
        if (playlistVisible) {
            hideQualitySelect();
        }

        // Example: with three items and index 2, the increment gives 3 and 3 % 3 wraps to 0.
        int nextIndex = currentIndex = ++currentIndex % playList.size();
        KwMusic nextMusic = playList.get(nextIndex);
        recordPlayEnd(null, fromUser);
        loadMusic(nextMusic, selectedQuality, true);
    }

    public void playPrevious() {
        Logger.debug("MvFragment", " playPre");
        if (playlistVisible) {
            hideQualitySelect();
        }

        // Adding the size before subtracting keeps the result non-negative. With three items,
        // index 0 gives (0 + 3 - 1) % 3 = 2.
        int index = (currentIndex + playList.size() - 1) % playList.size();
        currentIndex = index;
        KwMusic prevItem = playList.get(index);
        recordPlayEnd(null, true);
        loadMusic(prevItem, selectedQuality, true);
    }

    @Override
    protected boolean shouldShowNavBar() {
        return false;
    }
    //region MediaButtonReceiver
    private MediaButtonReceiver mediaButtonReceiver = new MediaButtonReceiver();

    /**
     * Handles media-button broadcasts while this page can play in the foreground. A non-hardware
     * broadcast must carry a key accepted by KwApp.hasRightKey.
     */
    private class MediaButtonReceiver extends BroadcastReceiver {
        final static String ACTION_MEDIA_BUTTON = "cn.zenrevik.kwmusicauto.action.MEDIA_BUTTON";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("MvFragment", "action:" + action);
            // Checked first, so key presses while the page is hidden or paused are ignored.
            if (!canPlayInForeground()) {
                Logger.info("MvFragment", "KwMediaReceiver-onReceive-return");
                return;
            }

            if (action != null && action.equals(ACTION_MEDIA_BUTTON)) {
                boolean isHardButton = intent.getBooleanExtra("Hardware_MediaButton", false);
                Logger.info("MvFragment", "onReceive-isHardButton:" + isHardButton);
                if (!isHardButton && !KwApp.hasRightKey(intent.getStringExtra("kuwo_key"))) {
                    return;
                }
                if (!KwApp.isMainActivityShowing()) {
                    Logger.info("MvFragment", "onReceive-!KwApp.isMainActivityShowing()-return");
                    return;
                }
                String key = intent.getStringExtra("EXTRA");
                Logger.info("MvFragment", "onReceive-key:" + key);

                if ("MEDIA_PRE".equals(key)) {
                    if (canPlayPrevious()) {
                        playPrevious();
                        return;
                    }
                    return;
                } else if ("MEDIA_NEXT".equals(key)) {
                    if (canPlayNext()) {
                        playNext(true);
                        return;
                    }
                    return;
                } else if ("MEDIA_PLAY".equals(key)) {
                    togglePlay();
                    return;
                } else if ("MEDIA_PAUSE".equals(key)) {
                    pauseVideo();
                    return;
                } else if ("MEDIA_MUTE".equals(key)) {
                    return;
                } else if ("MEDIA_PLAY_PAUSE".equals(key)) {
                    // Here the player is paused directly, without the icon, playlist and state
                    // updates that pauseVideo performs.
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                        return;
                    } else {
                        togglePlay();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Maps an external player event to a playlist selection at that position, once the list views
     * exist.
     */
    @Override
    public void onPlayerEvent(int position) {
        super.onPlayerEvent(position);

        if (playlistAdapter != null && getPlaylistView() != null) {
            playlistClickListener.onItemClick(playlistAdapter, position);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so key handling covers the whole
     * fragment lifetime, not just the view.
     */
    private void registerMediaButtonReceiver(Context context) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MediaButtonReceiver.ACTION_MEDIA_BUTTON);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(mediaButtonReceiver, intentFilter);
        } else {
            // From API 34 a receiver registered at runtime must declare whether it is exported.
            // RECEIVER_EXPORTED lets media-button broadcasts sent by other apps be delivered.
            context.registerReceiver(mediaButtonReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        Logger.info("MvFragment", "注册媒体按键");
    }

    /**
     * The field is set to null after unregistering, so a second call does nothing.
     */
    private void unregisterMediaButtonReceiver(Context context) {
        if (mediaButtonReceiver != null) {
            context.unregisterReceiver(mediaButtonReceiver);
            mediaButtonReceiver = null;
            Logger.info("MvFragment", "【取消】" + "注册媒体按键");
        }
    }
    //endregion

    //region  AudioManager.OnAudioFocusChangeListener
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus callbacks are handed to the main thread because the handler touches views and the
        // player.
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug("MvFragment", "focusChange:" + focusChange);
            ThreadUtils.runOnMainThread(() -> handleFocusChange(focusChange));
        }

        // AUDIOFOCUS_LOSS (-1) and AUDIOFOCUS_LOSS_TRANSIENT (-2) pause. The GAIN variants 1, 2
        // and 3 resume if a resume was requested. Other codes, such as a duck request, are
        // ignored.
        private Unit handleFocusChange(int focusChange) {
            if (focusChange != -2 && focusChange != -1) {
                if (focusChange == 1 || focusChange == 2 || focusChange == 3) {
                    resumeAfterFocusGain();
                    KwCarPlay.notifyAudioFocus(App.getInstance(), 2, true);
                    focusLost = false;
                }
            } else {
                pauseForFocusLoss();
                KwCarPlay.notifyAudioFocus(App.getInstance(), 1, true);
                focusLost = true;
            }
            return null;
        }
    };
    /**
     * Set by pauseForFocusLoss when it paused in the foreground, and consumed by
     * resumeAfterFocusGain.
     */
    private boolean resumeOnFocusGain = false;
    //endregion


    private boolean controlsVisible = true;

    /**
     * Resets the index and reads the arguments, so onViewCreated can pick the first item. It also
     * gets the AudioManager that every later focus request uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("MvFragment", "[onCreate]" + " isSupportMediaSession: " + mediaSessionSupported);
        currentIndex = 0;
        readArguments(savedInstanceState);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        //注册对媒体按键的监听
        registerMediaButtonReceiver(getContext());
        //注册音乐播放事件监听
        EventBus.getInstance().attach(EventKeys.MUSIC_PLAY, musicListener = new EmptyPlayerListener() {
            @Override
            public void onMusicChanged(Music music) {
                // When the music player changes track, the video is paused as if focus were lost.
                pauseForFocusLoss();
                DebugLog.error("MvFragment", "音乐开始播放");
            }
        });
    }

    /**
     * Undoes what onCreate set up and cancels any request still in flight, so late callbacks do
     * not arrive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterMediaButtonReceiver(getContext());

        EventBus.getInstance().detach(EventKeys.MUSIC_PLAY, musicListener);

        if (pendingSearchRequest != null) {
            pendingSearchRequest.cancel();
        }
        if (pendingSongRequest != null) {
            pendingSongRequest.cancel();
        }
        if (pendingQualityRequest != null) {
            pendingQualityRequest.cancel();
        }
    }


    /**
     * Flags the view as gone first, so sendPlayStateInternal drops every later code except the
     * stop sent here. Then it releases the player and focus, and still marks the media session
     * active.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;

        postStopTimer();

        if (videoPlayer != null) {
            videoPlayer.release();
        }

        releaseAudioFocus();
        sendPlayState(1);
        setMediaSessionActive();

        SubscriberRegistry.unregister(this);
    }

    /**
     * Marks the item as failed. On the first error it forces one reload at the selected quality; a
     * second error before a successful start shows a static error tip.
     */
    @Override
    public void onError(@Nullable IMediaPlayer iMediaPlayer, int what, int extra) {
        Logger.info("MvFragment", "onError-what:" + what + " extra:" + extra + " hastryLoad:" + hasRetried);
        playState.state = 2;
        if (currentMusic != null) {
            currentMusic.setPosition(3);
        }
        sendPlayState(5);
        if (hasRetried) {
            showTip("播放错误", 2);
        } else {
            hasRetried = true;
            loadMusic(currentMusic, selectedQuality, true);
        }
    }

    /**
     * A failed stream-URL fetch goes through the same error and retry path, with the code passed
     * as the error value.
     */
    @Override
    public void onFetchResUrlError(@Nullable String url, int code, @Nullable String data) {
        onError(null, code, -1);
    }
    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {}

    /**
     * Reports playing (code 2) once buffering finishes.
     */
    @Override
    public void onBufferEnd() {
        Logger.debug("MvFragment", "onBufferEnd");
        playerStatus = PlayerState.Status.PLAYING;
        sendPlayState(2);
    }

    /**
     * Code 7 reports buffering while keeping playActive true, unlike code 6, which the loading
     * stages use.
     */
    @Override
    public void onBufferStart() {
        Logger.debug("MvFragment", "onBufferStart");
        sendPlayState(7);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        bufferPercent = percent;
    }

    /**
     * Reports stop, then advances to the next item as an automatic skip (fromUser false). With one
     * item it reloads the same item.
     */
    @Override
    public void onCompletion() {
        Logger.debug("MvFragment", "onCompletion");
        playState.state = 0;
        sendPlayState(4);
        playNext(false);
    }

    /**
     * Remembers whether the video was playing, so onResume knows to resume it, and then pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        Logger.debug("MvFragment", "onPause");
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            pausedInBackground = true;
        }
        pauseVideo();
    }

    /**
     * Reports buffering, then checks again after a delay of 500. If the main activity is not
     * showing by then and pauseVideo finds nothing to pause, it still reports a pause.
     */
    @Override
    public void onPrepared() {
        Object[] args = new Object[1];
        KwVideoPlayer player = videoPlayer;
        if (player == null) {
            args[0] = "";
        } else {
            boolean playing = player.isPlaying();
            args[0] = playing;
        }

        final String message = StringUtils.format(" onPrepared isPlaying:%s", args);
        Logger.debug("MvFragment", message);

        sendPlayState(6);
        playActive = true;
        EventBus.getInstance().postDelayed(500, new EventBus.Task() {
            @Override
            public void call() {
                if (!KwApp.isMainActivityShowing() && !pauseVideo()) {
                    sendPlayState(3);
                }

            }
        });
    }

    /**
     * Unless the user paused, it retakes focus and resumes either a video that became ready while
     * hidden or one paused by onPause. Without focus it shows a retry tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Logger.debug("MvFragment", " onResume isPausedByUser:" + pausedByUser);

        if (!pausedByUser) {
            boolean requestAUDIOFocus = requestAudioFocus();
            if (requestAUDIOFocus) {
                if (pendingVideo != null) {
                   ModuleFacade.impl.getWorker().post(this::resumeAfterPause, 2);
                } else if (videoPlayer != null && !videoPlayer.isPlaying() && pausedInBackground) {
                    ModuleFacade.impl.getWorker().post(this::resumeAfterPause, 2);
                }
            } else {
                ToastUtil.postToastForced("获取音频焦点失败");
                showTip("获取音频焦点失败，请点击重试", 2);
                sendPlayState(5);
            }
        }
    }

    /**
     * Lets updateViews drive the seek bar again after a drag.
     */
    @Override
    public void onSeekComplete() {
        Logger.debug("MvFragment", "onSeekComplete");
        isSeeking = false;
    }

    /**
     * Throttled through ClickUtils.canClick, so repeated start callbacks are ignored. It resets
     * the retry allowance and hides the tip.
     */
    @Override
    public void onStartPlaying() {
        if (!ClickUtils.canClick("onStartPlaying")) {
            return;
        }
        Logger.debug("MvFragment", "onStartPlaying");
        hasRetried = false;
        hideTip();
        sendPlayState(2);
    }

    @Override
    public void onSurfaceCreated() {}

    @Override
    public void onPageEvent() {
        FragmentHelper.handlePageEvent(this);
    }

    /**
     * Records the end of the current play before leaving the page.
     */
    public void exitPage() {
        recordPlayEnd(null, true);
        NavManager.popBackStack();
    }

    /**
     * Back closes quality selection first, then the playlist. Only a back press with both closed
     * records the end and reaches the base handler.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playlistVisible) {
                hideQualitySelect();
                return true;
            }
            if (isPlaylistShowing()) {
                hidePlaylist();
                return true;
            }
            recordPlayEnd(null, true);
        }
        return super.onKeyEvent(keyCode, event);
    }

    /**
     * Binds every view and listener, then starts loading the current item. Any failure to fetch
     * the item at currentIndex, such as an empty playlist, leaves the page.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        destroyed = false;

        KwMusic currentItem;
        try {
            currentItem = playList.get(currentIndex);
        } catch (Exception e) {
            exitPage();
            return;
        }

        rootLayout = rootView.findViewById(R.id.rootview);
        ViewUtils.setOnClickListener(clickListener, rootLayout);
        currentTimeText = rootView.findViewById(R.id.tv_current_time);
        totalTimeText = rootView.findViewById(R.id.tv_total_time);
        playControlBg = rootView.findViewById(R.id.v_play_control_bg);
        playControlLayout = rootView.findViewById(R.id.layout_play_control);

        playlistLayout = rootView.findViewById(R.id.layout_playlist);
        playlistLayout.setOnClickListener(clickListener);
        bufferingLayout = rootView.findViewById(R.id.ll_buf_loading);

        playlistView = rootView.findViewById(R.id.rv_playlist);
        playlistView.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        if (!DeviceUtils.isVertical()) {
            playlistView.addItemDecoration(new SpaceItemDecoration(0, 2));
        }
        playlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastInteractionTime.set(System.currentTimeMillis());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
        });

        playlistAdapter = new NowPlayingAdapter(getContext());
        playlistAdapter.setOnItemClickListener(playlistClickListener);
        playlistAdapter.setList(playList);
        playlistView.setAdapter(playlistAdapter);
        onRecyclerViewCreated(playlistView);

        songNameText = rootView.findViewById(R.id.tv_song_name);
        artistNameText = rootView.findViewById(R.id.tv_artist_name);

        videoPlayer = rootView.findViewById(R.id.videoview);
        if (DeviceUtils.isVertical()) {
            videoPlayer.setStyle(false, true, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
        } else {
            videoPlayer.setStyle(false, false, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
            videoPlayer.setOnClickListener(clickListener);
        }
        videoPlayer.setVideoListener(this);

        tipLayout = rootView.findViewById(R.id.layout_tip);
        loadingProgress = rootView.findViewById(R.id.pb_loading);
        tipText = rootView.findViewById(R.id.tv_tip);

        playPauseIcon = rootView.findViewById(R.id.iv_play_pause);
        playPauseIcon.setOnClickListener(clickListener);

        qualitySelectLayout = rootView.findViewById(R.id.layout_quality_select);
        prevButton = rootView.findViewById(R.id.iv_play_pre);
        nextButton = rootView.findViewById(R.id.iv_play_next);

        rootView.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_back_2).setOnClickListener(clickListener);

        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        rootView.findViewById(R.id.iv_play_list).setOnClickListener(clickListener);
        rootView.findViewById(R.id.layout_play_control).setOnClickListener(clickListener);
        titleBarLayout = rootView.findViewById(R.id.layout_title_bar);
        titleBarLayout.setOnClickListener(clickListener);

        highQualityText = rootView.findViewById(R.id.tv_high_quaity);
        lowQualityText = rootView.findViewById(R.id.tv_low_quaity);
        bdQualityText = rootView.findViewById(R.id.tv_bd_quaity);
        ViewUtils.setOnClickListener(clickListener, lowQualityText, highQualityText, bdQualityText);

        progressBar = rootView.findViewById(R.id.seekbar_play_progress);
        tipLayout.setOnClickListener(clickListener);

        View qualityParent = rootView.findViewById(R.id.ll_quality);
        qualityText = rootView.findViewById(R.id.tv_quality);

        // Quality controls are hidden when videoType equals "8", the type copied from the last
        // video of a type 3 argument.
        int visibility = "8".equals(videoType) ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibility(visibility, qualityText, qualityParent);

        qualityText.setOnClickListener(clickListener);

        // Seeks only when the drag ends. isSeeking stays true until onSeekComplete, so the bar
        // does not jump back meanwhile.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoPlayer != null) {
                    videoPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        // Pauses the music player before the video starts, so the two do not play at once.
        PlayController.getInstance().pauseAndNotify(false);
        // Reports INIT for the item directly, since currentMusic is not set until loadMusic runs.
        sendPlayStateInternal(0, currentItem);
        // The first load always asks for LOW without forcing. isSameVideo is false while the
        // player has no duration, so the load proceeds.
        loadMusic(currentItem, MVAntistealing.Quality.LOW, false);
        // Runs after loadMusic so currentMusic is set before updateViews dereferences it.
        updateViews();

        SubscriberRegistry.register(this);
    }

    @Override
    public String getPageType() {
        return "Any";
    }

    @Nullable
    public KwMusic getCurrentMusic() {
        return currentMusic;
    }

    @Nullable
    public RecyclerView getPlaylistView() {
        return playlistView;
    }

    public void clearResumeOnFocusGain() {
        resumeOnFocusGain = false;
    }

    /**
     * First stage of loading: stops the player, shows the loading tip, and resolves the item to a
     * video. Types 1 and 4 are looked up through VideoApi by id; other types already carry a video
     * and go straight to requestQuality. Unless force is set, the same item at the same quality is
     * not reloaded.
     */
    public void loadMusic(final KwMusic music, final MVAntistealing.Quality quality, final boolean force) {
        pausedByUser = false;
        if (isSameVideo(music, quality) && !force) {
            Logger.info("MvFragment", "loadMv-return");
            return;
        }

        if (videoPlayer != null) {
            // Clears the pending video so a resume during loading cannot start the previous item.
            pendingVideo = null;
            try {
                videoPlayer.stop();
            } catch (Exception e) {
                Logger.info("MvFragment", "loadMv-stop-e:" + e.getMessage());
            }
        }

        currentMusic = music;
        videoCallback.onVideoLoading(music);
        isSeeking = false;
        setMediaSessionActive();

        Logger.debug("MvFragment", "loadMv currentKwMusic:" + currentMusic.getType() + "quality" + quality.getName());

        // Type 1 is looked up by its music's musicRid and type 4 by its video id. If a type 4 item
        // has no video, the id stays 0.
        if (music.getType() == 1 || music.getType() == 4) {
            sendPlayState(6);
            long ID = 0;
            if (music.getType() == 1) {
                ID = music.getMusic().musicRid;
            } else if (music.getType() == 4) {
                Video video = music.getVideo();
                if (video != null) {
                    ID = video.getId();
                }
            }

            //根据MV|Song的id找到VideoItem
            pendingSongRequest = VideoApi.requestVideos(ID, new ResultCallback<List<Video>>() {
                @Override
                public void onResult(int tag, String errMsg, List<Video> videoList) {
                    if (!isAttached()) return;
                    // Uses the first video returned and continues to the quality stage. An empty
                    // or failed result goes to the error path.
                    if (tag == 0 && videoList != null && videoList.size() > 0) {
                        currentMusic.setVideo(videoList.get(0));
                        requestQuality();
                    } else {
                        ToastUtil.postToastForced("请求歌曲视频失败");
                        videoCallback.onVideoError(currentMusic);
                    }
                }
            });
        } else {
            // Items that already carry a video skip the lookup.
            requestQuality();
        }
    }

    /**
     * Sends the status and position, narrowed to int, to the media session when that service
     * exists.
     */
    private void updateMediaSessionState() {
        if (mediaSessionSupported) {
            KwMediaSessionService mediaSessionService = KwMediaSessionService.getInstance();
            if (mediaSessionService != null) {
                long pos = getPlaybackPosition();
                mediaSessionService.onMvPlaybackStateChange(playerStatus, (int) pos);
            } else {
                Logger.warn("MvFragment", "[updateMediaSessionPlaybackState]: mediaSessionService is null");
            }
        }
    }

    private void setMediaSessionActive() {
        if (mediaSessionSupported) {
            ModuleFacade.impl.getMediaSessionModule().setActive(true);
        }
    }

    /**
     * Per-page record used by recordPlayEnd and the skip paths; the state starts at -1 until
     * something sets it.
     */
    static class PlayState {
        Music music;
        int state = -1;
    }
}
