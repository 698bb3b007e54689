package effects;

import android.os.Parcel;

import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.effect.car.AIEffectBean;
import cn.zenrevik.service.effect.car.CarEffectBean;
import cn.zenrevik.service.effect.supersound.SuperSoundEffectBean;
import cn.zenrevik.service.effect.vipersound.ViperSoundEffectBean;

/**
 * Rebuilds an effect bean from a parcel by the type tag that each bean writes first: 1 super
 * sound, 2 viper sound, 3 car effect, 4 AI effect. Another tag gives null.
 */
public final class EffectBeanFactory {

    private EffectBeanFactory() {
    }

    public static IEffectBean create(Parcel parcel) {
        switch (parcel.readInt()) {
            case 1:
                return new SuperSoundEffectBean(parcel);
            case 2:
                return ViperSoundEffectBean.fromParcel(parcel);
            case 3:
                return new CarEffectBean(parcel);
            case 4:
                return new AIEffectBean(parcel);
            default:
                return null;
        }
    }
}
