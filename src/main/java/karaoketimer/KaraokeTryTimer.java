package karaoketimer;

import android.os.Handler;
import android.os.Looper;

import account.PlayerManager;
import app.playcontrol.PlayControlImpl;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayProxy;
import karaokecycle.KaraokeCycleConfig;

/**
 * Counts the time sung in a karaoke trial: each second that karaoke plays adds to the time used
 * (kept in KaraokeCycleConfig), until the trial's total is reached. Then onUsedUp runs once.
 */
public final class KaraokeTryTimer {
    public static final KaraokeTryTimer INSTANCE = new KaraokeTryTimer();
    private static final int TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int totalMs;
    private int usedMs;
    private String musicId;
    private Runnable onUsedUp;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            PlayControlImpl control = PlayerManager.getPlayControl();
            if (control.isPlayKaraoke() && control.getStatus() == PlayProxy.Status.PLAYING) {
                usedMs += TICK_MS;
                Music music = control.getNowPlayingMusic();
                musicId = music == null ? null : String.valueOf(music.musicRid);
                KaraokeCycleConfig.INSTANCE.setCycle(totalMs, usedMs);
            }
            if (usedMs >= totalMs) {
                Runnable done = onUsedUp;
                onUsedUp = null;
                if (done != null) {
                    done.run();
                }
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    private KaraokeTryTimer() {
    }

    /** Starts a trial of totalMs, of which usedMs are already used. */
    public void start(int totalMs, int usedMs, Runnable onUsedUp) {
        stop();
        this.totalMs = totalMs;
        this.usedMs = usedMs;
        this.onUsedUp = onUsedUp;
        handler.postDelayed(tick, TICK_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public int getTotalMs() {
        return totalMs;
    }

    public int getUsedMs() {
        return usedMs;
    }

    /** Id of the song last sung in the trial. */
    public String getMusicId() {
        return musicId;
    }

    public boolean isUsedUp() {
        return totalMs > 0 && usedMs >= totalMs;
    }
}
