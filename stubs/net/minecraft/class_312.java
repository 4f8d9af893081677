// Stand-in for Minecraft's Mouse (class_312): the scroll wheel goes to the open screen, otherwise to the hotbar slot.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    /** stand-in: the cursor in GUI coordinates */
    public double x, y;

    public class_312(class_310 client) { this.client = client; }

    /** onMouseScroll */
    public void method_1598(long window, double horizontal, double vertical) {
        if (client.field_1755 != null) {
            client.field_1755.method_25401(x, y, horizontal, vertical);
        } else if (client.field_1724 != null && vertical != 0) {
            class_1661 inv = client.field_1724.method_31548();
            inv.selectedSlot = Math.floorMod(inv.selectedSlot - (int) Math.signum(vertical), 9);
        }
    }
}
