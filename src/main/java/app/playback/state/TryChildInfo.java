/*
 * Holds one quality trial offer as plain fields with a getter and setter each; no setter checks
 * its input, the strings read as null until set, and showSeconds reads as 0.
 */
package app.playback.state;

/**
 * One quality trial offer: the quality it lets the user try, its texts and how long the tip shows.
 */
public class TryChildInfo {
    private String childId;
    /**
     * The quality stays as text here; matching it to a quality value is left to whoever reads it.
     */
    private String qualityType;
    private String tipText;
    private String payName;
    private String payButtonText;
    /**
     * Whole seconds the tip stays up; nothing bounds it, so zero or a negative number passes
     * through unchanged.
     */
    private int showSeconds;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getQualityType() {
        return qualityType;
    }

    public void setQualityType(String qualityType) {
        this.qualityType = qualityType;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayButtonText() {
        return payButtonText;
    }

    public void setPayButtonText(String payButtonText) {
        this.payButtonText = payButtonText;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public void setShowSeconds(int showSeconds) {
        this.showSeconds = showSeconds;
    }
}
