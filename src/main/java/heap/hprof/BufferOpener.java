/*
 * Declares a single way to open a file's contents as a buffered okio source.
 */
package heap.hprof;

import java.io.FileNotFoundException;

public interface BufferOpener {
    okio.BufferedSource openSource() throws FileNotFoundException;
}
