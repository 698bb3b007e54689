/*
 * Declares the callback that reports a tapped recent entry.
 */
package recentchapter;

import cn.zenrevik.bean.RecentBean;

public interface OnRecentClickListener {
    void onItemClick(RecentBean recentBean);
}
