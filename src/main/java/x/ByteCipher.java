package x;

import java.nio.charset.StandardCharsets;

/** XOR with a repeating key: applying it twice with the same key gives the data back. */
public final class ByteCipher {

    /** The key of the song keys that the server sends (see EKeyUtil). */
    public static final byte[] KEY = "car-ekey".getBytes(StandardCharsets.US_ASCII);

    private ByteCipher() {
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = key == null || key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
