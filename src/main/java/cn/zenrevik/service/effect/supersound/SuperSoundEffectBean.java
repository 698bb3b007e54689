/*
 * Effect bean keyed by the pair of type and id; both fields drive equals and hashCode, and
 * writeToParcel emits the tag 1 followed by type and id in the order the Parcel constructor reads
 * them.
 */
package cn.zenrevik.service.effect.supersound;

import android.os.Parcel;

import cn.zenrevik.service.effect.IEffectBean;

public class SuperSoundEffectBean implements IEffectBean {

    private int type;
    private int id;

    public SuperSoundEffectBean() {
    }

    /**
     * Field order must match writeToParcel: type first, then id, with the tag int already
     * consumed.
     */
    public SuperSoundEffectBean(Parcel parcel) {
        this.type = parcel.readInt();
        this.id = parcel.readInt();
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SuperSoundEffectBean) {
            SuperSoundEffectBean el = (SuperSoundEffectBean) o;
            return el.id == this.id && el.type == this.type;
        }
        return false;
    }

    /**
     * Combines both fields, e.g. type 2 and id 5 give 31*2+5 = 67; equal beans share both fields,
     * so they always hash alike.
     */
    @Override
    public int hashCode() {
        return 31 * type + id;
    }

    @Override
    public String toString() {
        return "SuperSoundEffectBean{" +
                "type=" + type +
                ", id=" + id +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 类型标记，供 IEffectBean.CREATOR 还原
        dest.writeInt(1);
        dest.writeInt(this.type);
        dest.writeInt(this.id);
    }
}
