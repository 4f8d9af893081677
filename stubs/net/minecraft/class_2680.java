// Stand-in for Minecraft's BlockState (class_2680): a block with property values; canonical, so == compares.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public class_2248 method_26204() { return block; }

    /**
     * Only field_10124 counts as air here; Minecraft also counts cave air and void air.
     */
    public boolean method_26215() { return block == class_2246.field_10124; }

    public boolean method_27852(class_2248 b) { return block == b; }

    /** with */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        // Any property is added here, unlike Minecraft, which throws for a property the block does
        // not have.
        Map<class_2769<?>, Comparable<?>> copy = new HashMap<>(values);
        copy.put(property, value);
        return block.state(copy);
    }

    /** stand-in: a property's value; null when not set */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T get(class_2769<T> property) { return (T) values.get(property); }

    /** getCollisionShape */
    public class_265 method_26220(class_1937 world, class_2338 pos) { return block.hasCollision() ? class_265.FULL : class_265.EMPTY; }

    /** getFluidState */
    public class_3610 method_26227() { return block.isLiquid() ? class_3610.WATER : class_3610.EMPTY; }

    /** isReplaceable */
    public boolean method_45474() { return block.isReplaceable(); }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
