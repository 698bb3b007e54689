package cn.zenrevik.base.bean.quku;

import cn.zenrevik.base.bean.Music;

/**
 * A song as the music library lists it: a Music filled through setters by the library parsers.
 */
public class MusicInfo extends Music {

    public long getRid() {
        return musicRid;
    }

    public void setRid(long rid) {
        this.musicRid = rid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRedSong(boolean redSong) {
        this.redSong = redSong;
    }

    public void setBitSwitch(int bitSwitch) {
        this.bitSwitch = bitSwitch;
    }

    public void setPayVersion(int payVersion) {
        this.payVersion = payVersion;
    }

    /** The library's "fpay" field; "1" sets the song's ignore flag, as the song parser does. */
    public void setFpay(String fpay) {
        this.ignoreFlag = "1".equals(fpay);
    }

    public void setOverseasCopyright(String overseasCopyright) {
        this.overseasCopyright = overseasCopyright;
    }
}
