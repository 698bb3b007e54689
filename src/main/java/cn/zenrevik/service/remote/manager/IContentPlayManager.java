package cn.zenrevik.service.remote.manager;

import cn.zenrevik.bean.ContentPlayInfo;
import cn.zenrevik.bean.PlayContent;

import delegate.PlayDelegateListener;

/**
 * A play manager for one kind of content (player type): it plays PlayContent and reports through
 * the delegate listener.
 */
public interface IContentPlayManager extends IBasePlayManager {
    /** Whether this manager plays content of this player type. */
    boolean match(int playerType);

    void play(PlayContent content);

    void setDelegate(PlayDelegateListener delegate);

    ContentPlayInfo getPlayLogInfo();

    void setAppStatus(int status);

    void setFFTDataEnable(boolean enabled);

    void setPauseFailed(boolean pauseFailed);

    void openUltimateSound();

    void closeUltimateSound();
}
