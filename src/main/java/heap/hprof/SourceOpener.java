/*
 * Declares opening a random-access source, which may fail with FileNotFoundException.
 */
package heap.hprof;

import java.io.FileNotFoundException;

public interface SourceOpener {
    RandomAccessSource openRandomAccessSource() throws FileNotFoundException;
}
