// Stand-in for Minecraft's WorldPresets (class_5317): the default dimensions.
package net.minecraft;

public class class_5317 {
    /** the default world's dimensions */
    public static class_7723 method_64225(class_7225.class_7874 registries) { return new class_7723(null); }

    /** the default dimensions, to be changed */
    public static class_7723 method_41598(class_7225.class_7874 registries) { return new class_7723(null); }
}
