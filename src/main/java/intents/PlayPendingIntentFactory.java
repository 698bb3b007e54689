/*
 * Maps a notification button's request code to a PendingIntent. Open and desk launch the app's
 * launcher activity. The other known codes send an explicit broadcast to NotificationReceiver with
 * that button's action string, and any other code gives null.
 */
package intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.mod.notification.NotificationReceiver;

/**
 * Builds the PendingIntents of the play notification's buttons. The transport buttons and exit
 * are broadcasts to NotificationReceiver; the notification itself and its desk button open the
 * app. Null for an unknown request code.
 */
public class PlayPendingIntentFactory implements PendingIntentFactory {
    private static final int OPEN = 67333;
    private static final int PREVIOUS = 67334;
    private static final int NEXT = 67335;
    private static final int PLAY = 67336;
    private static final int DESK = 67337;
    private static final int FAVORITE = 67338;
    private static final int EXIT = 67343;

    /**
     * The immutable flag gives the mutability flag that newer Android versions require;
     * UPDATE_CURRENT refreshes an existing matching PendingIntent instead of keeping a stale one.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public PendingIntent create(int requestCode, Context context) {
        switch (requestCode) {
            case OPEN:
            case DESK:
                // Null when the package has no launcher activity, in which case no PendingIntent
                // is made.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch == null) {
                    return null;
                }
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code keeps OPEN and DESK apart: their intents are equal, so the same
                // code would hand back one shared PendingIntent.
                return PendingIntent.getActivity(context, requestCode, launch, FLAGS);
            case PREVIOUS:
                return broadcast(context, requestCode, "kuwo.musichd_car.pre");
            case NEXT:
                return broadcast(context, requestCode, "kuwo.musichd_car.next");
            case PLAY:
                return broadcast(context, requestCode, "kuwo.musichd_car.playing");
            case FAVORITE:
                return broadcast(context, requestCode, "kuwo.musichd_car.fav");
            case EXIT:
                return broadcast(context, requestCode, "kuwo.musichd_car.exitapp");
            default:
                return null;
        }
    }

    private static PendingIntent broadcast(Context context, int requestCode, String action) {
        // The explicit component means only NotificationReceiver gets the broadcast.
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, FLAGS);
    }
}
