/*
 * Builds grid layout managers for RecyclerViews, each a KwGridLayoutManager with reverse layout
 * off. The standard grid takes its column count from a source chosen by orientation. The other two
 * methods fix it at one column, and one of them also stops scrolling toward children.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.util.LayoutUtils;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;

import feature.FeatureSwitch;

/**
 * GridLayoutManager工厂类
 * 
 * 用于创建统一的GridLayoutManager配置
 */
public class GridLayoutManagerFactory {
    
    /**
     * 创建标准GridLayoutManager
     * 
     * 根据方向选择列数来源和滚动方向
     * 
     * @param context 上下文对象
     * @param isVertical 是否为垂直方向
     * @return 配置好的GridLayoutManager实例
     */
    public static GridLayoutManager createGridLayoutManager(Context context, boolean isVertical) {
        int spanCount;
        
        // Neither span source is range-checked here, and GridLayoutManager throws
        // IllegalArgumentException for a span count below 1.
        if (isVertical) {
            // 垂直方向使用FeatureSwitch配置的列数
            spanCount = FeatureSwitch.getSpanCount();
        } else {
            // 水平方向使用工具类计算的列数
            spanCount = LayoutUtils.getSpanCount();
        }
        
        // Orientation is passed as 1 or 0, the values of RecyclerView.VERTICAL and
        // RecyclerView.HORIZONTAL.
        return new KwGridLayoutManager(context, spanCount, isVertical ? 1 : 0, false);
    }
    
    /**
     * 创建单列垂直布局管理器
     * 
     * @param context 上下文对象
     * @param isVertical 是否为垂直方向（当前未使用，始终为垂直方向）
     * @return 线性布局管理器实例
     */
    public static GridLayoutManager createLinearLayoutManager(Context context, boolean isVertical) {
        // A one-span grid lays children out as a plain list, while callers still receive the
        // GridLayoutManager type.
        return new KwGridLayoutManager(context, 1, 1, false);
    }
    
    /**
     * 创建子视图请求显示区域时不自动滚动的GridLayoutManager
     * 
     * @param context 上下文对象
     * @param isVertical 是否为垂直方向
     * @return 不自动滚动到子视图的网格布局管理器实例
     */
    public static GridLayoutManager createNonScrollingLayoutManager(Context context, boolean isVertical) {
        return new KwGridLayoutManager(context, 1, isVertical ? 1 : 0, false) {
            @Override
            public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focused) {
                // Returning false tells RecyclerView that no scroll was made, so a child that
                // gains focus or asks for a rectangle leaves the list position unchanged.
                return false;
            }
        };
    }
}
