// Stand-in for Minecraft's ClientPlayerEntity (class_746): mirrors the server player (position, rotation, inventory, spectator).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    /** stand-in: spectator mode, copied from the server player */
    public boolean spectator;

    public class_746(class_638 world, UUID uuid, String name) { super(world, uuid, name); }

    @Override public boolean method_7325() { return spectator; }

    /** swingHand */
    @Override public void method_6104(class_1268 hand) { }
}
