package audioeffect;

import soundeffect.EffectConfig;

/**
 * One car sound effect as the server lists it: its id, the brand name it is shown under and the
 * car it was tuned for (also the key of the car's logo).
 */
public class AudioEffectConfig extends EffectConfig {
    private int id;
    private String name;
    private String carName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCarName() {
        return carName;
    }
}
