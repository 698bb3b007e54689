package careffect;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.player.SuperSoundListener;
import audioeffect.AudioEffectConfig;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;
import event.EventBus;
import galaxy.GalaxyEffectSwitch;
import message.MessageIds;
import parser.JsonBeans;
import prefs.PreferenceStore;

/**
 * The car sound effects' settings: the parameters of each effect (by id), kept in the "CarEffect"
 * preferences; a preset is the effect with its neutral parameters, made the player's car effect.
 * The effect chosen in the list is kept there too, and its switch as "appconfig"
 * key_car_effect_switcher.
 */
public final class CarEffectService {
    private static final String SECTION = "CarEffect";
    private static final CarEffectService INSTANCE = new CarEffectService();

    private CarEffectService() {
    }

    public static CarEffectService getInstance() {
        return INSTANCE;
    }

    /** The stored parameters of the effect; the neutral ones when none are stored. */
    public CarEffxParams getParams(int effectId) {
        CarEffxParams params = new CarEffxParams();
        String stored = PreferenceStore.getString(SECTION, "params" + effectId, "");
        if (stored.isEmpty()) {
            return params;
        }
        try {
            JSONObject json = new JSONObject(stored);
            JSONArray bands = json.optJSONArray("eq");
            for (int i = 0; bands != null && i < bands.length() && i < params.nEQBandsGain.length; i++) {
                params.nEQBandsGain[i] = bands.optInt(i);
            }
            params.nSpeakerCount = json.optInt("speakers");
            params.nLFreqSpkCompMode = json.optInt("lowComp");
            params.nHFreqSpkCompMode = json.optInt("highComp");
            params.nBassGain = json.optInt("bass");
            params.nClarity = json.optInt("clarity");
            params.n360Surround = json.optInt("surround", params.n360Surround);
            params.nImageEnhance = json.optInt("image", params.nImageEnhance);
            params.nRearvolume = json.optInt("rear");
        } catch (Exception e) {
            // unreadable parameters count as the neutral ones
        }
        return params;
    }

    public void setParams(int effectId, CarEffxParams params) {
        try {
            JSONObject json = new JSONObject();
            JSONArray bands = new JSONArray();
            for (int gain : params.nEQBandsGain) {
                bands.put(gain);
            }
            json.put("eq", bands).put("speakers", params.nSpeakerCount).put("lowComp", params.nLFreqSpkCompMode)
                    .put("highComp", params.nHFreqSpkCompMode).put("bass", params.nBassGain)
                    .put("clarity", params.nClarity).put("surround", params.n360Surround)
                    .put("image", params.nImageEnhance).put("rear", params.nRearvolume);
            PreferenceStore.putString(SECTION, "params" + effectId, json.toString(), true);
        } catch (Exception e) {
            // JSON takes every int, so nothing is lost here
        }
    }

    /** Gives the effect its neutral parameters and makes it the player's car effect. */
    public void applyPreset(Context context, int effectId) {
        setParams(effectId, new CarEffxParams());
        PlayProxy proxy = MainService.getPlayProxy();
        if (proxy != null) {
            proxy.setCarEffect(effectId);
        }
    }

    /** The car effect chosen in the list, or null before one is chosen. */
    public AudioEffectConfig getCurrentEffect() {
        try {
            return JsonBeans.fill(AudioEffectConfig.class, new JSONObject(PreferenceStore.getString(SECTION, "current", "")));
        } catch (Exception e) {
            return null;
        }
    }

    public void setCurrentEffect(AudioEffectConfig config) {
        try {
            JSONObject json = new JSONObject().put("id", config.getId()).put("name", config.getName())
                    .put("carName", config.getCarName());
            PreferenceStore.putString(SECTION, "current", json.toString(), true);
        } catch (Exception e) {
            // JSON takes these values, so nothing is lost here
        }
    }

    public boolean isOn() {
        return PreferenceStore.getBoolean("appconfig", "key_car_effect_switcher", false);
    }

    /**
     * Turns the chosen effect on (the super sound goes off) or off, makes it the player's car
     * effect (0 for none) and tells the super sound listeners.
     */
    public void setOn(boolean on) {
        final AudioEffectConfig config = getCurrentEffect();
        final boolean enabled = on && config != null;
        if (enabled) {
            new GalaxyEffectSwitch().setClosed(true);
        }
        PreferenceStore.putBoolean("appconfig", "key_car_effect_switcher", enabled, true);
        PlayProxy proxy = MainService.getPlayProxy();
        if (proxy != null) {
            proxy.setCarEffect(enabled ? config.getId() : 0);
        }
        EventBus.getInstance().post(MessageIds.SUPER_SOUND, new EventBus.EventCallback<SuperSoundListener>() {
            @Override
            public void call() {
                ob.onSuperSoundSelected(config, enabled);
            }
        });
    }
}
