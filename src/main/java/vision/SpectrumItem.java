package vision;

/**
 * One spectrum style offered on the playing page: its id (the style's name), who may use it
 * (vipType 0 everyone, 1 car VIP, 2 super VIP), the pay source its VIP page is opened with, and
 * whether it is the selected one.
 */
public class SpectrumItem {
    private String id;
    private String name;
    private int vipType;
    private String payFrom;
    private boolean selected;

    public String getId() {
        return id;
    }

    /** The title the spectrum popup shows for the style. */
    public String getName() {
        return name;
    }

    public int getVipType() {
        return vipType;
    }

    public String getPayFrom() {
        return payFrom;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
