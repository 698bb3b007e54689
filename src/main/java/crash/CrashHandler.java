package crash;

import app.valnonex.InstallHelper;
import crashconfig.PlatformInfo;

/**
 * The base app's crash set-up: reports carry the given platform details.
 */
public class CrashHandler extends InstallHelper {

    public CrashHandler(PlatformInfo platformInfo) {
        super(platformInfo);
    }
}
