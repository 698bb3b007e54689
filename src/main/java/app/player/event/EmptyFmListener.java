/*
 * A no-op FmListener: every callback, from content changes through playback state to errors, has
 * an empty body, so a subclass overrides only the FM events it needs and the rest do nothing.
 */
package app.player.event;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.service.PlayDelegate;

import app.player.FmListener;

public class EmptyFmListener implements FmListener
{

    @Override
    public void onFmContentChanged(FMContent content) {}

    @Override
    public void onFmContentLoaded(FMContent result) {}

    @Override
    public void onFmContentUpdated(FMContent content, boolean changed) {}

    @Override
    public void onFmPaused() {}

    @Override
    public void onFmStarted() {}

    @Override
    public void onFmReset() {}

    @Override
    public void onFmFinished() {}

    @Override
    public void onFmRefresh() {}

    @Override
    public void onFmError(PlayDelegate.ErrorCode errorCode) {}
}
