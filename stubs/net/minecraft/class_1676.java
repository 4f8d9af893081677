// Stand-in for Minecraft's ProjectileEntity (class_1676): keeps its owner; does not fly.
package net.minecraft;

public class class_1676 extends class_1297 {
    private class_1297 owner;

    public class_1676(class_1937 world) { super(world); width = 0.5; height = 0.5; }

    public void method_7432(class_1297 owner) { this.owner = owner; }
    /** stand-in: the owner */
    public class_1297 owner() { return owner; }
}
