/*
 * Starts a third-party SDK once the user agrees to the privacy policy, when the device is set to
 * defer initialisation until then. Granted permissions are checked for the agreement permission,
 * and any other permission is ignored.
 */
package app.sdk;

import logging.Logger;

import cn.zenrevik.application.App;
import cn.zenrevik.base.util.DeviceUtils2;
import device.Q36Util;

import java.util.List;

public class SdkInitManager {
    /**
     * Read once when the class loads; when it is false, both permission callbacks return at once.
     */
    private static final boolean isInitOnUserConfirm = DeviceUtils2.isInitSdkWhenUserConfirm();

    public static void onPermissionGranted(String permission) {
        if (!isInitOnUserConfirm) {
            Logger.warn("SDKInitManager", "[onPermissionGranted] isInitSDKWhenUserConfirm is false");
            return;
        }

        Logger.info("SDKInitManager", "[onPermissionGranted] permission: " + permission);
        if (permission == null) {
            return;
        }

        if (permission.equals("cn.zenrevik.car.permission.PRIVACY_POLICY_AGREED")) {
            onPrivacyPolicyAgreed();
        }
    }

    public static void onPermissionsGranted(List<String> permissions) {
        if (!isInitOnUserConfirm) {
            Logger.warn("SDKInitManager", "[onPermissionGranted] list isInitSDKWhenUserConfirm is false");
            return;
        }

        if (permissions == null || permissions.isEmpty()) {
            Logger.warn("SDKInitManager", "[onPermissionGranted] permissions is null or empty");
            return;
        }

        // Each matching entry triggers initialisation, duplicates included.
        for (String permission : permissions) {
            onPermissionGranted(permission);
        }
    }

    public static void onPrivacyPolicyAgreed() {
        Logger.info( "SDKInitManager", "[onPrivacyPolicyAgreed]");
        // Calling this directly skips the configuration flag.
        Q36Util.init(App.getApplication());
    }
}
