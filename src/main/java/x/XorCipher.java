package x;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text form of binary values that the app and its server exchange (e.g. the song keys that
 * EKeyUtil saves) and of ids built from links: each byte XOR a repeating mask, then URL-safe
 * Base64 without padding or line breaks.
 */
public final class XorCipher {

    private static final byte[] MASK = "zenrevik".getBytes(StandardCharsets.US_ASCII);
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private XorCipher() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(ByteCipher.decrypt(data, MASK), FLAGS);
    }

    /** Throws IllegalArgumentException when the text is no such encoding. */
    public static byte[] decodeToBytes(String text) {
        return ByteCipher.decrypt(Base64.decode(text, FLAGS), MASK);
    }
}
