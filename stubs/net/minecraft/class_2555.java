// Stand-in for Minecraft's WallTorchBlock (class_2555).
package net.minecraft;

/**
 * Facing only; no placement or survival checks.
 */
public class class_2555 extends class_2248 {
    public static final class_2769<class_2350> field_11731 = class_2741.HORIZONTAL_FACING;

    public class_2555(class_4970.class_2251 settings) { super(settings); }
}
