// Stand-in for Minecraft's Heightmap (class_2902): only the type the code names.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        field_13197 // MOTION_BLOCKING
    }
}
