// Stand-in for Minecraft's PlayerInventory (class_1661): 36 slots and the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[36];
    /** stand-in: the selected hotbar slot */
    public int selectedSlot;

    public class_1661() { Arrays.fill(stacks, class_1799.field_8037); }

    public int method_67532() { return selectedSlot; }

    public class_1799 method_5438(int slot) { return stacks[slot]; }

    /** clear */
    public void method_5448() { Arrays.fill(stacks, class_1799.field_8037); }

    /** stand-in: sets a slot */
    public void setStack(int slot, class_1799 stack) { stacks[slot] = stack == null ? class_1799.field_8037 : stack; }
}
