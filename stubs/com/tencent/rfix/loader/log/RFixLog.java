// Stand-in for the RFix hot-fix loader's log: hands its lines on to the log implementation that the app sets.
package com.tencent.rfix.loader.log;

public final class RFixLog {
    private static volatile IRFixLog logImpl;

    private RFixLog() {
    }

    public static void setLogImpl(IRFixLog impl) {
        logImpl = impl;
    }

    public static void i(String tag, String message) {
        IRFixLog impl = logImpl;
        if (impl != null) {
            impl.i(tag, message);
        }
    }
}
