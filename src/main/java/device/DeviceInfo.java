/*
 * Supplies process-wide device and app identity values held in static fields: package name,
 * signing signature, version and channel strings, a device id, an Android id, screen size and
 * model names. init fills most of them in one pass and must run before the plain getters are read,
 * since until then those fields hold "" or 0. The device id and Android id are looked up lazily
 * through a chain: the in-memory cache, then ConfigManager, then a platform or file source. A
 * random id is generated when nothing usable is found, and the result is written back so later
 * lookups stop early.
 */
package device;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.zenrevik.base.util.AppUidHolder;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.RandomUtils;
import cn.zenrevik.base.util.UrlListener;
import cn.zenrevik.changtingkit.AppHolder;
import cn.zenrevik.changtingkit.AppInfo;

import java.io.File;
import java.util.Random;

import config.ConfigManager;
import logging.DebugLog;
import logging.Logger;
import prefs.PreferenceStore;

public class DeviceInfo {

    public static String deviceId = "";
    public static int screenWidth;
    public static int screenHeight;
    public static String model = "";
    public static String device = "";
    public static String versionCode = "";
    public static String cartAppName = "";
    public static String channelName = "";
    private static String packageName = "";
    private static String signature = "";
    private static String androidId = "";

    /**
     * Returns the id unchanged unless it is empty or equals one of the listed fixed values,
     * compared ignoring case for the last two. In those cases a fresh random id replaces it, so
     * the result is never empty.
     */
    private static String filterId(String id) {
        if (!TextUtils.isEmpty(id) &&
                !"012345678912345".equals(id) &&
                !"111111111111111".equals(id) &&
                !"00000000".equals(id) &&
                !"000000000000000".equals(id) &&
                !"0000000000000000".equals(id) &&
                !"00:00:00:00:00:00".equals(id) &&
                !"02:00:00:00:00:00".equals(id) &&
                !"Unknown".equalsIgnoreCase(id) &&
                !"9774d56d682e549c".equalsIgnoreCase(id)) {
            return id;
        } else {
            return generateRandomId();
        }
    }

    /**
     * Copies the stored "appuid" preference, possibly "", into AppUidHolder.
     */
    public static void fetchAppUid() {
        String appUid = PreferenceStore.getString("appconfig", "appuid", "");
        DebugLog.info("UidFetcher", "appUid = " + appUid);
        AppUidHolder.setAppUid(appUid);
    }

    public static String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        // A value persisted by an earlier call wins over querying the platform again.
        androidId = ConfigManager.getString("appconfig", "android_id", null);
        if (!TextUtils.isEmpty(androidId)) {
            DebugLog.debug("getAndroidId", "ANDROID_ID ConfMgr:" + androidId);
            return androidId;
        }

        try {
            androidId = Settings.System.getString(AppHolder.getApplication().getContentResolver(), "android_id");
            DebugLog.debug("getAndroidId", "ANDROID_ID System:" + androidId);
        } catch (Exception e) {
            //ignore
        }

        // Whatever the platform returned, including null after an exception, passes through
        // filterId, so the cached and persisted value is always non-empty. Later calls therefore
        // return at the first check.
        androidId = filterId(androidId);
        ConfigManager.setString("appconfig", "android_id", androidId, false);

        return androidId;
    }

    /**
     * The returned uid is the value read before fetchAppUid runs, so an empty or "0" uid is still
     * returned as is. The fetch only pushes the stored value into AppUidHolder.
     */
    public static String getAppUid() {
        String uid = PreferenceStore.getString("appconfig", "appuid", "");
        if (TextUtils.isEmpty(uid) || uid.equals("0")) {
            fetchAppUid();
        }
        return uid;
    }

    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = fetchDeviceId();
        return deviceId;
    }

    /**
     * Lookup order is "new_device_id" in config, then the stored id from config or file. Only when
     * both are empty is a random id generated and stored.
     */
    public static String fetchDeviceId() {
        String deviceId = ConfigManager.getString("appconfig", "new_device_id", null);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = readStoredDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // deviceId is empty here, so filterId always falls through to generateRandomId.
        String id = filterId(deviceId);
        storeDeviceId(id);

        return id;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getSignature() {
        return signature;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static void init() {
        final Application app = AppHolder.getApplication();
        if (app != null) {
            packageName = app.getPackageName();
            // Runs after packageName is assigned because getPackageName() reads that field. With
            // no Application, both fields stay "".
            signature = UrlListener.getAppSignature(app, getPackageName(), "SHA1");
        }

        versionCode = "" + AppInfo.getVersionCode();
        cartAppName = "kwplayer_carct_ar" + "_" + versionCode;
        channelName = cartAppName + "_" + AppInfo.getChannel();

        getDeviceId();
        initScreenSize();
        initModel();
        initDevice();
        getAppUid();
    }

    /**
     * Builds two numbers and concatenates their digits. first is 0..4, with 0 treated as 1, so
     * firstBase is 10000 to 40000 and the first part lies in [firstBase, 2*firstBase). For
     * example, 3 gives 30000..59999. secondBase is 500000 to 900000, so 7 gives a second part of
     * 700000..1399999.
     */
    private static String generateRandomId() {
        final Random random = new Random(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder();
        int first = random.nextInt(5);
        int firstBase = (first == 0 ? 1 : first) * 10000;
        builder.append(random.nextInt(firstBase) + firstBase);
        int secondBase = (random.nextInt(5) + 5) * 100000;
        return builder.append(random.nextInt(secondBase) + secondBase).toString();
    }

    private static String readStoredDeviceId() {
        String id = ConfigManager.getString("appconfig", "device_id", null);
        if (TextUtils.isEmpty(id)) {
            // Falls back to a text file, and copies a value found there into config so the next
            // read skips the file.
            id = FileUtils.readText(RandomUtils.getDirWithoutSlash(10) + File.separator + "device_id"
                    + ".text");

            if (!TextUtils.isEmpty(id)) {
                ConfigManager.setString("appconfig", "device_id", id, false);
            }
        }
        return id;
    }

    /**
     * Writes to both config and the file so that readStoredDeviceId finds the id through either
     * path.
     */
    private static void storeDeviceId(String id) {
        ConfigManager.setString("appconfig", "device_id", id, false);
        FileUtils.writeText(RandomUtils.getDirWithoutSlash(10) + File.separator + "device_id" + ".text", id);
    }

    public static void initScreenSize() {
        try {
            screenWidth = AppHolder.getApplication().getResources().getDisplayMetrics().widthPixels;
            screenHeight = AppHolder.getApplication().getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            Logger.d("DeviceInfo", e.getMessage());
        }
    }

    private static void initModel() {
        String model = Build.MODEL;
        // Removes every space, so "Pixel 7 Pro" becomes "Pixel7Pro".
        if (model.contains(" ")) {
            DeviceInfo.model = model.replaceAll(" ", "");
        } else {
            DeviceInfo.model = model;
        }
    }

    private static void initDevice() {
        String device = Build.DEVICE;
        if (device.contains(" ")) {
            DeviceInfo.device = device.replaceAll(" ", "");
        } else {
            DeviceInfo.device = device;
        }
    }

}
