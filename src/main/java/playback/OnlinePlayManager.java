/*
 * Plays songs, and on a second instance audiobook chapters, for the play service. play stores the
 * content, and startPlay stops the current play, cancels any pending link request and picks a
 * source. A local file plays at once; a song with a positive rid reuses a link left in prefetched
 * by prefetch or asks the server for one, whose callback starts playUrl only if the content is
 * still the one requested. playUrl hands the address to the MusicPlayCtrl, and setDelegate wraps
 * the listener in a ContentPlayDelegate that the player reports through.
 */
package playback;

import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import antisteal.AntiStealingListener;
import antisteal.AntiStealingRequest;
import antisteal.MusicAntiStealingRequest;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.service.ContentPlayer;
import cn.zenrevik.service.EffectPlayCtrl;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.PlayStateNotifier;
import cn.zenrevik.service.PlayTask;
import cn.zenrevik.service.remote.ContentPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;
import cn.zenrevik.service.remote.kwplayer.Spectrum;
import cn.zenrevik.service.remote.manager.IContentPlayManager;
import cn.zenrevik.unkeep.service.downloader.antistealing.InvalidSidType;
import delegate.PlayDelegateListener;
import encrypt.EncryptInfo;
import logging.Logger;
import playable.BasicPlayableChecker;
import vip.VipHelper;

/**
 * Manager of the songs (player type 1), and a second one of the audiobook chapters (type 4), which
 * come as songs of music type 5. A song with a local file plays from it; any other song first gets
 * its play link from the server (the anti-stealing request, in the quality the song may be played
 * in) and then plays from that address. A link fetched by prefetch is used for the next play of
 * that song.
 */
public final class OnlinePlayManager extends EffectPlayManager implements IContentPlayManager, Prefetcher {
    private static final String TAG = "OnlinePlayManager";
    /**
     * The two instances differ only in the player type that match accepts and that setDelegate
     * hands to ContentPlayDelegate.
     */
    private static final OnlinePlayManager INSTANCE = new OnlinePlayManager(1);
    private static final OnlinePlayManager BOOK_INSTANCE = new OnlinePlayManager(4);

    private final int type;

    /**
     * Set by setDelegate; registerDelegate and createCallback read whatever it holds at the moment
     * they run.
     */
    private ContentPlayDelegate contentDelegate;
    /**
     * The content last passed to play: link callbacks compare against it by identity, and replay
     * restarts it.
     */
    private PlayContent content;
    /**
     * The link request in flight for the current content; the next startPlay cancels it, and its
     * own callback clears it once the answer is used.
     */
    private AntiStealingRequest linkRequest;
    /**
     * Links fetched ahead, keyed by musicRid. They are only changed under this manager's lock:
     * removed in startPlay, put in the prefetch callback, cleared in clearPrefetch.
     */
    private final Map<Long, EncryptInfo> prefetched = new HashMap<>();
    /**
     * Format and bitrate of the address last given to the player, read by getPlayLogInfo; empty
     * and 0 until the first playUrl.
     */
    private String playFormat = "";
    private int playBitrate;

    private OnlinePlayManager(int type) {
        this.type = type;
    }

    public static OnlinePlayManager getInstance() {
        return INSTANCE;
    }

    /** The manager of the audiobook player. */
    public static OnlinePlayManager getBookInstance() {
        return BOOK_INSTANCE;
    }

    @Override
    public boolean match(int playerType) {
        return playerType == type;
    }

    @Override
    public void play(PlayContent content) {
        // The content is stored before startPlay, so an answer for earlier content fails the
        // identity check in the link callback.
        this.content = content;
        startPlay(content);
    }

    private synchronized void startPlay(PlayContent content) {
        // The earlier play and link request end first, so an old answer cannot start over the new
        // content.
        stop();
        cancelLinkRequest();
        Music music = content == null ? null : content.music;
        if (music == null) {
            // The error travels as its position in the enum, as every stopWithCode call here
            // passes it.
            stopWithCode(PlayDelegate.ErrorCode.FILENOTEXIST.ordinal());
            return;
        }
        // Player and delegate are set, and the pre-start notice sent, before either the local or
        // the online route starts playing.
        usePlayCtrl();
        registerDelegate();
        notifyPreStart2(false);
        // A path that is set but whose file is gone falls through to the online route, so a
        // deleted download of rid 123 is fetched as song 123.
        if (!TextUtils.isEmpty(music.filePath) && new File(music.filePath).exists()) {
            playUrl(music.filePath, content.continuePos, music.getBitrate(), music.fileFormat);
            return;
        }
        // Without a rid above 0 there is nothing to ask the server for.
        if (music.musicRid <= 0) {
            stopWithCode(PlayDelegate.ErrorCode.FILENOTEXIST.ordinal());
            return;
        }
        // a paid song that is neither a trial nor paid for by the user's VIP: refused with NEED_VIP
        if (!BasicPlayableChecker.isPlayable(music) && !music.trialFlag && !music.unlockedFlag
                && !VipHelper.isVipUser() && !VipHelper.isCarVip() && !VipHelper.isSuperVip()) {
            // For example, a song that is neither fluent nor free to stream, not a trial and not
            // unlocked, for an account of none of the three VIP kinds, stops here; any one of
            // these flags being true lets it go on.
            stopWithCode(PlayDelegate.ErrorCode.NEED_VIP.ordinal());
            return;
        }
        // remove, not get: a prefetched link serves a single play, and a later play of the same
        // song asks the server again.
        EncryptInfo link = prefetched.remove(music.musicRid);
        if (link != null) {
            // The format is derived from the link's bitrate alone, as in the callback below.
            playUrl(link.url, content.continuePos, link.bitrate, EKeyUtil.checkFormat(link.bitrate, ""));
            return;
        }
        // requested is captured so that a late answer for replaced content is dropped, leaving
        // linkRequest as the newer play set it.
        final PlayContent requested = content;
        linkRequest = requestLink(music, (request, success, errorCode, info, time) -> {
            if (this.content != requested) {
                return;
            }
            linkRequest = null;
            if (success && info != null && info.isSuccess()) {
                music.failCount = info.getFailCount(); // a trial's start and end, as the download cache keeps them
                music.linkRetry = info.getLinkRetry();
                playUrl(info.url, requested.continuePos, info.bitrate, EKeyUtil.checkFormat(info.bitrate, ""));
            } else {
                Logger.warn(TAG, "no play link for " + music.musicRid + ": " + errorCode);
                // A failed request or an unsuccessful answer is mapped by toErrorCode; with no
                // answer at all that is NETWORK_ERROR_ANTISTEALING.
                stopWithCode(toErrorCode(info).ordinal());
            }
        });
    }

    /**
     * Starts a request for the song at the quality index from QualityUtils, with answers delivered
     * on getHandler(), and returns it so that startPlay can cancel it. An invalid sid also goes to
     * contentDelegate, with a RemoteException ignored; each finished answer goes to the callback.
     */
    private AntiStealingRequest requestLink(Music music, LinkCallback callback) {
        MusicAntiStealingRequest request = new MusicAntiStealingRequest(new AntiStealingListener() {
            @Override
            public void onInvalidSid(InvalidSidType type, EncryptInfo encryptInfo, boolean needStopService) {
                try {
                    contentDelegate.PlayDelegate_AntiStealing_InvalidSid(type.ordinal(), encryptInfo.code);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onAntiStealingFinished(AntiStealingRequest req, boolean success, String errorCode,
                                               EncryptInfo encInfo, long antiStealingTime) {
                callback.onLink(req, success, errorCode, encInfo, antiStealingTime);
            }
        }, getHandler());
        AntiStealingRequest.Params params = new AntiStealingRequest.Params();
        params.music = music;
        params.quality = QualityUtils.getQualityIndex(music, true, true);
        request.request(params);
        return request;
    }

    private interface LinkCallback {
        void onLink(AntiStealingRequest request, boolean success, String errorCode, EncryptInfo info, long time);
    }

    /**
     * The checks run in a fixed order, so an answer that is both token-failed and invalid-sid
     * reports CHECK_TOKEN_FAILED; an answer matching no check counts as a network error, like no
     * answer.
     */
    private static PlayDelegate.ErrorCode toErrorCode(EncryptInfo info) {
        if (info == null) {
            return PlayDelegate.ErrorCode.NETWORK_ERROR_ANTISTEALING;
        }
        if (info.isTokenCheckFailed()) {
            return PlayDelegate.ErrorCode.CHECK_TOKEN_FAILED;
        }
        if (info.isInvalidSid()) {
            return PlayDelegate.ErrorCode.CHECK_INVALID_SID;
        }
        if (info.isOverseasNoCopyright()) {
            return PlayDelegate.ErrorCode.OVERSEAS_NOCOPYRIGHT;
        }
        if (info.isPlayDisabled()) {
            return PlayDelegate.ErrorCode.ANTISTEAL_DISABLEPLAYED;
        }
        return PlayDelegate.ErrorCode.NETWORK_ERROR_ANTISTEALING;
    }

    /**
     * With no player it does nothing, and format and bitrate stay as they were; otherwise it
     * records them before starting, so even after a throwing start, which stops with IO_ERROR, the
     * log describes this address.
     */
    private void playUrl(String url, int position, int bitrate, String format) {
        MusicPlayCtrl ctrl = (MusicPlayCtrl) getPlayCtrl();
        if (ctrl == null) {
            return;
        }
        playFormat = format == null ? "" : format;
        playBitrate = bitrate;
        try {
            ctrl.start(url, position, bitrate);
        } catch (IOException e) {
            Logger.warn(TAG, "play " + url + " failed: " + e.getMessage());
            stopWithCode(PlayDelegate.ErrorCode.IO_ERROR.ordinal());
        }
    }

    /**
     * Safe to call with nothing pending; it then does nothing.
     */
    private synchronized void cancelLinkRequest() {
        if (linkRequest != null) {
            linkRequest.cancel();
            linkRequest = null;
        }
    }

    /** Fetches the play link of the song ahead of its play. */
    @Override
    public void prefetch(PlayContent info) {
        // Only online songs are fetched: null content, a rid of 0 or less, or any set file path
        // returns at once. Only a successful answer is kept, and the request object is not stored,
        // so startPlay's cancel does not reach it.
        final Music music = info == null ? null : info.music;
        if (music == null || music.musicRid <= 0 || !TextUtils.isEmpty(music.filePath)) {
            return;
        }
        requestLink(music, (request, success, errorCode, link, time) -> {
            if (success && link != null && link.isSuccess()) {
                synchronized (this) {
                    prefetched.put(music.musicRid, link);
                }
            }
        });
    }

    @Override
    public synchronized void clearPrefetch() {
        prefetched.clear();
    }

    @Override
    public void setDelegate(PlayDelegateListener delegate) {
        // Each call builds a new ContentPlayDelegate. It is pushed to the player only if one
        // exists; otherwise startPlay registers it when it plays.
        this.contentDelegate = new ContentPlayDelegate(type);
        this.contentDelegate.setPlayDelegate(delegate);
        if (getPlayCtrl() != null) {
            registerDelegate();
        }
    }

    private void registerDelegate() {
        ((ContentPlayer) getPlayCtrl()).setContentDelegate(contentDelegate);
    }

    @NonNull
    @Override
    protected PlayCallback createCallback() {
        // The callback holds the delegate of the time of this call; a later setDelegate does not
        // reach it.
        return new PlayManagerCallback(contentDelegate);
    }

    @Override
    protected MusicPlayCtrl createPlayCtrl(int playerType) {
        return new MusicPlayCtrl(playerType);
    }

    /** Plays the current song again from where it is, as after a change of player. */
    @Override
    protected void replay() {
        // Does nothing before a first play, or while the player is in INIT or STOP. Otherwise a
        // position above 0 becomes the resume point, so 42000 ms replays from 42000, while 0 keeps
        // the earlier continuePos.
        if (content == null) {
            return;
        }
        int status = getStatus();
        if (status != PlayProxy.Status.INIT.ordinal() && status != PlayProxy.Status.STOP.ordinal()) {
            int currentPos = getCurrentPos();
            if (currentPos > 0) {
                content.continuePos = currentPos;
            }
            play(content);
        }
    }

    @Override
    public ContentPlayInfo getPlayLogInfo() {
        // Returns null with no player or while it is still in INIT; otherwise it joins the stored
        // content, format and bitrate with the speed and error info the player filled in.
        ContentPlayer ctrl = (ContentPlayer) getPlayCtrl();
        PlayLogInfo log = new PlayLogInfo();
        if (ctrl == null || !ctrl.fillPlayLog(log)) {
            return null;
        }
        ContentPlayInfo info = new ContentPlayInfo();
        info.content = content;
        info.format = playFormat;
        info.bitrate = playBitrate;
        info.averageSpeed = log.averageSpeed;
        info.errorExtraInfo = log.errorExtraInfo;
        return info;
    }

    @Override
    public void setAppStatus(int status) {
        if (getPlayCtrl() != null) {
            getPlayCtrl().setAppStatus(status);
        }
    }

    @Override
    public void setFFTDataEnable(boolean enabled) {
        if (getPlayCtrl() instanceof Spectrum) {
            ((Spectrum) getPlayCtrl()).setFFTDataEnableReceive(enabled);
        }
    }

    @Override
    public void setPauseFailed(boolean pauseFailed) {
    }

    @Override
    public void openUltimateSound() {
        if (getPlayCtrl() != null) {
            getPlayCtrl().openUltimateSound();
        }
    }

    @Override
    public void closeUltimateSound() {
        if (getPlayCtrl() != null) {
            getPlayCtrl().closeUltimateSound();
        }
    }

    /** The player of songs: an effect-capable player that reports through a state notifier. */
    static final class MusicPlayCtrl extends EffectPlayCtrl implements ContentPlayer {
        /**
         * The single notifier of this player. Every PlayTask from getPlayDelegate shares it, so a
         * delegate given to setContentDelegate reaches each task.
         */
        private final PlayStateNotifier notifier = new PlayStateNotifier();

        MusicPlayCtrl(int playerType) {
            super(playerType);
        }

        @Override
        protected PlayTask getPlayDelegate() {
            // A new PlayTask on each call, all around the same notifier.
            return new PlayTask(notifier);
        }

        /**
         * Stops without update, prepares a fresh task, plays the source from position, then
         * applies the effect settings again.
         */
        void start(String url, int position, int bitrate) throws IOException {
            stop(false);
            getPlayDelegate().prepare();
            playSource(url, position, bitrate, "");
            reapplyEffect();
        }

        @Override
        public void setContentDelegate(ContentPlayDelegate delegate) {
            notifier.setDelegate(delegate);
        }

        @Override
        public boolean fillPlayLog(PlayLogInfo info) {
            // A player still in INIT has no log to give, which makes getPlayLogInfo return null.
            if (getStatus() == PlayDelegate.Status.INIT.ordinal()) {
                return false;
            }
            info.download = false;
            return true;
        }

        /** Plays a song's local file; songs without one need their link first. */
        @Override
        public PlayDelegate.ErrorCode play(PlayContent content) {
            // It does not check that the file exists: a null or empty path gives NO_HTTP_URL, and
            // a failing start gives IO_ERROR instead of throwing.
            Music music = content == null ? null : content.music;
            if (music == null || TextUtils.isEmpty(music.filePath)) {
                return PlayDelegate.ErrorCode.NO_HTTP_URL;
            }
            try {
                start(music.filePath, content.continuePos, music.getBitrate());
                return PlayDelegate.ErrorCode.SUCCESS;
            } catch (IOException e) {
                return PlayDelegate.ErrorCode.IO_ERROR;
            }
        }
    }
}
