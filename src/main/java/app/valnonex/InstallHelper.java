package app.valnonex;

import crashconfig.PlatformInfo;

/**
 * What crash reporting is set up with.
 */
public class InstallHelper {

    private final PlatformInfo platformInfo;

    public InstallHelper(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    /** May be null; reports then carry no product details. */
    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }
}
