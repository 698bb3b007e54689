// Stand-in for ijkplayer's player interface: the app only names it in player callbacks; playing goes through the platform's android.media.MediaPlayer.
package org.ijkplayer;

public interface IMediaPlayer {
}
