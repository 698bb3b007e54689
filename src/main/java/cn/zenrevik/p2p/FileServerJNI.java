/*
 * Java binding to the "kwekey" and "p2p" native libraries, which load when the class is first
 * used. Most methods are native: registering files, updating progress, linking, deleting,
 * encrypting and decrypting, and reading stored metadata. getBitrate parses the native format
 * string and falls back to DownloadCache when that fails. isTMEEncrypt compares the native version
 * with KW_ENCRYPT_TYPE_TME.
 */
package cn.zenrevik.p2p;

import logging.Logger;

import android.text.TextUtils;

import cn.zenrevik.base.util.MathUtils;
import cn.zenrevik.base.util.NativeLibLoader;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;

public class FileServerJNI {
    private static final String TAG = "FileServerJNI";

    /**
     * Encryption type codes. Values 1 to 3 are the ones accepted as encrypt_fmt by Encrypt, and 0
     * means none.
     */
    public static final int KW_ENCRYPT_TYPE_NON = 0;
    public static final int KW_ENCRYPT_TYPE_KWM = 1;
    public static final int KW_ENCRYPT_TYPE_TME = 2;
    public static final int KW_ENCRYPT_TYPE_TME_ORG = 3;

    static {
        NativeLibLoader.loadLibrary("kwekey");
        NativeLibLoader.loadLibrary("p2p");
    }

    /**
     * Shorthand that passes false as the second argument.
     */
    public static int init(int i) {
        return init(i, false);
    }

    public static native int init(int i, boolean t);

    //设置查询音乐信息的key和数据格式
    //maxLossKBps 无损上限bps
    public static native void setFile(String path, String url, int bitrate, int maxLossKBps, String max_flac, String key,
            int mode);

    // 更新下载进度
    public static native void updateFile(String path, int position);

    public static native void linkFile(String path, String tmppath);

    public static native void delFile(String path);

    //encrypt_fmt: 1 KWM加密；2 TME加密；3 TME原始
    public static native boolean Encrypt(String srcfile, String dstfile, long rid, long msize, long position,
            String format, int bitrate, int encrypt_fmt);

    public static native boolean Decrypt(String srcfile, String dstfile);

    public static native long getRid(String path);

    public static native String getUrl(String path);

    public static native String getFormat(String path);

    //format = xxxk , 比如320k
    public static int getBitrate(String path) {
        String format;
        try {
            format = getFormat(path);
            if (!TextUtils.isEmpty(format)) {
                int bitrate = 0;
                // "320k" is cut to "320" and parsed by parseKbps. A value with no "k", such as
                // "128", goes through parseInt.
                if (format.contains("k")) {
                    bitrate = MathUtils.parseKbps(format.substring(0, format.indexOf("k")));
                } else {
                    bitrate = MathUtils.parseInt(format);
                }
                // A zero or negative result falls through to the cached bitrate, as does an empty
                // format.
                if (bitrate > 0) {
                    return bitrate;
                }
            }
        } catch (Throwable e) {
            Logger.d(TAG, " m:getBitrate " + e.getMessage());
        }
        return DownloadCache.getCachedBitrate(path);
    }

    public static native int getKwPocoVersion(String path);
    public static native boolean isKwmPocoFile(String path);

    public static boolean isTMEEncrypt(String path) {
        return getKwPocoVersion(path) == KW_ENCRYPT_TYPE_TME;
    }
}
