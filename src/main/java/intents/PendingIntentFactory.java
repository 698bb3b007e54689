package intents;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Makes the PendingIntent of a notification button from its request code.
 */
public interface PendingIntentFactory {
    PendingIntent create(int requestCode, Context context);
}
