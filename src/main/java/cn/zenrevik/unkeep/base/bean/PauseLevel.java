package cn.zenrevik.unkeep.base.bean;

/**
 * Who paused playback: the user, or something else such as another app taking audio focus.
 */
public enum PauseLevel {
    PAUSE_USER, PAUSE_OTHER
}
