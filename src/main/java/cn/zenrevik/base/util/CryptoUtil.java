package cn.zenrevik.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import x.ByteCipher;

/**
 * Opens the encrypted JSON that the config and upgrade services send: Base64 text whose bytes are
 * XORed with the UTF-8 bytes of the key (an empty key leaves them as they are).
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /** The plain text, or null when the data is no such encryption. */
    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            byte[] keyBytes = key == null ? null : key.getBytes(StandardCharsets.UTF_8);
            return new String(ByteCipher.decrypt(bytes, keyBytes), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
