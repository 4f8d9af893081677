// Stand-in for Minecraft's ItemStack (class_1799): item, count and data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    private static final class_1792 NOTHING = new class_1792();
    public static final class_1799 field_8037 = new class_1799(NOTHING, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? NOTHING : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return item; }
    public boolean method_7960() { return item == NOTHING || count <= 0; }
    public int method_7947() { return count; }
    public boolean method_31574(class_1792 other) { return item == other; }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** set component */
    public <T> T method_57379(class_9331<? super T> type, T value) {
        // Gives back the value just set, whereas Minecraft's ItemStack returns the component's
        // previous value.
        components.put(type, value);
        return value;
    }

    /** get component */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) components.get(type); }

    /** areEqual: item, count and components */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a.method_7960() && b.method_7960()) return true;
        return a.item == b.item && a.count == b.count && Objects.equals(a.components, b.components);
    }

    @Override public String toString() { return count + " " + item; }
}
