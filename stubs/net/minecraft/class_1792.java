// Stand-in for Minecraft's Item (class_1792): an item with the set of component types it carries (FOOD).
package net.minecraft;

public class class_1792 implements class_1935 {
    public final class_9323 components = new class_9323();

    public class_1792() {}

    /** getComponents */
    public class_9323 method_57347() { return components; }

    @Override public class_1792 method_8389() { return this; }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
