/*
 * Creates the single shared play controller on first request and calls init on it once; the no-op
 * version is chosen when FM is disabled.
 */
package app.fm;

import cn.zenrevik.base.util.DeviceUtils2;

@Deprecated
public class PlayControlProvider {
    private static PlayControl instance;

    public synchronized static PlayControl getInstance() {
        if (instance == null) {
            if (DeviceUtils2.isFmDisabled()) {
                instance = new EmptyPlayControl();
            } else {
                instance = new PlaybackController();
            }
            instance.init();
        }

        return instance;
    }
}
