package cn.zenrevik.base.util;

import android.os.Build;

/** Which native code the device runs, to pick the matching build of a native library. */
public final class CpuUtils {

    private CpuUtils() {
    }

    public static boolean isSupportV8() {
        return supports("arm64-v8a");
    }

    public static boolean isSupportV7() {
        return supports("armeabi-v7a");
    }

    private static boolean supports(String abi) {
        for (String supported : Build.SUPPORTED_ABIS) {
            if (abi.equals(supported)) {
                return true;
            }
        }
        return false;
    }
}
