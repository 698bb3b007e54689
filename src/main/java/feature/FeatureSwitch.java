package feature;

/**
 * Switches and defaults that differ between builds of the app. The plain build turns the switch on
 * at start (KwApp) and has none of the numbered model features, such as the native decoder (4) or
 * the media helper (7).
 */
public class FeatureSwitch {

    private static final FeatureSwitch instance = new FeatureSwitch();

    private volatile boolean enabled;

    public static FeatureSwitch getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static boolean isEnabled() {
        return instance.enabled;
    }

    /** Whether the model feature with this number is built in. */
    public static boolean isEnabled(int feature) {
        return false;
    }

    public static boolean isMvEnabled() {
        return true;
    }

    /** What the back key does on the home page: 1 exits, 2 moves to the background, 0 asks. */
    public static int getBackKeyAction() {
        return 0;
    }

    /** Download quality until the user picks one, as a MusicQuality ordinal: 0 is AUTO. */
    public static int getDefaultQuality() {
        return 0;
    }

    /** Sound effect until the user picks one; 0 is none. */
    public static int getDefaultEffect() {
        return 0;
    }

    /** Columns of a grid on a portrait screen. */
    public static int getSpanCount() {
        return 3;
    }

    /** Columns of a vertically scrolling grid on a landscape screen. */
    public static int getGridSpan() {
        return 4;
    }
}
