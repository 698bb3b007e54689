package cn.zenrevik.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.Random;

import cn.zenrevik.changtingkit.AppHolder;
import cn.zenrevik.changtingkit.AppInfo;
import prefs.PreferenceStore;

/**
 * Identity of the device, the app and the car, sent with requests and reports. The ids, sizes and
 * names of device.DeviceInfo are shared; this adds the app's version and request source, the
 * display and memory sizes, the skin mode and the car's VIN. init fills it at the program's start.
 */
public class DeviceInfo extends device.DeviceInfo {

    /** Product name of requests. */
    public static final String PROD = "kwplayer_carct_ar";

    /** The app's version name. */
    public static String VERSION = "";
    /** The app's version code (device.DeviceInfo keeps it as text). */
    public static int versionCode;
    /** Source of requests: product, version code and channel. */
    public static String SOURCE = "";
    /** 1 while the night skin is on. */
    public static int nightMode;
    /** The display's shorter side in pixels. */
    public static int displaySize;
    /** Total memory in KB. */
    public static long totalMemory;

    private static String vinCode;
    private static boolean vinCodeChanged;

    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        AppHolder.setApplication(app);
        init();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            VERSION = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VERSION = "";
        }
        SOURCE = getChannelName();
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        displaySize = Math.min(size.x, size.y);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        totalMemory = memoryInfo.totalMem / 1024;
        refreshVinCode();
    }

    /** The channel the app was published through. */
    public static String getChannel() {
        return AppInfo.getChannel();
    }

    /** The id of this install on this device. */
    public static String getDeviceUid() {
        return getAndroidId();
    }

    /** Login requests carry the app's signature. */
    public static String getSx() {
        return getSignature();
    }

    /** A new random number for each request that asks for one. */
    public static String getRandomCode() {
        return String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
    }

    /** Whether this device may only play what PlayChecker exempts; the plain build is not. */
    public static boolean isRestricted() {
        return false;
    }

    // The car's VIN, kept in the settings store.

    public static String getVinCode() {
        return vinCode;
    }

    /** Reads the stored VIN again; isVinCodeChanged then tells whether it differs from before. */
    public static void refreshVinCode() {
        String stored = PreferenceStore.getString("appconfig", "car_vin_code", null);
        vinCodeChanged = !TextUtils.equals(stored, vinCode);
        vinCode = stored;
    }

    public static boolean isVinCodeChanged() {
        return vinCodeChanged;
    }

    public static void setVinCode(String vin) {
        PreferenceStore.putString("appconfig", "car_vin_code", vin, false);
        vinCode = vin;
    }

    /** A VIN that the car maker's build supplies; the plain build has none. */
    public static String getDefaultVinCode() {
        return null;
    }
}
