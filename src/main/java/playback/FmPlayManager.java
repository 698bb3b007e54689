package playback;

import androidx.annotation.NonNull;

import cn.zenrevik.base.util.ContentConverter;
import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.ContentPlayer;
import cn.zenrevik.service.FmPlayCtrl;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.remote.ContentPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;
import cn.zenrevik.service.remote.kwplayer.Spectrum;
import cn.zenrevik.service.remote.manager.IContentPlayManager;

import logging.Logger;

import delegate.PlayDelegateListener;

public final class FmPlayManager extends AbsPlayManager implements IContentPlayManager {

    private static final FmPlayManager INSTANCE = new FmPlayManager();

    /**
     * Rebuilt on every setDelegate; createCallback reads it each time, so notifications go to the
     * latest delegate.
     */
    private ContentPlayDelegate contentDelegate;

    /**
     * Last content passed to play, used by replay and getPlayLogInfo.
     */
    private PlayContent content;

    private FmPlayManager() {
    }

    /**
     * 检查版权后交给 FmPlayCtrl 来播放
     *
     * @param content 要播放的节目
     */
    private void startPlay(PlayContent content) {
        // The previous playback stops first, even if the new content is then rejected.
        stop();

        if (ContentConverter.isNoCopyright(ContentConverter.convert(content))) {
            stopWithCode(PlayDelegate.ErrorCode.NOCOPYRIGHT.ordinal());
            return;
        }

        // usePlayCtrl must come first, because registerDelegate and the play call cast the
        // PlayCtrl it creates.
        usePlayCtrl();
        registerDelegate();

        // Pre-start is reported as successful before play is tried; a later failure is reported
        // separately.
        notifyPreStart2(false);
        PlayDelegate.ErrorCode result = ((ContentPlayer) getPlayCtrl()).play(content);

        // Failures are reported as the ErrorCode ordinal.
        if (result != PlayDelegate.ErrorCode.SUCCESS) {
            stopWithCode(result.ordinal());
        }
    }

    public static FmPlayManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void closeUltimateSound() {
    }

    /**
     * Returns null when there is no PlayCtrl or when it fills no log.
     */
    @Override
    public ContentPlayInfo getPlayLogInfo() {
        PlayLogInfo log = new PlayLogInfo();
        ContentPlayer playCtrl = (ContentPlayer) getPlayCtrl();
        if (playCtrl != null) {
            if (playCtrl.fillPlayLog(log)) {
                ContentPlayInfo info = new ContentPlayInfo();
                info.format = log.format;
                info.averageSpeed = log.averageSpeed;
                info.bitrate = log.bitrate;
                info.content = this.content;
                info.errorExtraInfo = log.errorExtraInfo;
                return info;
            }
        }
        return null;
    }

    /**
     * Claims only player type 5, the same value the content delegate is built with.
     */
    @Override
    public boolean match(int playerType) {
        return (playerType == 5);
    }

    @NonNull
    @Override
    protected PlayCallback createCallback() {
        return new PlayManagerCallback(contentDelegate);
    }

    @Override
    public void openUltimateSound() {
    }

    @Override
    public void play(PlayContent content) {
        this.content = content;
        startPlay(content);
    }

    @Override
    public void setAppStatus(int status) {
        if (getPlayCtrl() != null) {
            getPlayCtrl().setAppStatus(status);
        }
    }

    @Override
    public void setDelegate(PlayDelegateListener delegate) {
        Logger.info("FmPlayManager", "setDelegate delegate=" + delegate);
        this.contentDelegate = new ContentPlayDelegate(5);
        this.contentDelegate.setPlayDelegate(delegate);

        // Without a PlayCtrl, the delegate is attached later by registerDelegate in startPlay.
        if (getPlayCtrl() == null) {
            return;
        }

        ContentPlayer playCtrl = (ContentPlayer) getPlayCtrl();
        if (playCtrl != null) {
            playCtrl.setContentDelegate(this.contentDelegate);
        }
    }

    @Override
    public void setFFTDataEnable(boolean enabled) {
        ContentPlayer playCtrl = (ContentPlayer) getPlayCtrl();
        // No-op unless the PlayCtrl implements Spectrum.
        if (getPlayCtrl() instanceof Spectrum) {
            ((Spectrum) playCtrl).setFFTDataEnableReceive(enabled);
        }
    }

    @Override
    public void setPauseFailed(boolean isPauseFailed) {
    }

    /**
     * Restarts only when the status is neither INIT nor STOP. A position above 0 is saved as
     * continuePos, so 30000 becomes the resume point. play then goes through usePlayCtrl, which
     * rebuilds the PlayCtrl if the player type changed.
     */
    @Override
    protected void replay() {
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

    /**
     * Assumes a PlayCtrl already exists.
     */
    protected void registerDelegate() {
        ((ContentPlayer) getPlayCtrl()).setContentDelegate(this.contentDelegate);
    }

    @Override
    protected ContentPlayer createPlayCtrl(int playerType) {
        return new FmPlayCtrl(playerType);
    }
}
