// Stand-in for Minecraft's ClientPlayerEntity (class_746): mirrors the server player (position, rotation, held item, spectator).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    private final class_1661 inventory = new class_1661();
    /** stand-in: the held item, copied from the server player */
    public class_1799 heldStack = class_1799.field_8037;
    /** stand-in: spectator mode, copied from the server player */
    public boolean spectator;

    public class_746(class_638 world, UUID uuid, String name) { super(world, uuid, name); }

    @Override public boolean method_7325() { return spectator; }

    public class_1661 method_31548() { return inventory; }

    @Override public class_1799 method_6047() { return heldStack; }

    /** swingHand */
    @Override public void method_6104(class_1268 hand) { }
}
