package playctl;

import app.fm.PlayerInfo;

/**
 * The song player as the now-playing screen holds it; PlayControlImpl is the one.
 */
public interface PlayControl extends PlayerInfo {
}
