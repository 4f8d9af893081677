// Stand-in for Minecraft's MannequinEntity (class_11891): a living entity with a description text.
package net.minecraft;

public class class_11891 extends class_1309 {
    private class_2561 description;

    public class_11891(class_1937 world) { super(world); }

    /** setDescription */
    public void method_74875(class_2561 text) { description = text; }

    /** stand-in: the description set */
    public class_2561 description() { return description; }
}
