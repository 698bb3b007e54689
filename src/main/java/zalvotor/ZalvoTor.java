/*
 * Player contract for the radio: playing state, display text, current rid and optional load
 * listener.
 */
package zalvotor;

import androidx.annotation.Nullable;

import control.Player;

public interface ZalvoTor extends Player {
    void setCallback(@Nullable RadioListener listener);

    boolean isPlaying();

    void sendComment(String msg);

    long getRid();

    String getDisplayName();
}
