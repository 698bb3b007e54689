package okio;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the activity of UpdateDialogListener2's intent.
 */
final class ActivityLauncher {
    private ActivityLauncher() {
    }

    static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
