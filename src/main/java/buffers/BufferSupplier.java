/*
 * Supplies a new 8192-element array on each get: a byte array for kind 0 and a char array for any
 * other kind, with kind fixed at construction.
 */
package buffers;

import java.util.function.Supplier;

public final class BufferSupplier implements Supplier<Object> {
    public final int kind;

    public BufferSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object get() {
        // reading BASE makes sure BufferPools is initialized
        switch (this.kind) {
            case 0:
                int byteBase = BufferPools.BASE;
                return new byte[8192];
            default:
                int charBase = BufferPools.BASE;
                return new char[8192];
        }
    }
}
