// Stand-in for Minecraft's EndermanEntity (class_1560): keeps the carried block.
package net.minecraft;

public class class_1560 extends class_1308 {
    private class_2680 carried;

    public class_1560(class_1937 world) { super(world); }

    public void method_7032(class_2680 state) { carried = state; }
    /** stand-in: the carried block */
    public class_2680 carriedBlock() { return carried; }
}
