// Stand-in for Minecraft's MapState (class_22): 128×128 map colour ids.
package net.minecraft;

public class class_22 {
    public final byte[] colors = new byte[128 * 128];

    /** setColor */
    public void method_32365(int x, int z, byte color) { colors[x + z * 128] = color; }
}
