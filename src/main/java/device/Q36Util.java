package device;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import prefs.PreferenceStore;

/**
 * The device's own id ("q36"): made once, after the privacy policy is agreed, and kept in the
 * preferences. Empty until then.
 */
public final class Q36Util {

    private static final String KEY = "device_q36";
    private static volatile String q36;

    private Q36Util() {
    }

    public static synchronized void init(Context context) {
        String saved = PreferenceStore.getString("", KEY, "");
        if (TextUtils.isEmpty(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "");
            PreferenceStore.putString("", KEY, saved, true);
        }
        q36 = saved;
    }

    public static String getQ36() {
        String id = q36;
        return id == null ? PreferenceStore.getString("", KEY, "") : id;
    }

    public static String getId() {
        return getQ36();
    }
}
