// Stand-in for Minecraft's Block (class_2248): keeps its canonical block states (one object per property set).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;
    private class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        defaultState = state(Map.of());
    }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    /** stand-in: the one state object for these property values */
    final synchronized class_2680 state(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new class_2680(this, v));
    }

    /** asItem: a block item made on first use */
    @Override public synchronized class_1792 method_8389() {
        if (item == null) item = new class_1747(this);
        return item;
    }

    /** stand-in: settings flags */
    public boolean hasCollision() { return settings.collision; }
    public boolean isReplaceable() { return settings.replaceable; }
    public boolean isLiquid() { return settings.liquid; }

    @Override public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + id + "}";
    }
}
