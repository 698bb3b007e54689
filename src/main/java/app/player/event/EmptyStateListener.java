/*
 * A no-op CompositeListener: the network, background, screen-on and delayed view or tab update
 * callbacks all do nothing, so subclasses override only what they need.
 */
package app.player.event;

import app.player.CompositeListener;

public class EmptyStateListener implements CompositeListener
{

    @Override
    public void onNetworkChanged() {}

    @Override
    public void onBackgroundChanged() {}

    @Override
    public void updateViewDelay(boolean isForeground) {}

    @Override
    public void updateCurTabDelay(boolean immediately, boolean force) {}

    @Override
    public void XMsetModeMusic() {}

    @Override
    public void onScreenOn() {}
}
