// Stand-in for Minecraft's BlockSoundGroup (class_2498): only the constants the code names.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11543 = new class_2498();
}
