package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.zenrevik.kwmusiccar.KwApp;

/**
 * Runtime permissions. The app asks only for storage (local music); a request is known by its
 * code, and its callback waits until the activity passes on the system's answer, or until the
 * activity goes away.
 */
public class PermissionHelper {

    private static final class Pending {
        final Activity activity;
        final PermissionCallback callback;

        Pending(Activity activity, PermissionCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    private static final Map<Integer, Pending> pending = new ConcurrentHashMap<>();

    public static boolean check(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether the storage permission that local music needs is granted. */
    public static boolean isGranted(Context context) {
        return check(context, storage());
    }

    private static String[] storage() {
        return new String[]{KwApp.PERMISSION_WRITE_STORAGE};
    }

    /** Asks for the storage permission; answers at once when it is granted already. */
    public static void request(Activity activity, int requestCode, PermissionCallback callback) {
        String[] permissions = storage();
        if (check(activity, permissions)) {
            callback.onSuccess(requestCode);
            return;
        }
        pending.put(requestCode, new Pending(activity, callback));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Pending request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            request.callback.onSuccess(requestCode);
        } else {
            request.callback.onDenied(requestCode, permissions, grantResults);
        }
    }

    public static void handlePermissionResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(fragment.getActivity(), requestCode, permissions, grantResults);
    }

    /** No request here goes through another activity, so there is nothing to complete. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
    }

    /** Drops the requests that the owner made; their callbacks are never called. */
    public static void unregister(Object owner) {
        Iterator<Pending> it = pending.values().iterator();
        while (it.hasNext()) {
            if (it.next().activity == owner) {
                it.remove();
            }
        }
    }

    public static void release(Activity activity) {
        unregister(activity);
    }
}
