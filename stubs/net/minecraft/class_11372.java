// Stand-in for Minecraft's WriteView (class_11372): where a block entity writes its data.
package net.minecraft;

public interface class_11372 {
    /** putString */
    void method_71469(String key, String value);
}
