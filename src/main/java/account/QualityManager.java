package account;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import common.MusicQualityUtils;
import prefs.PreferenceStore;
import userinfo.UserInfoHelper;

/**
 * The play settings the user chooses, kept in the "PlayQuality" preferences: the quality songs play
 * in, how the play cache is used (a CacheConcurrencyStrategy or PlayCacheStrategy ordinal), the
 * quality of a try listen, and the volume that playback ducks to.
 */
public final class QualityManager {
    private static final String SECTION = "PlayQuality";
    private static final QualityManager INSTANCE = new QualityManager();

    private QualityManager() {
    }

    public static QualityManager getInstance() {
        return INSTANCE;
    }

    /** The ordinal of the quality the user chose to play in. */
    public int getCurrentQuality() {
        return PreferenceStore.getInt(SECTION, "quality", MusicQualityUtils.getDefaultQuality().ordinal());
    }

    public int getQuality() {
        return getCurrentQuality();
    }

    public int getDefaultQualityIndex() {
        return getCurrentQuality();
    }

    public void setQuality(int quality) {
        PreferenceStore.putInt(SECTION, "quality", quality, true);
    }

    /** A VIP may play every quality; others the free ones (up to HIGHQUALITY). */
    public boolean hasQualityRight() {
        return UserInfoHelper.isVip() || getCurrentQuality() <= MusicQuality.HIGHQUALITY.ordinal();
    }

    /** Try-listen points are granted by the VIP service; none are granted here. */
    public int getRemainingPoint() {
        return 0;
    }

    public int getCacheStrategy() {
        return PreferenceStore.getInt(SECTION, "cache_strategy", 0);
    }

    public void setCacheStrategy(int strategy) {
        PreferenceStore.putInt(SECTION, "cache_strategy", strategy, true);
    }

    public void setPlayCacheStrategy(int strategy) {
        setCacheStrategy(strategy);
    }

    /** The quality (by code) that a try listen plays in; empty when none is set. */
    public String getTryListenQuality() {
        return PreferenceStore.getString(SECTION, "try_quality", "");
    }

    public String getTryQualityType() {
        return getTryListenQuality();
    }

    public void setTryListenQuality(String quality) {
        PreferenceStore.putString(SECTION, "try_quality", quality == null ? "" : quality, true);
    }

    /** Whether high-quality playback is on: the SQ effect. */
    public boolean isSqMode() {
        return SqEffectManager.getInstance().isOpen();
    }

    public boolean isSuperSoundOn() {
        return SoundEffectManager.getInstance().isSuperSoundOn();
    }

    /** Downloads the song in the quality given. */
    public void downloadWithQuality(Music music, MusicQuality quality, boolean byUser) {
        DownloadManager.getInstance().download(music, quality);
    }

    /** The volume playback ducks to (0 to 1); 0 when none is stored. */
    public float getVolume() {
        return PreferenceStore.getFloat(SECTION, "duck_volume", 0f);
    }

    public void reset() {
        PreferenceStore.setFloat(SECTION, "duck_volume", 0f, true);
    }

    /** A temporary user the server gave this device, kept for the play requests. */
    public void applyTempUser(String token, String uid, String nickname) {
        PreferenceStore.putString(SECTION, "temp_uid", uid, false);
        PreferenceStore.putString(SECTION, "temp_token", token, false);
        PreferenceStore.putString(SECTION, "temp_nickname", nickname == null ? "" : nickname, true);
    }
}
