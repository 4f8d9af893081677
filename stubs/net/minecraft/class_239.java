// Stand-in for Minecraft's HitResult (class_239): a position and a type.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    public abstract class_240 method_17783();

    /** stand-in: the position hit */
    public class_243 pos() { return pos; }

    public enum class_240 {
        field_1333, // MISS
        field_1332, // BLOCK
        ENTITY
    }
}
