// Stand-in for Minecraft's StairsBlock (class_2510).
package net.minecraft;

public class class_2510 extends class_2248 {
    /**
     * Only facing is declared here; vanilla stairs also have half, shape and waterlogged
     * properties.
     */
    public static final class_2769<class_2350> field_11571 = class_2741.HORIZONTAL_FACING;

    public class_2510(class_4970.class_2251 settings) { super(settings); }
}
