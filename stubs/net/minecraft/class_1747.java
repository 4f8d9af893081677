// Stand-in for Minecraft's BlockItem (class_1747): the item of a block; registered under the block's id.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block) {
        this.block = block;
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id != null) class_2378.method_10230(class_7923.field_41178, id, this);
    }

    /** getBlock */
    public class_2248 method_7711() { return block; }
}
