package permission;

/**
 * The answer to a PermissionHelper.request.
 */
public interface PermissionCallback {

    void onSuccess(int requestCode);

    void onDenied(int requestCode, String[] permissions, int[] grantResults);
}
