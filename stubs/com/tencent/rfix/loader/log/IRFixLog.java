// Stand-in for the RFix hot-fix loader's log interface, which the app implements to receive the loader's logs.
package com.tencent.rfix.loader.log;

public interface IRFixLog {
    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
