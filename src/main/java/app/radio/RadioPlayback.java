/*
 * Player extension for starting radio playback, either as a track with a timeDiv or by radio id.
 */
package app.radio;

import app.player.control.Player;

import cn.zenrevik.unkeep.base.bean.PlayFrom;

public interface RadioPlayback extends Player{
    boolean playTrack(int radioID, String radioName, long timeDiv, String source);
    boolean playRadio( int radioId, String radioName, String source, PlayFrom playFrom);
}
