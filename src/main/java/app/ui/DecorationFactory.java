/*
 * Builds RecyclerView item decorations from dimension resources, which it reads through the KwApp
 * application instance, so callers need no Context. Each method turns one or two dimensions into
 * whole pixels. It hands them either to GridSpacingDecoration with a column count, or to
 * SpaceItemDecoration as a horizontal and a vertical gap. No state is kept between calls.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import decoration.GridSpacingDecoration;
import decoration.SpaceItemDecoration;

/**
 * RecyclerView装饰工厂类
 * 
 * 用于创建统一的分割线装饰器
 */
public class DecorationFactory {
    
    /**
     * 创建列表布局装饰器
     * 
     * 设置1列间距
     * 
     * @param isVertical 是否为垂直方向（当前未使用）
     * @return 列表布局装饰器实例
     */
    public static RecyclerView.ItemDecoration createListDecoration(boolean isVertical) {
        // getDimension returns a float pixel size for the current display, and the int cast drops
        // the fraction, so 12.75 px becomes 12.
        int spacing = (int) (KwApp.getInstance().getResources().getDimension(R.dimen.x1));
        // Column count 1 with the x1 gap; createTwoColumnDecoration uses the same class with 2
        // columns and the x15 gap.
        return new GridSpacingDecoration(1, spacing);
    }
    
    /**
     * 创建网格布局装饰器
     * 
     * 设置水平和垂直间距
     * 
     * @param isVertical 是否为垂直方向（当前未使用）
     * @return 网格布局装饰器实例
     */
    public static RecyclerView.ItemDecoration createGridDecoration(boolean isVertical) {
        // Both gaps read the same x13 resource, so the grid gets equal horizontal and vertical
        // spacing.
        int horizontalSpacing = (int) (KwApp.getInstance().getResources().getDimension(R.dimen.x13));
        int verticalSpacing = (int) (KwApp.getInstance().getResources().getDimension(R.dimen.x13));
        return new SpaceItemDecoration(horizontalSpacing, verticalSpacing);
    }
    
    /**
     * 创建双列布局装饰器
     * 
     * 适用于RecyclerView的双列网格布局
     * 
     * @param isVertical 是否为垂直方向（当前未使用）
     * @return 双列布局装饰器实例
     */
    public static RecyclerView.ItemDecoration createTwoColumnDecoration(boolean isVertical) {
        int horizontalSpacing = (int) (KwApp.getInstance().getResources().getDimension(R.dimen.x15));
        return new GridSpacingDecoration(2, horizontalSpacing);
    }
    
    /**
     * 创建默认装饰器
     * 
     * 使用指定的尺寸资源创建装饰器
     * 
     * @param horizontalDimenResId 水平间距尺寸资源ID
     * @param verticalDimenResId 垂直间距尺寸资源ID
     * @return 默认装饰器实例
     */
    public static RecyclerView.ItemDecoration createDecoration(int horizontalDimenResId, int verticalDimenResId) {
        // The resource IDs come from the caller; an ID that names no resource makes getDimension
        // throw Resources.NotFoundException.
        int horizontalSpacing = (int) (KwApp.getInstance().getResources().getDimension(horizontalDimenResId));
        int verticalSpacing = (int) (KwApp.getInstance().getResources().getDimension(verticalDimenResId));
        return new SpaceItemDecoration(horizontalSpacing, verticalSpacing);
    }
    
    /**
     * 创建宽间距装饰器
     * 
     * @param isVertical 是否为垂直方向（当前未使用）
     * @return 宽间距装饰器实例
     */
    public static RecyclerView.ItemDecoration createWideDecoration(boolean isVertical) {
        int horizontalSpacing = (int) (KwApp.getInstance().getResources().getDimension(R.dimen.x18));
        // The horizontal gap x18 and the vertical gap x16 come from different resources, unlike
        // createGridDecoration, where both come from x13.
        int verticalSpacing = (int) (KwApp.getInstance().getResources().getDimension(R.dimen.x16));
        return new SpaceItemDecoration(horizontalSpacing, verticalSpacing);
    }
}
