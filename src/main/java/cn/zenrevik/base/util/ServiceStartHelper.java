package cn.zenrevik.base.util;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

import cn.zenrevik.application.App;

/**
 * A service that may have been started with startForegroundService must go to the foreground soon
 * after it starts; onStart does that with the app's notification, under the id that MainService
 * uses, so both services share one notification.
 */
public final class ServiceStartHelper {

    private static final int NOTIFICATION_ID = (1 << 30) - 1;
    private static final int FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK = 2;

    private ServiceStartHelper() {
    }

    public static void onStart(Service service) {
        if (service == null || App.getInstance() == null || !App.getInstance().isStartServiceInForeground()) {
            return;
        }
        Notification notification = App.getInstance().getNotification();
        if (notification == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(NOTIFICATION_ID, notification, FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(NOTIFICATION_ID, notification);
        }
    }
}
