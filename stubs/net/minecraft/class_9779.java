// Stand-in for Minecraft's RenderTickCounter (class_9779): one frame per tick, so the tick progress is always 1.
package net.minecraft;

public class class_9779 {
    public float method_60637(boolean ignoreFreeze) { return 1f; }
}
