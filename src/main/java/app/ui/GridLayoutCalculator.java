package app.ui;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * Sizes the cells of a grid to fill the width it has: the width less the gaps between the columns
 * (and the edge padding) is shared by the columns, and the height follows the cell's aspect ratio
 * (width over height). Without a column count, as many cells of the item width as fit are taken.
 */
public class GridLayoutCalculator {

    /** The gap between grid cells that pages use. */
    public static final int SPACING_DIMEN = R.dimen.x29;
    public static final int spacingDimen = SPACING_DIMEN;

    private static int first(int... values) {
        for (int v : values) {
            if (v > 0) {
                return v;
            }
        }
        return 0;
    }

    private static float first(float... values) {
        for (float v : values) {
            if (v > 0) {
                return v;
            }
        }
        return 0;
    }

    /** The width and height of one cell. */
    public static int[] calculate(GridSizeProvider p) {
        int width = first(p.getAvailableWidth(), p.getContainerWidth(), p.getTotalWidth(), p.getWidth(),
                p.getMaxWidth(), p.getContentWidth()) - 2 * Math.max(0, p.getEdgePadding());
        int spacing = first(p.getSpacing(), p.getItemSpacing(), p.getHorizontalSpacing());
        int itemWidth = first(p.getItemWidth(), p.getItemSize(), p.getCoverSize());
        int columns = first(p.getColumnCount(), p.getSpanCount());
        float ratio = first(p.getAspectRatio(), p.getRatio(), p.getScaleFactor());
        if (ratio <= 0) {
            ratio = itemWidth > 0 && p.getItemHeight() > 0 ? (float) itemWidth / p.getItemHeight() : 1f;
        }
        if (columns <= 0) {
            columns = itemWidth > 0 && width > 0 ? Math.max(1, (width + spacing) / (itemWidth + spacing)) : 1;
        }
        int cellWidth = width > 0 ? (width - spacing * (columns - 1)) / columns : itemWidth;
        cellWidth = Math.max(0, cellWidth);
        return new int[]{cellWidth, Math.round(cellWidth / ratio)};
    }

    public static int[] calculateItemSize(GridSizeProvider p) {
        return calculate(p);
    }
}
