package karaokeguide;

import karaokeanim.KaraokeReporter;

/**
 * The karaoke guide panels of the player bar: the big and the small one, told apart in the click
 * reports by their place numbers.
 */
public final class KaraokeGuideManager {
    public static final KaraokeGuideManager INSTANCE = new KaraokeGuideManager();

    private KaraokeGuideManager() {
    }

    public int getBigType() {
        return 4;
    }

    public int getSmallType() {
        return 5;
    }

    /** A guide panel came into view: the big or the small one, on the playing page or the player bar. */
    public static void notifyPanelVisible(boolean big, boolean playingPage) {
        KaraokeReporter.reportGuideShow(big, playingPage);
    }
}
