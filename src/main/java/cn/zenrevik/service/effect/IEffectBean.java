/*
 * Parcelable contract shared by the effect beans; its CREATOR hands reading to
 * EffectBeanFactory.create, so one creator restores any implementation from a Parcel.
 */
package cn.zenrevik.service.effect;

import android.os.Parcel;
import android.os.Parcelable;

import effects.EffectBeanFactory;

/**
 * 音效类型接口，通过{@link #CREATOR}从Parcel还原具体音效
 */
public interface IEffectBean extends Parcelable {

    Creator<IEffectBean> CREATOR = new Creator<IEffectBean>() {
        public IEffectBean createFromParcel(Parcel parcel) {
            return EffectBeanFactory.create(parcel);
        }

        public IEffectBean[] newArray(int size) {
            return new IEffectBean[size];
        }
    };
}
