package dispatch;

/** Something listeners are registered with. */
public interface ListenerRegistry {
    void register(Object listener);
}
