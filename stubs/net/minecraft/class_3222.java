// Stand-in for Minecraft's ServerPlayerEntity (class_3222): game mode, camera entity, teleports and what it is
// sent (printed as [sohbet]/[aksiyon] and kept in received).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    public final class_3225 field_13974 = new class_3225();
    public final List<String> received = new ArrayList<>();
    private class_1297 camera;
    /** stand-in: the permission level (the integrated server's host, commands allowed, has 4; others 0) */
    public int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
    }

    /** sendMessage to chat */
    public void method_64398(class_2561 message) { method_7353(message, false); }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        String line = (overlay ? "[aksiyon] " : "[sohbet] ") + message.getString();
        // Printed and kept in received, where Minecraft sends the text to the client in a packet.
        System.out.println(line);
        received.add(line);
    }

    /** changeGameMode */
    public boolean method_7336(class_1934 mode) {
        if (field_13974.mode == mode) return false;
        field_13974.mode = mode;
        // Only the mode and these two ability flags change here; Minecraft also updates the other
        // abilities and tells the client.
        method_31549().field_7478 = mode == class_1934.field_9220 || mode == class_1934.SPECTATOR;
        method_31549().field_7479 = mode == class_1934.SPECTATOR || mode == class_1934.field_9220 && method_31549().field_7479;
        return true;
    }

    @Override public boolean method_7325() { return field_13974.mode == class_1934.SPECTATOR; }

    /** setCameraEntity (null: itself) */
    public void method_14224(class_1297 entity) { camera = entity == null ? this : entity; }
    public class_1297 method_14242() { return camera == null ? this : camera; }

    /** teleport */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        this.world = world;
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        if (resetCamera) camera = this;
        return true;
    }

    /** getCommandSource */
    public class_2168 method_64396() { return class_2168.ofPlayer(this); }
}
