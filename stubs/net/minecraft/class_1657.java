// Stand-in for Minecraft's PlayerEntity (class_1657): a named living entity with abilities and an inventory whose
// selected hotbar slot is the main hand.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final String name;
    private final class_1656 abilities = new class_1656();
    private final class_1661 inventory = new class_1661();

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(world);
        this.name = name;
        setUuid(uuid);
        typeName = "player";
    }

    @Override public String method_5820() { return name; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) inventory.setStack(inventory.selectedSlot, stack);
        else super.method_5673(slot, stack);
    }

    @Override public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? inventory.method_5438(inventory.selectedSlot) : super.method_6118(slot);
    }

    /** getAbilities */
    public class_1656 method_31549() { return abilities; }

    /** sendAbilitiesUpdate: nothing to send */
    public void method_7355() {}

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {}
}
