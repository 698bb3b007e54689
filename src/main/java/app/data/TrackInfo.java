package app.data;

// 轨迹（音乐）信息
public class TrackInfo {
    /**
     * Public mutable fields; name and url are null until assigned.
     */
    public String name;
    public String url;
    public int state;
    public long size;
    /**
     * Result of the track change that the relax player reports: a code and its message.
     */
    public int code;
    public String message;
}
