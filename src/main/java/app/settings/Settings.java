package app.settings;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;

/**
 * What the audiobook lists need of the audiobook player (Services.getSettings): the chapter it
 * plays and its play state.
 */
public interface Settings {

    ChapterBean getCurrentChapter();

    PlayProxy.Status getStatus();
}
