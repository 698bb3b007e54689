package app.playback.state;

/**
 * The pay switches the music service sends: which paid contents it offers, and the free-mode
 * settings (whether it is offered, its tips bubble, and the ad settings).
 */
public class PaySwitchResult {

    private int superVipSwitch;
    private int digestAlbumSwitch;
    private int digestSwitch;
    private int freeModeSwitch;
    private int bubbleStyle;
    private int tipsDelaySeconds;
    private int tipsDurationSeconds;
    private int maxTipsCount;
    private String freeModeTips;
    private String adConfig;

    public int getSuperVipSwitch() {
        return superVipSwitch;
    }

    public int getDigestAlbumSwitch() {
        return digestAlbumSwitch;
    }

    public int getDigestSwitch() {
        return digestSwitch;
    }

    public int getFreeModeSwitch() {
        return freeModeSwitch;
    }

    public int getBubbleStyle() {
        return bubbleStyle;
    }

    public int getTipsDelaySeconds() {
        return tipsDelaySeconds;
    }

    public int getTipsDurationSeconds() {
        return tipsDurationSeconds;
    }

    public int getMaxTipsCount() {
        return maxTipsCount;
    }

    public String getFreeModeTips() {
        return freeModeTips;
    }

    public String getAdConfig() {
        return adConfig;
    }
}
