/*
 * Callback contract with a single no-argument notice of a headset change.
 */
package app.player;

import app.listener.BaseListener;

public interface HeadsetListener extends BaseListener {
    void onHeadsetChanged();
}
