package crashreport;

import crashconfig.PlatformInfo;
import valnonex.ValnoNexHandler;

/**
 * The car app's crash set-up, with the platform details that its delegate gives.
 */
public class CrashReporter extends ValnoNexHandler {

    public CrashReporter(PlatformInfo platformInfo) {
        super(platformInfo);
    }
}
