// Stand-in for Fabric Loader's FabricLoader: the game directory; never a development environment.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static volatile Path gameDir = Path.of("run");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    /** Always false: the licence check stays in force. */
    public boolean isDevelopmentEnvironment() { return false; }

    /** stand-in: the host sets the run folder */
    public static void setGameDir(Path dir) { gameDir = dir; }
}
