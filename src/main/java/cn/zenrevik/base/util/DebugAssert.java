/*
 * A debug-only assertion. When the condition is false and App.IS_DEBUG_CONFIG is set, it reports a
 * non-null message to MemoryMonitor and throws an Error.
 */
package cn.zenrevik.base.util;

import cn.zenrevik.application.App;

/**
 * @category debug模式下的断言： 打包成正式版本的时候，自动取消，不需要请手动删除
 */
public class DebugAssert {

    public static void assertTrue(boolean result, String msg) {
        if (!result && App.IS_DEBUG_CONFIG) {
            if (msg != null)
                MemoryMonitor.report(msg);

            throw new Error(msg);
        }
    }
}
