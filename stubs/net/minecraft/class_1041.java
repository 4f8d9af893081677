// Stand-in for Minecraft's Window (class_1041): a fixed 1280x720 window at GUI scale 2; a real GLFW window only when its handle is asked for.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private long handle;
    private boolean triedGlfw;

    public int method_4489() { return 1280; }
    public int method_4506() { return 720; }
    public int method_4480() { return 1280; }
    public int method_4507() { return 720; }
    public int method_4495() { return 2; }
    public int method_4486() { return method_4489() / method_4495(); }
    public int method_4502() { return method_4506() / method_4495(); }

    /** the GLFW handle: opens a real window on first ask, 0 when none can be opened */
    public long method_4490() {
        if (!triedGlfw) {
            triedGlfw = true;
            try {
                if (GLFW.glfwInit()) handle = GLFW.glfwCreateWindow(method_4480(), method_4507(), "Minecraft", 0, 0);
            } catch (Throwable t) {
                System.out.println("[istemci] GLFW penceresi açılamadı: " + t);
            }
            System.out.println("[istemci] pencere tutamacı: " + handle);
        }
        return handle;
    }
}
