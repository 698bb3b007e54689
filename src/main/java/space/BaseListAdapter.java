package space;

import com.google.android.material.tabs.TabLayout;

/**
 * Draws the tabs of a tabbed page in place of the page's own tab views: bindTab sets a tab up once,
 * updateTab redraws it for its selected state.
 */
public interface BaseListAdapter {

    void bindTab(TabLayout.Tab tab, int position);

    void updateTab(TabLayout.Tab tab, int position, boolean selected);
}
