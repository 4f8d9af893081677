// Stand-in for Minecraft's LeavesBlock (class_2397).
package net.minecraft;

public class class_2397 extends class_2248 {
    /**
     * Only persistent is declared here; vanilla leaves also have distance and waterlogged
     * properties.
     */
    public static final class_2769<Boolean> field_11200 = new class_2769<>("persistent");

    public class_2397(class_4970.class_2251 settings) { super(settings); }
}
