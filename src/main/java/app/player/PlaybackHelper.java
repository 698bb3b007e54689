/*
 * Final class with a static method taking a KaraokePlayerListener and a target Music.
 */
package app.player;

import cn.zenrevik.base.bean.Music;

public final class PlaybackHelper {
    public static void notifyMusicChanged(KaraokePlayerListener listener, Music target) {
    }
}
