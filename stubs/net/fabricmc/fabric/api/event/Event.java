// Stand-in for Fabric API's Event: keeps the registered callbacks in order; invoker() calls them all
// (made by EventFactory.createArrayBacked with the event's own combining rule).
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
    }

    public void register(T handler) { handlers.add(handler); }

    /** one callback that calls the registered ones in order */
    @SuppressWarnings("unchecked")
    public T invoker() { return invokerFactory.apply(handlers.toArray((T[]) Array.newInstance(type, 0))); }
}
