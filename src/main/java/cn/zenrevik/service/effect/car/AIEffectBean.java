/*
 * Effect bean carrying only an artist name; writeToParcel emits the tag 4 followed by the artist,
 * and the Parcel constructor reads just the artist back.
 */
package cn.zenrevik.service.effect.car;

import android.os.Parcel;

import cn.zenrevik.service.effect.IEffectBean;

/**
 * 智能匹配音效
 */
public class AIEffectBean implements IEffectBean {
    private String artist;

    public AIEffectBean() {
    }

    /**
     * Reads only the artist, so the parcel must already be past the leading tag int that
     * writeToParcel writes.
     */
    public AIEffectBean(Parcel parcel) {
        this.artist = parcel.readString();
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AIEffectBean{" +
                "artist='" + artist + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 类型标记，供 IEffectBean.CREATOR 还原
        dest.writeInt(4);
        dest.writeString(this.artist);
    }
}
