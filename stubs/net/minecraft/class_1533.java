// Stand-in for Minecraft's ItemFrameEntity (class_1533): a frame at a block facing a direction, holding a stack.
package net.minecraft;

public class class_1533 extends class_1297 {
    private final class_2350 facing;
    private class_1799 held = class_1799.field_8037;

    public class_1533(class_1937 world, class_2338 pos, class_2350 facing) {
        super(world);
        this.facing = facing;
        width = 0.75;
        height = 0.75;
        typeName = "item_frame";
        method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }

    /** stand-in: the facing */
    public class_2350 facing() { return facing; }

    /** getHeldItemStack */
    public class_1799 method_6940() { return held; }

    /** setHeldItemStack */
    public void method_6933(class_1799 stack, boolean update) { held = stack == null ? class_1799.field_8037 : stack; }
}
