// Stand-in for Minecraft's Registry (class_2378): ids to values and back; may make a value for an unknown id.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Function<class_2960, T> makeMissing;

    /** stand-in: makeMissing builds the value for an id not registered yet (null: unknown ids give null) */
    public class_2378(Function<class_2960, T> makeMissing) { this.makeMissing = makeMissing; }

    public static <T, V extends T> V method_10230(class_2378<T> registry, class_2960 id, V value) {
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public static <T, V extends T> V method_39197(class_2378<T> registry, class_5321<T> key, V value) {
        return method_10230(registry, key.value(), value);
    }

    /** getId */
    public class_2960 method_10221(T value) { return ids.get(value); }

    /** get by id */
    public T method_63535(class_2960 id) {
        T value = byId.get(id);
        if (value == null && makeMissing != null) value = method_10230(this, id, makeMissing.apply(id));
        return value;
    }

    /** stand-in: all entries in registration order */
    public Map<class_2960, T> entries() { return byId; }
}
