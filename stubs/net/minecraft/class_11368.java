// Stand-in for Minecraft's ReadView (class_11368): where a block entity reads its data.
package net.minecraft;

public interface class_11368 {
    /** getString with a fallback */
    String method_71428(String key, String fallback);
}
