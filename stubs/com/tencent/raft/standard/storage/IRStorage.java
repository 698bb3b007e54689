// Stand-in for the RAFT framework's storage interface, which the app only names.
package com.tencent.raft.standard.storage;

public interface IRStorage {
}
