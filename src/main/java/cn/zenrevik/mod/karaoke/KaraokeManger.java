package cn.zenrevik.mod.karaoke;

import java.util.Collections;
import java.util.Locale;

import account.PlayerManager;
import app.activity.PlayController;
import app.player.SearchListener;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import event.EventBus;
import karaokeanim.KaraokeReporter;
import karaokecycle.KaraokeCycleConfig;
import karaoketimer.KaraokeTryTimer;
import keys.ObserverKeys;
import logging.Logger;
import parser.ParserFactory;
import task.Cancelable;
import userinfo.UserInfoHelper;

/**
 * The karaoke trial: a user without VIP may sing songs that have an accompaniment for the time
 * that the server's trial config (/api/music/karaokeConfig, status 1 when on) gives in seconds.
 * KaraokeTryTimer counts the time sung; when it is used up, karaoke is turned off. The guide on the
 * player follows the trial's stage: try start, trying, finished on this song, and ended.
 */
public final class KaraokeManger {
    public static final KaraokeManger INSTANCE = new KaraokeManger();
    private static final String TAG = "KaraokeManger";
    private static final int STATE_TRY_START = 1;
    private static final int STATE_TRYING = 2;
    private static final int STATE_TRY_END = 3;
    private static final String CYCLE_TYPE = "cycle";

    private KaraokeConfigInfo configInfo;
    private int guideState;
    private Cancelable request;

    private KaraokeManger() {
    }

    public void init() {
        request = ServerCall.get("/api/music/karaokeConfig", Collections.emptyMap(),
                ParserFactory.forData(data -> KaraokeConfigInfo.Companion.parse(data.toString())), result -> {
                    request = null;
                    if (!result.isOk() || result.getData() == null) {
                        Logger.warn(TAG, "karaoke config: " + result.getCode() + " " + result.getMessage());
                        return;
                    }
                    configInfo = result.getData();
                    KaraokeTryTimer.INSTANCE.start(configInfo.getSeconds() * 1000,
                            KaraokeCycleConfig.INSTANCE.getCycleEndTime(), this::onTryUsedUp);
                    notifyConfigChanged("config");
                });
    }

    public void release() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        KaraokeTryTimer.INSTANCE.stop();
    }

    private void onTryUsedUp() {
        if (!UserInfoHelper.isVip() && PlayerManager.getPlayControl().isKaraokeOpen()) {
            PlayerManager.getPlayControl().setKaraoke(false, "karaokeTryEnd");
        }
        notifyConfigChanged("tryEnd");
    }

    private static void notifyConfigChanged(final String desc) {
        EventBus.getInstance().post(ObserverKeys.KARAOKE_CONFIG, new EventBus.EventCallback<SearchListener>() {
            @Override
            public void call() {
                ob.onSearchKeyword(desc);
            }
        });
    }

    public KaraokeConfigInfo getConfigInfo() {
        return configInfo;
    }

    public KaraokeConfigInfo getTryConfig() {
        return configInfo;
    }

    public int getTryStartType() {
        return STATE_TRY_START;
    }

    public int getStateTryStart() {
        return STATE_TRY_START;
    }

    public int getTryingType() {
        return STATE_TRYING;
    }

    public int getStateTrying() {
        return STATE_TRYING;
    }

    public int getTryEndType() {
        return STATE_TRY_END;
    }

    public int getStateTryEnd() {
        return STATE_TRY_END;
    }

    public String getCycleType() {
        return CYCLE_TYPE;
    }

    public int getGuideState() {
        return guideState;
    }

    public void setGuideState(int state) {
        guideState = state;
    }

    public void onGuideShown(int state) {
        guideState = state;
    }

    /** A start guide starts the trial (karaoke on); the other guides lead to the VIP page. */
    public void onGuideClick(int state, int pos) {
        Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
        KaraokeReporter reporter = KaraokeReporter.INSTANCE;
        KaraokeReporter.report(reporter.getPagePlaying(), pos, music == null ? 0 : music.artistId,
                music == null ? 0 : music.musicRid, state == STATE_TRY_START,
                state == STATE_TRY_START ? reporter.getResultOpen() : reporter.getResultVip());
        if (state == STATE_TRY_START) {
            PlayController.getInstance().setKaraoke(true, "karaokeGuide");
        } else {
            MainActivity activity = MainActivity.getActiveInstance();
            if (activity != null) {
                activity.openVipPage("karaoke", false);
            }
        }
    }

    /** Id of the song last sung in the trial. */
    public String getCurrentMusicId() {
        return KaraokeTryTimer.INSTANCE.getMusicId();
    }

    /** The text with the time in seconds put in its format place. */
    public String formatGuideText(String text, int timeMs) {
        return text == null ? "" : String.format(Locale.CHINA, text, timeMs / 1000);
    }

    public String formatTime(String text, int timeMs) {
        return formatGuideText(text, timeMs);
    }

    public boolean isKaraokeSupported(Music music) {
        return PlayerManager.getPlayControl().hasBcms(music);
    }

    public boolean isPlayKaraoke(Music music) {
        return music != null && music.equals(PlayerManager.getPlayControl().getNowPlayingMusic())
                && PlayerManager.getPlayControl().isPlayKaraoke();
    }

    /** Karaoke may be opened without VIP: the trial is on and not used up. */
    public boolean isFreeKaraoke() {
        return configInfo != null && configInfo.getStatus() == 1 && !KaraokeTryTimer.INSTANCE.isUsedUp();
    }

    /** Turns karaoke off for a new list and forgets the guide shown. */
    public void resetKaraoke() {
        guideState = 0;
        if (PlayerManager.getPlayControl().isKaraokeOpen()) {
            PlayerManager.getPlayControl().setKaraoke(false, "resetKaraoke");
        }
    }

    private boolean trialApplies(Music music) {
        return configInfo != null && configInfo.getStatus() == 1 && isKaraokeSupported(music) && !UserInfoHelper.isVip();
    }

    private boolean isTrialMusic(Music music) {
        return music != null && String.valueOf(music.musicRid).equals(getCurrentMusicId());
    }

    public boolean canShowKaraokeTryStart(Music music) {
        return trialApplies(music) && !isPlayKaraoke(music) && !KaraokeTryTimer.INSTANCE.isUsedUp();
    }

    public boolean canShowKaraokeTrying(Music music) {
        return trialApplies(music) && isPlayKaraoke(music) && !KaraokeTryTimer.INSTANCE.isUsedUp();
    }

    /** The trial was used up while singing this song. */
    public boolean canShowKaraokeTryFinish(Music music) {
        return trialApplies(music) && isTrialMusic(music) && KaraokeTryTimer.INSTANCE.isUsedUp();
    }

    /** The trial is used up, and this song was not the one it ended on. */
    public boolean canShowKaraokeTryEnd(Music music) {
        return trialApplies(music) && !isTrialMusic(music) && KaraokeTryTimer.INSTANCE.isUsedUp();
    }

    public boolean isKaraokeLimited(Music music) {
        return trialApplies(music) && KaraokeTryTimer.INSTANCE.isUsedUp();
    }

    public boolean canShowTryStart(Music music) {
        return canShowKaraokeTryStart(music);
    }

    public boolean canShowTrying(Music music) {
        return canShowKaraokeTrying(music);
    }

    public boolean canShowTryEnd(Music music) {
        return canShowKaraokeTryFinish(music);
    }

    public boolean canShowEnd(Music music) {
        return canShowKaraokeTryEnd(music);
    }
}
