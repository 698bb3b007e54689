package uploadutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key and signature that a log file upload carries.
 */
public final class UploadUtils {

    static final String APP_KEY = "kuwo_sdk_car_kuwo";

    private UploadUtils() {
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    /** Hex MD5 of the app key followed by the file path. */
    public static String sign(String appKey, String filePath) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((appKey + filePath).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
