package cn.zenrevik.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Reads the signing certificate of an installed app.
 */
public final class UrlListener {
    private UrlListener() {
    }

    /**
     * The digest (algorithm "SHA1", "MD5", "SHA256"...) of the package's first signing
     * certificate, as upper-case hex pairs joined by ':'; "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context context, String packageName, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            String name = "SHA1".equalsIgnoreCase(algorithm) ? "SHA-1"
                    : "SHA256".equalsIgnoreCase(algorithm) ? "SHA-256" : algorithm;
            byte[] digest = MessageDigest.getInstance(name).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
