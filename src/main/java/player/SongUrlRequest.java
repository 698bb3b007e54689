/*
 * Holds the fields of one song-address request, each with a plain getter and setter and no checks.
 * PlayerManager.play sets only rid and downType and leaves the rest at their defaults: null text,
 * priority 0 and timestamp 0.
 */
package player;

import cn.zenrevik.service.DownloadProxy;
import player.model.SignedPostCgiParam;

/**
 * Asks for the play or download address of one song: its id, the bitrate and format wanted, what
 * the file is for, and the signature values of the request.
 */
public class SongUrlRequest extends SignedPostCgiParam {
    /**
     * Song id; PlayerManager.play copies it from Music.musicRid.
     */
    private long rid;
    /**
     * Null unless a caller sets it, and PlayerManager.play does not.
     */
    private String bitrate;
    private String format;
    private String sig;
    /**
     * Stays 0 until setPriority runs.
     */
    private int priority;
    /**
     * PlayerManager.play sets this to PLAY when it builds the request.
     */
    private DownloadProxy.DownType downType;
    private String token;
    /**
     * Stays 0 until setTimestamp runs.
     */
    private long timestamp;

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DownloadProxy.DownType getDownType() {
        return downType;
    }

    public void setDownType(DownloadProxy.DownType downType) {
        this.downType = downType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
