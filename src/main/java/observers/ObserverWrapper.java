package observers;

/** Wraps an observer for registration; changes go to the wrapped one. */
public final class ObserverWrapper implements Observer {
    private final Observer observer;

    public ObserverWrapper(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void onChanged(Object value) {
        observer.onChanged(value);
    }
}
