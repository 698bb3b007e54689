/*
 * Computes MD5 digests of strings or of file contents and renders them as lower-case hex. hash and
 * fileMd5 each get a fresh MessageDigest from md5 and format its result with hex. When MD5 is
 * unavailable, hash yields "" while fileMd5 yields null, so callers see different empty results.
 */
package hash;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public final class Hasher {
    private Hasher() {
    }

    /** MD5 of the UTF-8 bytes of text; "" for null. */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        MessageDigest md = md5();
        return md == null ? "" : hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** MD5 of the file's content, or null when it cannot be read. */
    public static String fileMd5(String path) {
        MessageDigest md = md5();
        if (md == null || path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            // Reads in fixed 8192-byte blocks so memory stays constant for any file size, and only
            // the bytes actually read go to the digest.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return hex(md.digest());
        } catch (IOException e) {
            return null;
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two hex digits, high nibble first. The 0xf masks drop sign
            // extension, e.g. byte -1 (0xff) gives "ff" and byte 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
