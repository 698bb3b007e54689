package model;

/**
 * A stop on a RoundSegProgress: its position (0..100), the half width of its tick, the label drawn
 * beside it (empty for a plain tick), its offset from the middle stop, its index, and the text
 * shown as hint and title when it is selected.
 */
public class SegInfo {
    private final float position;
    private final int halfWidth;
    private final String label;
    private final float offset;
    private final float index;
    private final String text;

    public SegInfo(float position, int halfWidth, String label, float offset, float index, String text) {
        this.position = position;
        this.halfWidth = halfWidth;
        this.label = label;
        this.offset = offset;
        this.index = index;
        this.text = text;
    }

    public float position() {
        return position;
    }

    public int halfWidth() {
        return halfWidth;
    }

    public String label() {
        return label;
    }

    public float offset() {
        return offset;
    }

    public String hint() {
        return text;
    }

    public String title() {
        return text;
    }
}
