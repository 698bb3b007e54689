package app.ui;

/**
 * 网格大小提供者接口
 * 
 * 提供网格布局的尺寸信息
 *
 * A page answers only the sizes it knows, under the names it uses; an unanswered size is 0 and
 * GridLayoutCalculator takes the first answered name of each size.
 */
public interface GridSizeProvider {
    
    /**
     * 获取网格列数
     * 
     * @return 网格列数
     */
    default int getSpanCount() {
        return 0;
    }
    
    /**
     * 获取网格项宽度
     * 
     * @return 网格项宽度
     */
    default int getItemWidth() {
        return 0;
    }
    
    /**
     * 获取网格项高度
     * 
     * @return 网格项高度
     */
    default int getItemHeight() {
        return 0;
    }
    
    /**
     * 获取格子间距
     * 
     * @return 格子间距
     */
    default int getSpacing() {
        return 0;
    }

    /**
     * 获取缩放因子
     * 
     * @return 缩放因子
     */
    default float getScaleFactor() {
        return 0;
    }

    // Other names the pages answer the same sizes under.

    default int getColumnCount() {
        return 0;
    }

    default int getAvailableWidth() {
        return 0;
    }

    default int getContainerWidth() {
        return 0;
    }

    default int getTotalWidth() {
        return 0;
    }

    default int getWidth() {
        return 0;
    }

    default int getMaxWidth() {
        return 0;
    }

    default int getContentWidth() {
        return 0;
    }

    default int getItemSpacing() {
        return 0;
    }

    default int getHorizontalSpacing() {
        return 0;
    }

    default int getItemSize() {
        return 0;
    }

    default int getCoverSize() {
        return 0;
    }

    default float getAspectRatio() {
        return 0;
    }

    default float getRatio() {
        return 0;
    }

    /** Space kept free at each side of the grid. */
    default int getEdgePadding() {
        return 0;
    }
}
