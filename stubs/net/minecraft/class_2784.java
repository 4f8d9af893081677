// Stand-in for Minecraft's WorldBorder (class_2784): centre and size; a size change over time lerps by server ticks.
package net.minecraft;

public class class_2784 {
    private double centerX, centerZ;
    private double fromSize = 59999968, toSize = 59999968;
    private long ticksDone, ticksTotal;

    /** getSize */
    public double method_11965() {
        if (ticksDone >= ticksTotal) return toSize;
        return fromSize + (toSize - fromSize) * ticksDone / ticksTotal;
    }

    /** stand-in: the centre */
    public double centerX() { return centerX; }
    public double centerZ() { return centerZ; }

    /** stand-in: worldborder set SIZE [TIME] */
    public void setSize(double size, long ticks) {
        fromSize = method_11965();
        toSize = size;
        ticksDone = 0;
        ticksTotal = Math.max(0, ticks);
    }

    /** stand-in: worldborder center X Z */
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }

    /** stand-in: one server tick */
    public void tick() { if (ticksDone < ticksTotal) ticksDone++; }
}
