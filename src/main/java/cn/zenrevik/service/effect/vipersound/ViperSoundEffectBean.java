/*
 * Effect bean holding one id, restored through the static fromParcel rather than a Parcel
 * constructor; writeToParcel emits the tag 2 followed by the id.
 */
package cn.zenrevik.service.effect.vipersound;

import android.os.Parcel;

import cn.zenrevik.service.effect.IEffectBean;

/**
 * 逸韵音效
 */
public class ViperSoundEffectBean implements IEffectBean {
    private int id;

    /**
     * Builds a fresh bean from the next int in the parcel, which must come after the already-read
     * tag; the class defines no equals, so comparison is by identity.
     */
    public static ViperSoundEffectBean fromParcel(Parcel source) {
        ViperSoundEffectBean viperSoundEffectBean = new ViperSoundEffectBean();
        viperSoundEffectBean.setId(source.readInt());
        return viperSoundEffectBean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ViperSoundEffectBean{" +
                "id=" + id +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 类型标记，供 IEffectBean.CREATOR 还原
        dest.writeInt(2);
        dest.writeInt(id);
    }
}
