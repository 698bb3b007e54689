package app.music.request;

import cn.zenrevik.mod.list.ICloudMgr;

/**
 * A do-nothing ICloudMgr singleton: init and release have no effect, and the status is always
 * CLOUD_IDLE.
 */
public final class IdleCloudMgr implements ICloudMgr {

    public static final IdleCloudMgr INSTANCE = new IdleCloudMgr();

    private IdleCloudMgr() {
    }

    @Override
    public void init() {
    }

    @Override
    public CloudStatus getStatus() {
        return ICloudMgr.CloudStatus.CLOUD_IDLE;
    }

    @Override
    public void release() {
    }
}
