/*
 * Car effect identified solely by an integer id: equals and hashCode use only id, and parcelling
 * writes the tag 3 then the id, so source and label are not carried across a Parcel and come back
 * null.
 */
package cn.zenrevik.service.effect.car;

import android.os.Parcel;

import cn.zenrevik.service.effect.IEffectBean;

public class CarEffectBean implements IEffectBean {

    private int id;

    private String source;

    private String label;

    public CarEffectBean() {
    }

    /**
     * Reads the id as the next int, so the caller must already have consumed the tag int; source
     * and label stay unset.
     */
    public CarEffectBean(Parcel parcel) {
        this.id = parcel.readInt();
    }

    public String getSource() {
        return source;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CarEffectBean) {
            CarEffectBean carEffectBean = (CarEffectBean) obj;
            return carEffectBean.id == this.id;
        }
        return false;
    }

    /**
     * Returns the id itself, matching equals, so beans with the same id but different labels count
     * as one key in sets and maps.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "CarEffectBean{" +
                "id=" + id +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 类型标记，供 IEffectBean.CREATOR 还原
        dest.writeInt(3);
        dest.writeInt(this.id);
    }
}
