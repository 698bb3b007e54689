package app.ui;

/**
 * 网格大小提供者接口
 * 
 * 提供网格布局的尺寸信息
 */
public interface GridSizeProvider {
    
    /**
     * 获取网格列数
     * 
     * @return 网格列数
     */
    int getSpanCount();
    
    /**
     * 获取网格项宽度
     * 
     * @return 网格项宽度
     */
    int getItemWidth();
    
    /**
     * 获取网格项高度
     * 
     * @return 网格项高度
     */
    int getItemHeight();
    
    /**
     * 获取格子间距
     * 
     * @return 格子间距
     */
    int getSpacing();

    /**
     * 获取缩放因子
     * 
     * @return 缩放因子
     */
    float getScaleFactor();
}
