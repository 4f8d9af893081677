// Stand-in for Minecraft's TntEntity (class_1541): the fuse counts down each tick and the TNT falls until it rests
// on a non-air block; at fuse 0 it is removed (the games do their own clearing).
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;
    private double fallSpeed;

    public class_1541(class_1937 world) {
        super(world);
        width = 0.98;
        height = 0.98;
        typeName = "tnt";
    }

    /** getFuse */
    public int method_6969() { return fuse; }

    /** stand-in: from summon's fuse tag */
    public void setFuse(int fuse) { this.fuse = fuse; }

    @Override public void tick() {
        super.tick();
        fall();
        if (--fuse <= 0) method_31472();
    }

    private void fall() {
        double x = method_23317(), y = method_23318(), z = method_23321();
        fallSpeed = fallSpeed * 0.98 + 0.04;
        double newY = y - fallSpeed;
        for (int by = (int) Math.floor(y) - 1; by >= Math.floor(newY) && by >= world.method_31607(); by--) {
            if (!world.method_8320(class_2338.method_49637(x, by, z)).method_26215()) {
                method_5814(x, by + 1, z);
                fallSpeed = 0;
                return;
            }
        }
        method_5814(x, newY, z);
    }
}
