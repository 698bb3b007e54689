/*
 * An immutable description of the selected-tab line, made only through Builder, since the
 * constructor is private. A Builder left unset gives MODE_MATCH_EDGE, zero height, width, offset
 * and radius, square ends and linear movement for both line ends.
 */
package tabstyle;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * How a tab indicator draws the line under the selected tab. mode: MODE_MATCH_EDGE spans the tab,
 * MODE_WRAP_CONTENT spans its text, MODE_EXACTLY is lineWidth long. While the pages move, the
 * line's start and end follow their own interpolators.
 */
public class IndicatorConfig {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * Every field is final and set once from the Builder, so a built config never changes and one
     * instance may be shared by several indicators.
     */
    public final int mode;
    public final int lineHeight;
    public final int lineWidth;
    public final int yOffset;
    public final boolean roundRect;
    public final int roundRadius;
    public final Interpolator startInterpolator;
    public final Interpolator endInterpolator;

    /**
     * Copies the Builder's values as they are at build() time; changing the Builder afterwards
     * does not reach configs already built.
     */
    private IndicatorConfig(Builder b) {
        mode = b.mode;
        lineHeight = b.lineHeight;
        lineWidth = b.lineWidth;
        yOffset = b.yOffset;
        roundRect = b.roundRect;
        roundRadius = b.roundRadius;
        startInterpolator = b.startInterpolator;
        endInterpolator = b.endInterpolator;
    }

    /**
     * Each setter returns the same Builder for chaining, and every build() call makes a new config
     * from its current values. No setter checks its value: setMode stores any int.
     */
    public static class Builder {
        private int mode = MODE_MATCH_EDGE;
        private int lineHeight;
        private int lineWidth;
        private int yOffset;
        private boolean roundRect;
        private int roundRadius;
        /**
         * Each Builder gets its own interpolators, so with none set the start and end move in
         * step, evenly across the page change.
         */
        private Interpolator startInterpolator = new LinearInterpolator();
        private Interpolator endInterpolator = new LinearInterpolator();

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setLineHeight(int lineHeight) {
            this.lineHeight = lineHeight;
            return this;
        }

        public Builder setLineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder setRoundRect(boolean roundRect) {
            this.roundRect = roundRect;
            return this;
        }

        /**
         * IndicatorStyle passes half the line height here, so a 5-pixel line gets a radius of 2 by
         * integer division.
         */
        public Builder setRoundRadius(int roundRadius) {
            this.roundRadius = roundRadius;
            return this;
        }

        public Builder setStartInterpolator(Interpolator interpolator) {
            this.startInterpolator = interpolator;
            return this;
        }

        public Builder setEndInterpolator(Interpolator interpolator) {
            this.endInterpolator = interpolator;
            return this;
        }

        public IndicatorConfig build() {
            return new IndicatorConfig(this);
        }
    }
}
