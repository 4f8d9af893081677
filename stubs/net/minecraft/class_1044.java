// Stand-in for Minecraft's AbstractTexture (class_1044).
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    /** stand-in: set once closed */
    public boolean closed;

    @Override public void close() { closed = true; }
}
