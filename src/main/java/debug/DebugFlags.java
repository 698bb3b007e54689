package debug;

/**
 * Whether the app's debug aids are on; the application turns them on at start.
 */
public class DebugFlags {

    private static volatile boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
