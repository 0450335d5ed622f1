/*
 * Keeps one shared subscriber list, and post calls each subscriber's onEvent in registration
 * order.
 */
package net.garrimex.core.util.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands posted events to every registered subscriber, on the posting thread. */
public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public interface Subscriber {
        void onEvent(Object event);
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        // The copy-on-write list lets subscribers register or unregister during a post without
        // affecting this loop. A subscriber that throws stops delivery to the rest.
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
