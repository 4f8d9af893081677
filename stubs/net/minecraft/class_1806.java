// Stand-in for Minecraft's FilledMapItem (class_1806): makes a map stack with a new map state in the world.
package net.minecraft;

public class class_1806 extends class_1792 {
    /** createMap: a new map id whose state the world keeps */
    public static class_1799 method_8005(class_1937 world, int x, int z, byte scale, boolean showIcons, boolean unlimited) {
        class_1799 stack = new class_1799(class_1802.FILLED_MAP);
        stack.method_57379(class_9334.field_49646, world.newMap());
        return stack;
    }
}
