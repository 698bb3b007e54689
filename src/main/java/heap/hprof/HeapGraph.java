/*
 * A heap index that also holds resources and so must be closed after use.
 */
package heap.hprof;

import java.io.Closeable;

public interface HeapGraph extends HeapIndex, Closeable {
}
