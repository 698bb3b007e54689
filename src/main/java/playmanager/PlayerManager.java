package playmanager;

import audioeffect.AudioEffectConfig;
import careffect.CarEffectService;

/**
 * What the player is to play with: the car sound effect in force, that is the one chosen in the
 * list while its switch is on (CarEffectService), else none.
 */
public final class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The car effect in force, or null when none is chosen or its switch is off. */
    public AudioEffectConfig getCarEffect() {
        CarEffectService service = CarEffectService.getInstance();
        return service.isOn() ? service.getCurrentEffect() : null;
    }
}
