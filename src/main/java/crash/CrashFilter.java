package crash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device id and channel that crash reports carry; kept in preferences so a crash at the next
 * start still has them.
 */
public final class CrashFilter {

    static final String PREFS = "crash_info";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_CHANNEL = "channel";

    private CrashFilter() {
    }

    public static void setDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString(KEY_CHANNEL, channel).apply();
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, "");
    }

    public static String getChannel(Context context) {
        return prefs(context).getString(KEY_CHANNEL, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
