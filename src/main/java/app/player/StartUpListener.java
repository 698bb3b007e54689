package app.player;

import cn.zenrevik.base.bean.quku.StartUpConfig;
import app.listener.BaseListener;

/**
 * Callback contract with a single method that receives a StartUpConfig.
 */
public interface StartUpListener extends BaseListener {
    void onStartUpConfig(StartUpConfig startUpConfig);
}
