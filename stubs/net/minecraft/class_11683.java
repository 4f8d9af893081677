// Stand-in for Minecraft's ModelCommandRenderer (class_11683): only its crumbling-overlay type.
package net.minecraft;

public class class_11683 {
    /** Stand-in for the crumbling overlay command. */
    public static class class_11792 { }
}
