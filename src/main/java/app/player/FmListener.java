package app.player;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.service.PlayDelegate;
import app.listener.BaseListener;

/**
 * Deprecated callback set: three methods receive an FMContent, with updates also flagging whether
 * content changed. Errors carry a PlayDelegate error code, and the remaining methods take no
 * arguments.
 */
@Deprecated
public interface FmListener extends BaseListener {
    void onFmContentChanged(FMContent content);

    void onFmContentLoaded(FMContent content);

    void onFmContentUpdated(FMContent content, boolean changed);

    void onFmError(PlayDelegate.ErrorCode errorCode);

    void onFmFinished();

    void onFmPaused();

    void onFmRefresh();

    void onFmReset();

    void onFmStarted();
}
