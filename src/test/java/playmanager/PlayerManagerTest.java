package playmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pref.AppContextHolder;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theChosenCarEffectIsPlayedOnlyWhileItsSwitchIsOn() {
        assertNull(PlayerManager.getInstance().getCarEffect());
        PreferenceStore.putString("CarEffect", "current", "{\"id\":7,\"name\":\"A\",\"carName\":\"B\"}", true);
        PreferenceStore.putBoolean("appconfig", "key_car_effect_switcher", false, true);
        assertNull(PlayerManager.getInstance().getCarEffect());
        PreferenceStore.putBoolean("appconfig", "key_car_effect_switcher", true, true);
        assertEquals(7, PlayerManager.getInstance().getCarEffect().getId());
    }
}
