package suppliers;

import java.util.function.Supplier;

import sources.ValueSource;

/** Supplies the value at index of a source; count is how many values it spans. */
public final class IndexedSupplier implements Supplier<Object> {
    private final int index;
    private final int count;
    private final ValueSource source;

    public IndexedSupplier(int index, int count, ValueSource source) {
        this.index = index;
        this.count = count;
        this.source = source;
    }

    @Override
    public Object get() {
        return source.get(index);
    }
}
