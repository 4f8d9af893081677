// Stand-in for Minecraft's ServerCommandSource (class_2168): the server or a player, its output, position and world.
// Feedback and errors are printed; for a player source they go to the player (who prints them as [sohbet]).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_3222 player;
    private final class_2165 output;
    private final boolean silent;

    private class_2168(MinecraftServer server, class_3218 world, class_243 position, class_3222 player, class_2165 output, boolean silent) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.player = player;
        this.output = output;
        this.silent = silent;
    }

    /** stand-in: the server's own source (console output, at the origin of the overworld) */
    public static class_2168 ofServer(MinecraftServer server) {
        return new class_2168(server, server.method_30002(), class_243.field_1353, null, new class_2165() {
            @Override public void method_43496(class_2561 message) { System.out.println("[konsol] " + message.getString()); }
            @Override public boolean method_9200() { return true; }
            @Override public boolean method_9202() { return true; }
            @Override public boolean method_9201() { return false; }
        }, false);
    }

    /** stand-in: a player's source (messages go to the player) */
    public static class_2168 ofPlayer(class_3222 player) {
        return new class_2168(player.server, player.server.method_30002(), player.method_73189(), player, new class_2165() {
            @Override public void method_43496(class_2561 message) { player.method_64398(message); }
            @Override public boolean method_9200() { return true; }
            @Override public boolean method_9202() { return true; }
            @Override public boolean method_9201() { return false; }
        }, false);
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        if (!silent && output.method_9202()) output.method_43496(message);
    }

    /** sendMessage (feedback) */
    public void method_45068(class_2561 message) {
        if (!silent && output.method_9200()) output.method_43496(message);
    }

    /** hasPermissionLevel: the server itself has every level, a player the one the server gave it */
    public boolean method_9259(int level) { return player == null || player.permissionLevel >= level; }

    /** getPlayer, or null */
    public class_3222 method_44023() { return player; }

    /** withOutput */
    public class_2168 method_36321(class_2165 output) { return new class_2168(server, world, position, player, output, silent); }

    /** withSilent */
    public class_2168 method_9217() { return new class_2168(server, world, position, player, output, true); }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return position; }
}
