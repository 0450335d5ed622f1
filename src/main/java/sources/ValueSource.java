package sources;

/** Values by index. */
public interface ValueSource {
    Object get(int index);
}
