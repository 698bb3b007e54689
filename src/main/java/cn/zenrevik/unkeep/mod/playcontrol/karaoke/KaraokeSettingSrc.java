package cn.zenrevik.unkeep.mod.playcontrol.karaoke;

/**
 * Who changed a karaoke setting (speed, pitch, vocal and accompaniment volumes).
 */
public enum KaraokeSettingSrc {
    USER,
    AUTOSDK,
    RESTORE_ACC,
    RESTORE_VOCAL,
    ACC_NOW_SUPPORT,
    VOCAL_NOT_SUPPORT
}
