package report;

import logging.Logger;

/**
 * Stand-in for the ad service's report channel, which is not rebuilt: the shows and taps of ads
 * are written to the log.
 */
public final class AdReporter {

    private AdReporter() {
    }

    public static void report(String event, String extra) {
        Logger.i("AdReporter", event + (extra == null || extra.isEmpty() ? "" : "|" + extra));
    }

    /** An ad was shown. */
    public static void reportShow(String event, String extra) {
        report(event, extra);
    }
}
