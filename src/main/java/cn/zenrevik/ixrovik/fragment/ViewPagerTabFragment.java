/*
 * An abstract fragment that shows a ViewPager with a tab indicator. Subclasses supply the pager
 * adapter and may supply tab titles. onViewCreated sets the adapter, gives the indicator a style
 * whose titles come from getPageTitle, and then binds the indicator to the pager.
 */
package cn.zenrevik.ixrovik.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tabs.IndicatorStyle;

import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineFragment;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * 显示 {@link androidx.viewpager.widget.ViewPager} 的 Fragment
 */
public abstract class ViewPagerTabFragment extends BaseOnlineFragment {
    protected KwIndicator tabIndicator;
    protected ViewPager pager;

    public ViewPagerTabFragment() {
        setContentLayoutId(R.layout.fragment_main_classtify);
    }

    /**
     * 建立 {@link ViewPager} 需要的 PagerAdapter
     *
     * @return 返回 PagerAdapter
     */
    protected abstract PagerAdapter createPagerAdapter();


    /**
     * 显示时使用的 Title 文字
     *
     * @param position 页码
     * @return 返回对应的 title
     */
    protected CharSequence getPageTitle(int position) {
        // Returning null makes the indicator use the style's own title for that page.
        return null;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        pager = root.findViewById(R.id.view_pager);
        // createPagerAdapter runs once for each view creation, after the base class has handled
        // the view.
        pager.setAdapter(createPagerAdapter());

        tabIndicator = root.findViewById(R.id.indicator);
        IndicatorStyle style = new IndicatorStyle(getContext()) {
            @Override
            protected CharSequence getTitle(int position) {
                // A title from the subclass takes priority, and a null one falls back to the
                // style's default.
                CharSequence s = ViewPagerTabFragment.this.getPageTitle(position);
                if (s != null) {
                    return s;
                }
                return super.getTitle(position);
            }
        };
        tabIndicator.setStyle(style);

        tabIndicator.setVisibility(View.VISIBLE);
        // The style is set and the adapter is attached before binding, so the indicator is bound
        // to a pager that already has its pages.
        tabIndicator.bindViewPager(pager);
    }
}
