// Stand-in for Minecraft's Properties (class_2741): the block state properties the code names.
package net.minecraft;

public final class class_2741 {
    public static final class_2769<Boolean> field_16561 = new class_2769<>("hanging");
    public static final class_2769<Integer> field_12510 = new class_2769<>("moisture");
    public static final class_2769<Integer> field_12550 = new class_2769<>("age");
    /** stand-in: the facing shared by chests, stairs, wall signs and wall torches */
    public static final class_2769<class_2350> HORIZONTAL_FACING = new class_2769<>("facing");

    private class_2741() {}
}
