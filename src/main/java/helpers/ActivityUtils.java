package helpers;

import android.app.Activity;

public final class ActivityUtils {

    public static final ActivityUtils INSTANCE = new ActivityUtils();

    private ActivityUtils() {
    }

    /** True while the activity can still show views: not null, not finishing, not destroyed. */
    public boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
