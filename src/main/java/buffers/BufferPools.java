/*
 * Defines BASE, which a static initializer sets to 0 after it reads the path and line separator
 * values and builds a byte-kind and a char-kind BufferSupplier, each wrapped in a
 * BufferThreadLocal.
 */
package buffers;

import java.io.File;

import org.apache.commons.io.StandardLineSeparator;

public class BufferPools {
    public static final int BASE;

    @Deprecated
    public BufferPools() {
    }

    static {
        BASE = 0;
        char separatorChar = File.separatorChar;
        System.lineSeparator();
        StandardLineSeparator.LF.getString();
        StandardLineSeparator.CRLF.getString();
        BufferSupplier byteSupplier = new BufferSupplier(0);
        new BufferThreadLocal(byteSupplier, 0);
        BufferSupplier charSupplier = new BufferSupplier(1);
        new BufferThreadLocal(charSupplier, 1);
    }
}
