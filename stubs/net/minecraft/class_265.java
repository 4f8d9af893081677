// Stand-in for Minecraft's VoxelShape (class_265): only empty or a full cube.
package net.minecraft;

public final class class_265 {
    public static final class_265 EMPTY = new class_265(true), FULL = new class_265(false);
    private final boolean empty;

    private class_265(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean method_1110() { return empty; }
}
