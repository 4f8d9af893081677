// Stand-in for Minecraft's FluidState (class_3610): empty or water.
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610(true), WATER = new class_3610(false);
    private final boolean empty;

    private class_3610(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean method_15769() { return empty; }
}
