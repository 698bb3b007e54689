package app.valnonex;

import crashconfig.PlatformInfo;

/**
 * What crash reporting is set up with.
 */
public class InstallHelper {

    private final PlatformInfo platformInfo;
    /** The app's own filter: the markers and settings that BaseValnoNex reads. */
    private final ValnoNex filter = new BaseValnoNex() {
    };

    public InstallHelper(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    /** Crashes that this filter drops are not reported. */
    public ValnoNex getFilter() {
        return filter;
    }

    /** May be null; reports then carry no product details. */
    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }
}
