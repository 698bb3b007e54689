package valnonex;

import app.valnonex.InstallHelper;
import crashconfig.PlatformInfo;

/**
 * The crash set-up of the full app.
 */
public class ValnoNexHandler extends InstallHelper {

    public ValnoNexHandler(PlatformInfo platformInfo) {
        super(platformInfo);
    }
}
