package observers;

/** Receives a changed value. */
public interface Observer {
    void onChanged(Object value);
}
