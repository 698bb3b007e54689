package galaxy;

import java.util.ArrayList;
import java.util.List;

import account.SoundEffectManager;
import app.player.SuperSoundListener;
import careffect.CarEffectService;
import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;
import event.EventBus;
import message.MessageIds;
import prefs.PreferenceStore;
import userinfo.UserInfoHelper;

/**
 * The super sound (galaxy) effect switch. The effect engine is the car unit's and is not part of
 * the app: this stand-in offers the effects listed below, keeps the chosen one in the settings
 * ("appconfig": key_galaxy_effect_switcher, key_galaxy_effect_id, key_galaxy_effect_name), hands
 * the switch to the player through SoundEffectManager and tells the super sound listeners.
 */
public class GalaxyEffectSwitch {
    private static final String SECTION = "appconfig";
    /** The effect type of the super sound in SoundEffectManager. */
    private static final int TYPE_SUPER_SOUND = 1;

    private static final int[] IDS = {501, 500, 996, 807, 604, 601, 600, 7, 16, 2, 14, 502, 504, 13, 505, 506,
            20, 19, 9, 50, 51, 53, 52, 54, 55, 58};
    private static final String[] NAMES = {"超纵音", "全景环绕", "智能音效", "5.1环绕", "电音", "宽场环绕", "近场环绕",
            "录音棚环绕", "3D环绕", "3D人声", "留声机", "清澈人声", "现场律动", "超高保真", "华丽复古", "开阔宽音", "重低音",
            "摇滚", "民谣", "KTV", "浴室", "音乐厅", "起居室", "小巷子", "停车场", "工作室"};

    public List<KwSuperSoundItem> getSupportedItems() {
        List<KwSuperSoundItem> items = new ArrayList<>();
        for (int i = 0; i < IDS.length; i++) {
            items.add(new KwSuperSoundItem(IDS[i], NAMES[i]));
        }
        return items;
    }

    public boolean isOn() {
        return SoundEffectManager.getInstance().isSuperSoundOn();
    }

    /** Makes item the chosen effect and turns it on or off; on turns the car effect off. */
    public void switchTo(KwSuperSoundItem item, boolean on) {
        PreferenceStore.putInt(SECTION, "key_galaxy_effect_id", item.id, true);
        PreferenceStore.putString(SECTION, "key_galaxy_effect_name", item.name, true);
        PreferenceStore.putBoolean(SECTION, "key_galaxy_effect_switcher", on, true);
        if (on && CarEffectService.getInstance().isOn()) {
            CarEffectService.getInstance().setOn(false);
        }
        apply(false);
        notifyChanged(item, on);
    }

    /** True goes back to the default sound: the effect is turned off. */
    public void setEnabled(boolean useDefault) {
        setClosed(useDefault);
    }

    public void setClosed(boolean closed) {
        PreferenceStore.putBoolean(SECTION, "key_galaxy_effect_switcher", !closed, true);
        apply(false);
        notifyChanged(null, !closed);
    }

    /**
     * Hands the switch to the player again. With checkLogin, an effect that is on without a valid
     * session is turned off first.
     */
    public void apply(boolean checkLogin) {
        if (checkLogin && isOn() && !UserInfoHelper.isSessionValid()) {
            PreferenceStore.putBoolean(SECTION, "key_galaxy_effect_switcher", false, true);
        }
        SoundEffectManager.getInstance().refresh(TYPE_SUPER_SOUND);
    }

    private static void notifyChanged(final KwSuperSoundItem item, final boolean on) {
        EventBus.getInstance().post(MessageIds.SUPER_SOUND, new EventBus.EventCallback<SuperSoundListener>() {
            @Override
            public void call() {
                ob.onSuperSoundItemChanged(item, on);
            }
        });
    }
}
