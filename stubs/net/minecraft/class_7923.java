// Stand-in for Minecraft's Registries (class_7923): blocks (unknown vanilla ids made on lookup), items, block entity types.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2246::makeMissing);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(null);
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(null);

    static {
        // the vanilla constants register themselves; load them before any lookup by id
        try {
            Class.forName("net.minecraft.class_2246");
            Class.forName("net.minecraft.class_1802");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private class_7923() {}
}
