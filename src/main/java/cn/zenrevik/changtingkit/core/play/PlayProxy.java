package cn.zenrevik.changtingkit.core.play;

/**
 * The audiobook player's side of playback: the states it reports.
 */
public interface PlayProxy {

    enum Status {
        INIT, PLAYING, BUFFERING, PAUSE, STOP
    }
}
