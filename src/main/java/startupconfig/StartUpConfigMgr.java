package startupconfig;

import cn.zenrevik.base.bean.quku.StartUpConfig;

/**
 * Holds the start-up settings and fetches them again from the server.
 */
public interface StartUpConfigMgr {

    StartUpConfig getStartUpConfig();

    void refresh();

    void release();
}
