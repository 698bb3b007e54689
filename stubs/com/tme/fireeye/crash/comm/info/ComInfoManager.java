// Stand-in for the FireEye crash SDK's common-info manager: the one shared instance, holding no device info.
package com.tme.fireeye.crash.comm.info;

public class ComInfoManager {
    private static final ComInfoManager INSTANCE = new ComInfoManager();

    public static ComInfoManager getInstance() {
        return INSTANCE;
    }
}
