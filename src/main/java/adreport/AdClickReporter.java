package adreport;

import report.AdReporter;

/**
 * Reports a tap on an ad, through the ad report channel.
 */
public final class AdClickReporter {

    private AdClickReporter() {
    }

    public static void report(String event, String extra) {
        AdReporter.report(event, extra);
    }
}
