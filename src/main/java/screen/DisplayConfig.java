package screen;

import android.content.res.Configuration;

/**
 * Which way the app's screens are laid out. Landscape follows the size of the activity's content
 * once known (setOriginSize), else the last configuration: wider than high is landscape.
 */
public class DisplayConfig {

    private static int originWidth;
    private static int originHeight;
    private static int configWidthDp;
    private static int configHeightDp;
    private static boolean landscape;

    /** Forgets the content's size, as at a fresh start. */
    public static void init() {
        originWidth = 0;
        originHeight = 0;
        landscape = computeLandscape();
    }

    public static void update(Configuration configuration) {
        configWidthDp = configuration.screenWidthDp;
        configHeightDp = configuration.screenHeightDp;
    }

    public static boolean computeLandscape() {
        if (originWidth > 0 && originHeight > 0) {
            return originWidth > originHeight;
        }
        return configWidthDp > configHeightDp;
    }

    public static void setOriginSize(int width, int height) {
        originWidth = width;
        originHeight = height;
    }

    public static int width() {
        return originWidth;
    }

    public static int height() {
        return originHeight;
    }

    public static boolean isLandscape() {
        return landscape;
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }
}
