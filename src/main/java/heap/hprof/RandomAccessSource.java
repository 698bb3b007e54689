/*
 * A closeable source that reads a count of bytes from a given offset into an okio Buffer.
 */
package heap.hprof;

import java.io.Closeable;
import java.io.IOException;

public interface RandomAccessSource extends Closeable {
    long read(okio.Buffer buffer, long offset, long count) throws IOException;
}
