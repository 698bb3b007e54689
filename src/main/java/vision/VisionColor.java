package vision;

/**
 * The colours taken from a cover for the now-playing page: the cover's palette, whose colour
 * tints the page and the playlist, and the colour the spectrum is drawn in (0 when the cover
 * gives none).
 */
public class VisionColor {
    private final Palette palette;
    private final int spectrumColor;

    public VisionColor(Palette palette, int spectrumColor) {
        this.palette = palette;
        this.spectrumColor = spectrumColor;
    }

    public Palette getPalette() {
        return palette;
    }

    public int getSpectrumColor() {
        return spectrumColor;
    }

    /** The cover's dominant colour; 0 when it has no coloured pixels. */
    public static class Palette {
        private final int color;

        public Palette(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
