/*
 * Notifications a play manager sends about mute, volume, pre-start and failures.
 */
package playback;

import cn.zenrevik.bean.ErrorExtraInfo;

public interface PlayCallback {

    void setMute2(boolean mute);

    void notifyFailed(int errorCode, ErrorExtraInfo errorExtraInfo);

    void notifyPreStart(boolean success);

    void setVolume2(int newVol);

}
