/*
 * Declares two native string-to-string methods; their library is loaded here only when feature
 * switch 4 is enabled, otherwise calls throw UnsatisfiedLinkError unless it was loaded elsewhere.
 */
package cn.zenrevik.common.utils;

import feature.FeatureSwitch;
import cn.zenrevik.base.util.NativeLibLoader;

public class KwDecode {

    static {
        if (FeatureSwitch.isEnabled(4)) {
            NativeLibLoader.load("kwinfodecode");
        }
    }

    /** 解密 */
    public static native String Kwdecode(String data);

    /** 加密 */
    public static native String Kwencode(String data);

}
