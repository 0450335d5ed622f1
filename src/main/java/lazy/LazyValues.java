/*
 * Makes LazyValue instances that run a Supplier on the first get and cache its result.
 */
package lazy;

import java.util.function.Supplier;

public final class LazyValues {
    private LazyValues() {
    }

    /** The supplier runs once, on the first get. */
    public static LazyValue of(Object supplier) {
        return new LazyValue() {
            // Set only after the supplier returns, so a supplier that throws runs again on the
            // next get, while a null result is still cached.
            private boolean done;
            private Object value;

            @Override
            public synchronized Object get() {
                if (!done) {
                    value = ((Supplier<?>) supplier).get();
                    done = true;
                }
                return value;
            }
        };
    }
}
