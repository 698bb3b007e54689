package cn.zenrevik.base.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides an activity's system bars: full screen, or immersive where a swipe brings them back.
 */
public class ScreenHelper {

    private final Activity activity;

    public ScreenHelper(Activity activity) {
        this.activity = activity;
    }

    public void enterFullScreen() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void enterImmersive() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
