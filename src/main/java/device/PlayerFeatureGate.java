package device;

/**
 * Opens the player features once the app has finished its start-up.
 */
public final class PlayerFeatureGate {
    private static final PlayerFeatureGate INSTANCE = new PlayerFeatureGate();

    private volatile boolean enabled;

    private PlayerFeatureGate() {
    }

    public static PlayerFeatureGate getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
