/*
 * Round-trips effect beans through a Parcel and reads them back with IEffectBean.CREATOR, which
 * chooses the concrete bean from a leading type tag. An unknown tag gives null.
 */
package effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.effect.car.CarEffectBean;
import cn.zenrevik.service.effect.supersound.SuperSoundEffectBean;

@RunWith(RobolectricTestRunner.class)
public class EffectBeanFactoryTest {

    private static IEffectBean roundTrip(IEffectBean bean) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds the parcel so that the creator reads what writeToParcel wrote from the start.
        parcel.setDataPosition(0);
        IEffectBean read = IEffectBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void typeTagPicksTheBean() {
        CarEffectBean car = new CarEffectBean();
        car.setId(7);
        // The bean read back must equal the original, so every field that equals compares has to
        // be written and read in the same order.
        assertEquals(car, roundTrip(car));
        SuperSoundEffectBean sound = new SuperSoundEffectBean();
        sound.setType(1);
        sound.setId(501);
        assertEquals(sound, roundTrip(sound));

        Parcel unknown = Parcel.obtain();
        // A lone int 9 matches no bean type, so the creator returns null instead of a bean.
        unknown.writeInt(9);
        unknown.setDataPosition(0);
        assertNull(IEffectBean.CREATOR.createFromParcel(unknown));
        unknown.recycle();
    }
}
