// Stand-in for Minecraft's RegistryEntry (class_6880): a registry value by key.
package net.minecraft;

public interface class_6880<T> {
    /** Stand-in for RegistryEntry.Reference: the key it stands for. */
    record class_6883<T>(class_5321<T> key) implements class_6880<T> { }
}
