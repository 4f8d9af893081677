// Stand-in for Minecraft's Vec3i (class_2382): three int coordinates with equals/hashCode.
package net.minecraft;

/**
 * Three int coordinates with value equality.
 */
public class class_2382 {
    protected final int x, y, z;

    public class_2382(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    /** squared distance */
    public double method_10262(class_2382 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Manhattan distance */
    public int method_19455(class_2382 o) {
        return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Gives [1, 2, 3]; Minecraft's Vec3i instead names the class and each axis, such as x=1.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
