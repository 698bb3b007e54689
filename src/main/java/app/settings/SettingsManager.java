/*
 * A singleton that holds no state of its own and asks the PlayManager singleton on every call.
 */
package app.settings;

import app.fm.PlayManager;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;

/**
 * The audiobook player's state as Settings: read from the audiobook PlayManager.
 */
public class SettingsManager implements Settings {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    @Override
    public ChapterBean getCurrentChapter() {
        return PlayManager.getInstance().getCurrentChapter();
    }

    @Override
    public PlayProxy.Status getStatus() {
        return PlayManager.getInstance().getStatus();
    }
}
