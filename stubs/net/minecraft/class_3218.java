// Stand-in for Minecraft's ServerWorld (class_3218): the server's overworld (storage lives in class_1937).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) { this.server = server; }

    /** stand-in: the server */
    public MinecraftServer server() { return server; }

    /** getChunk: every chunk is there already */
    public void method_8497(int chunkX, int chunkZ) {}
}
