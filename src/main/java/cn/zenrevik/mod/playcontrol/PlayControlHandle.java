package cn.zenrevik.mod.playcontrol;

/**
 * A play control that a page holds and releases when its view goes away.
 */
public interface PlayControlHandle {
    void release();
}
