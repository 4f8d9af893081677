// Stand-in for Minecraft's RegistryWrapper (class_7225) and its WrapperLookup (class_7874): entries by key.
package net.minecraft;

public interface class_7225<T> {
    /** getOrThrow: the entry for a key */
    default class_6880.class_6883<T> method_46747(class_5321<T> key) { return new class_6880.class_6883<>(key); }

    interface class_7874 {
        /** stand-in: an empty lookup */
        static class_7874 plain() { return new class_7874() {}; }

        /** getOrThrow: the wrapper of a registry */
        default <T> class_7225<T> method_46762(class_5321<? extends class_2378<? extends T>> registry) { return new class_7225<T>() {}; }
    }
}
