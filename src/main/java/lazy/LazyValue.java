package lazy;

/** A value computed on first use. */
public interface LazyValue {
    Object get();
}
