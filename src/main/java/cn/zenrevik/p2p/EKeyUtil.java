/*
 * Saves and looks up per-track keys in the "sec_ekey" preference store. saveEKey decodes the
 * server string with XorCipher and then ByteCipher, strips the device id, and stores the result
 * under a lowercase key built from rid, bitrate and format. getEKey rebuilds that key to read the
 * value back. checkFormat supplies a format based on bitrate whenever the given one parses as
 * NONE.
 */
package cn.zenrevik.p2p;

import logging.Logger;

import android.text.TextUtils;

import cn.zenrevik.base.bean.MusicFormat;
import cn.zenrevik.base.util.AudioConfig;
import cn.zenrevik.base.util.DeviceInfo;

import prefs.PreferenceStore;

import x.ByteCipher;
import x.XorCipher;

public class EKeyUtil {
    private static final String TAG = "EKeyUtil";

    /**
     * Example: rid 123, bitrate 320 and an unparseable format give "123-320k" followed by the MP3
     * key, all lowercased.
     */
    private static String getStringKey(long rid, int bitrate, String format) {
        return (rid + "-" + bitrate + "k" + checkFormat(bitrate, format)).toLowerCase();
    }

    public static String getEKey(long rid, int bitrate, String format) {
        format = checkFormat(bitrate, format);
        String strKey = getStringKey(rid, bitrate, format);
        return PreferenceStore.getString("sec_ekey", strKey, "");
    }

    /**
     * Skips checkFormat and the bitrate. Passing getEncryptFormat(bitrate, format) as the format
     * produces the same key that the three-argument form stores.
     */
    public static String getEKey(long rid, String format) {
        String strKey = (rid + "-" + format).toLowerCase();
        Logger.d(TAG, "playProcess -> getEKey strKey:" + strKey);
        return PreferenceStore.getString("sec_ekey", strKey, "");
    }

    /**
     * 解密服务器下发的ekey，去掉设备号后按歌曲保存
     */
    public static void saveEKey(String encodedEKey, long rid, int bitrate, String format) {
        Logger.i(TAG, "playProcess -> saveEKey 原始: " + encodedEKey + " rid" + rid + " bit" + bitrate + " format" + format);
        if (!TextUtils.isEmpty(encodedEKey)) {
            // If decoding throws, eKey stays empty and nothing is stored, so any earlier saved key
            // is kept.
            String eKey = "";
            try {
                byte[] buf = XorCipher.decodeToBytes(encodedEKey);
                eKey = new String(ByteCipher.decrypt(buf, ByteCipher.KEY)).trim();
            } catch (Exception e) {
                Logger.e(TAG, " m:saveEKey ", e);
            }
            Logger.i(TAG, "playProcess -> saveEKey eKey length: " + eKey.length());
            String deviceInfo = DeviceInfo.getDeviceId();
            if (!TextUtils.isEmpty(eKey)) {
                String strKey = getStringKey(rid, bitrate, format);
                String afterEKey = eKey.replace(deviceInfo, "");
                Logger.i(TAG, "playProcess -> saveEKey after eKey length: " + afterEKey.length() + " DeviceInfo.DEVICE_ID:" + deviceInfo
                        + " strKey:" + strKey);
                // Overwrites any key already saved for this rid, bitrate and format.
                PreferenceStore.putString("sec_ekey", strKey, afterEKey, false);
            }
        }
    }

    public static String checkFormat(int bitrate, String format) {
        MusicFormat mf = MusicFormat.parse(format);
        // 增加容错
        if (mf == MusicFormat.NONE) {
            // Only used when the format is unrecognised. Up to 96 gives AAC, 97 to 999 gives MP3,
            // up to the configured lossless maximum gives FLAC, and anything higher gives MFLAC.
            // For example, 128 gives the MP3 key.
            if (bitrate <= 96) {
                return MusicFormat.AAC.getKey();
            } else if (bitrate <= 999) {
                return MusicFormat.MP3.getKey();
            } else if (bitrate <= AudioConfig.getInstance().getMaxLosslessBitrate()) {
                return MusicFormat.FLAC.getKey();
            } else {
                return MusicFormat.MFLAC.getKey();
            }
        }
        return format;
    }

    public static String getEncryptFormat(int bitrate, String format) {
        format = checkFormat(bitrate, format);
        return (bitrate + "k" + format).toLowerCase();
    }
}
