// Stand-in for Minecraft's ComponentMap (class_9323): which component types an item has.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_9323 {
    private final Set<class_9331<?>> types = new HashSet<>();

    public void add(class_9331<?> type) { types.add(type); }

    /** contains */
    public boolean method_57832(class_9331<?> type) { return types.contains(type); }
}
