/*
 * Gives each thread its own buffer, made on that thread's first get by the stored supplier, with
 * the supplier given at construction.
 */
package buffers;

import java.util.function.Supplier;

public final class BufferThreadLocal extends ThreadLocal<Object> {
    public final int kind;
    public final Supplier<?> supplier;

    public BufferThreadLocal(Supplier<?> supplier, int i) {
        super();
        this.kind = i;
        this.supplier = supplier;
    }

    @Override
    public final Object initialValue() {
        switch (this.kind) {
            default:
                // Every kind takes this branch, and a supplier that is not a BufferSupplier throws
                // ClassCastException here.
                return ((BufferSupplier) this.supplier).get();
        }
    }
}
