package cn.zenrevik.bean;

/**
 * What a play manager reports about the content it played, for the play log.
 */
public class ContentPlayInfo {
    public PlayContent content;
    public String format;
    public int bitrate;
    public int averageSpeed;
    public ErrorExtraInfo errorExtraInfo;
}
