package account;

import android.text.TextUtils;

import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.effect.supersound.SuperSoundEffectBean;
import prefs.PreferenceStore;
import userinfo.UserInfoHelper;

/**
 * The sound effect switches: the ultimate sound (臻品臻雅, for VIPs), the spatial lab and the super
 * sound, and the effect last handed to the player.
 */
public final class SoundEffectManager {
    private static final String SECTION = "SoundEffect";
    /** The effect type of the SQ switch. */
    private static final int TYPE_SQ = 3;
    private static final SoundEffectManager INSTANCE = new SoundEffectManager();

    private IEffectBean currentEffect;

    private SoundEffectManager() {
    }

    public static SoundEffectManager getInstance() {
        return INSTANCE;
    }

    public boolean isUltimateEffect() {
        return PreferenceStore.getBoolean(SECTION, "ultimate", false);
    }

    /** Turns the ultimate sound on for a VIP; false (and nothing changes) for anyone else. */
    public boolean openUltimateSound() {
        if (!UserInfoHelper.isVip()) {
            return false;
        }
        PreferenceStore.putBoolean(SECTION, "ultimate", true, true);
        PlayProxy proxy = MainService.getPlayProxy();
        if (proxy != null) {
            proxy.openUltimateSound();
        }
        return true;
    }

    public void closeUltimateSound() {
        PreferenceStore.putBoolean(SECTION, "ultimate", false, true);
        PlayProxy proxy = MainService.getPlayProxy();
        if (proxy != null) {
            proxy.closeUltimateSound();
        }
    }

    public boolean isSpatialLabOn() {
        return PreferenceStore.getBoolean(SECTION, "spatial_lab", false);
    }

    /** True when the user (not a song's own setting) turned the spatial lab on. */
    public boolean isUserSpatialLab() {
        return isSpatialLabOn() && PreferenceStore.getBoolean(SECTION, "spatial_lab_user", false);
    }

    /** Super sound is on when its switch is set and an effect is chosen. */
    public boolean isSuperSoundOn() {
        return PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false)
                && !TextUtils.isEmpty(PreferenceStore.getString("appconfig", "key_galaxy_effect_name", null));
    }

    public IEffectBean getCurrentEffect() {
        return currentEffect;
    }

    /**
     * Hands the player the effect of the type again, on (id 1) or off (id 0): type 3 follows the
     * SQ switch, the others the super sound.
     */
    public void refresh(int type) {
        SuperSoundEffectBean effect = new SuperSoundEffectBean();
        effect.setType(type);
        boolean on = type == TYPE_SQ ? SqEffectManager.getInstance().isOpen() : isSuperSoundOn();
        effect.setId(on ? 1 : 0);
        currentEffect = effect;
        PlayProxy proxy = MainService.getPlayProxy();
        if (proxy != null) {
            proxy.setEffect(effect);
        }
    }
}
