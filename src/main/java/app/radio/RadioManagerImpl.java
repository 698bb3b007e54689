/*
 * Implements RadioManager by passing free-radio playback to the PlayerManager singleton and
 * recording its timediv as lastTime; init and release do nothing.
 */
package app.radio;

import account.PlayerManager;

public class RadioManagerImpl implements RadioManager {
    private final String tag = "ZalvoTorMgrImpl";

    private long lastTime = 0;

    @Override
    public void init() {

    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public boolean startFreeRadio(long timediv, String source) {
        // lastTime is overwritten before playback starts, whether or not playTrack succeeds.
        lastTime = timediv;
        return PlayerManager.getInstance().playTrack(999999, "\u9650\u514d\u7535\u53f0", timediv, source);
    }

    @Override
    public void release() {
    }
}
