/*
 * Player extension that starts free radio and records a last-time value.
 */
package app.radio;

import app.player.control.Player;

public interface RadioManager extends Player{
    boolean startFreeRadio(long timediv, String source);
    void setLastTime(long lastTime);
}
