/*
 * Accepts an IRStorage and performs no work with it.
 */
package app.storage;

import com.tencent.raft.standard.storage.IRStorage;

public final class StorageHelper {

    public static void initStorage(IRStorage storage) {
        // 不做任何处理
    }
}
