// Stand-in for Minecraft's LevelStorage (class_32): the saves folder.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;

public class class_32 {
    /** stand-in: <run>/saves */
    public final Path savesDir;

    public class_32(Path savesDir) { this.savesDir = savesDir; }

    /** levelExists: saves/<name> is there */
    public boolean method_230(String name) { return Files.isDirectory(savesDir.resolve(name)); }
}
