package control;

import prefs.PreferenceStore;

/**
 * Counts, per kind of trial (member song, vinyl, Hi-Res, lossless, super quality), how many trials
 * the user listened to and how often the voice tip was played. The counts are kept on the device
 * and start again from 0 when another user logs in.
 */
public final class TryListenCounter {
    private static final String SECTION = "try_listen";
    private static final String[] KINDS = {"vip", "vinyl", "hires", "flac", "perfect"};
    private static final TryListenCounter INSTANCE = new TryListenCounter();

    private volatile boolean loaded;

    private TryListenCounter() {
    }

    public static TryListenCounter getInstance() {
        return INSTANCE;
    }

    /** Counting runs once the counts were loaded for the current user. */
    public boolean isEnabled() {
        return loaded;
    }

    /** Loads the counts for the current user; reset starts them from 0. */
    public void reload(boolean reset) {
        if (reset) {
            for (String kind : KINDS) {
                PreferenceStore.putInt(SECTION, kind + "_listen", 0, false);
                PreferenceStore.putInt(SECTION, kind + "_tip", 0, false);
            }
        }
        loaded = true;
    }

    private int get(String key) {
        return PreferenceStore.getInt(SECTION, key, 0);
    }

    private void set(String key, int value) {
        PreferenceStore.putInt(SECTION, key, value, false);
    }

    public int getVipListenNum() {
        return get("vip_listen");
    }

    public void setVipListenNum(int num) {
        set("vip_listen", num);
    }

    public int getVipTipPlayNum() {
        return get("vip_tip");
    }

    public void setVipTipPlayNum(int num) {
        set("vip_tip", num);
    }

    public int getVinylListenNum() {
        return get("vinyl_listen");
    }

    public void setVinylListenNum(int num) {
        set("vinyl_listen", num);
    }

    public int getVinylTipPlayNum() {
        return get("vinyl_tip");
    }

    public void setVinylTipPlayNum(int num) {
        set("vinyl_tip", num);
    }

    public int getHiresListenNum() {
        return get("hires_listen");
    }

    public void setHiresListenNum(int num) {
        set("hires_listen", num);
    }

    public int getHiresTipPlayNum() {
        return get("hires_tip");
    }

    public void setHiresTipPlayNum(int num) {
        set("hires_tip", num);
    }

    public int getFlacListenNum() {
        return get("flac_listen");
    }

    public void setFlacListenNum(int num) {
        set("flac_listen", num);
    }

    public int getFlacTipPlayNum() {
        return get("flac_tip");
    }

    public void setFlacTipPlayNum(int num) {
        set("flac_tip", num);
    }

    public int getPerfectListenNum() {
        return get("perfect_listen");
    }

    public void setPerfectListenNum(int num) {
        set("perfect_listen", num);
    }

    public int getPerfectTipPlayNum() {
        return get("perfect_tip");
    }

    public void setPerfectTipPlayNum(int num) {
        set("perfect_tip", num);
    }
}
