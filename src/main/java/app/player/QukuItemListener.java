/*
 * Callback contract with a single method that receives a BaseQukuItem and an autoPlay flag.
 */
package app.player;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import app.listener.BaseListener;

public interface QukuItemListener extends BaseListener {
    void onQukuItemPlay(BaseQukuItem baseQukuItem, boolean autoPlay);
}
