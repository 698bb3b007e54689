package vision;

import palette.HsvColor;

/**
 * The colours taken from a cover for a player page's background: the cover's hue, and the top and
 * bottom colours of the gradient made from it.
 */
public class VisionBg {
    private HsvColor colorInfo;
    private int highColor;
    private int lowColor;

    public HsvColor getColorInfo() {
        return colorInfo;
    }

    public void setHsvColor(HsvColor colorInfo) {
        this.colorInfo = colorInfo;
    }

    public void setHighColor(int highColor) {
        this.highColor = highColor;
    }

    public void setLowColor(int lowColor) {
        this.lowColor = lowColor;
    }
}
