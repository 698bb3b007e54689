package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.bean.ErrorExtraInfo;

/**
 * What a player reports about the play that just ran, filled in by the player for the play log.
 */
public class PlayLogInfo {
    public String format;
    public int bitrate;
    public int averageSpeed;
    public boolean download;
    public ErrorExtraInfo errorExtraInfo;
}
