/*
 * Process-wide single instance, reached through INSTANCE because the constructor is private.
 */
package app.remote;

import cn.zenrevik.service.remote.RemoteServiceWrap;

public class RemoteServiceHolder {

    public static final RemoteServiceHolder INSTANCE = new RemoteServiceHolder();

    private RemoteServiceHolder() {
    }

    public void setRemoteService(RemoteServiceWrap remoteService) {

    }
}
