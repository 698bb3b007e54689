package app.ui2;

/**
 * A range of width-to-height ratios, from start (included) up to end (excluded), so that ranges
 * that meet do not overlap.
 */
public final class RatioRange {
    private final float start;
    private final float end;

    private RatioRange(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public static RatioRange of(float start, float end) {
        return new RatioRange(start, end);
    }

    public boolean contains(float ratio) {
        return ratio >= start && ratio < end;
    }
}
