package cn.zenrevik.p2p;

/**
 * Where Logger sends the p2p module's output; setLog swaps it.
 */
public interface ILog {
    void v(String tag, String message);

    void i(String tag, String message);

    void e(String tag, String message);

    void d(String tag, String message);

    void w(String tag, String message);
}
