/*
 * Enum of four basic-mode player states, IDLE, STOP, PLAYING and DESTROY, holding no data.
 */
package cn.zenrevik.kwmusiccar.basic.player;

public enum BasicModePlayState {
    IDLE,
    STOP,
    PLAYING,
    DESTROY
}
