// Stand-in for Minecraft's PlayerEntity (class_1657): a named living entity with abilities.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final String name;
    private final class_1656 abilities = new class_1656();

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(world);
        this.name = name;
        setUuid(uuid);
        typeName = "player";
    }

    @Override public String method_5820() { return name; }

    /** getAbilities */
    public class_1656 method_31549() { return abilities; }

    /** sendAbilitiesUpdate: nothing to send */
    public void method_7355() {}

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {}
}
