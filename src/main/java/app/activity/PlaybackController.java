package app.activity;

import android.app.Activity;

/**
 * The activity in front, for dialogs that are shown from outside any page.
 */
public final class PlaybackController {
    private static final PlaybackController INSTANCE = new PlaybackController();

    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return ActivityLifecycleHub.getInstance().getTopActivity();
    }
}
