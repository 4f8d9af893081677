// Stand-in for Minecraft's BlockRenderType (class_2464).
package net.minecraft;

public enum class_2464 {
    INVISIBLE,
    field_11455 // MODEL
}
