// Stand-in for Minecraft's RegistryKeys (class_7924): keys of the registries the code names.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_2248>> field_41254 =
            new class_5321<>(class_2960.method_60656("root"), class_2960.method_60656("block"));
    public static final class_5321<class_2378<class_1959>> field_41236 =
            new class_5321<>(class_2960.method_60656("root"), class_2960.method_60656("worldgen/biome"));

    private class_7924() {}
}
