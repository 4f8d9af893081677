package com.quaralio.village;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

import org.lwjgl.glfw.GLFW;

/// Zoom while the key (C) is held; scrolling while zoomed changes the zoom level.
public final class ZoomController {
    private ZoomController() {}

    static net.minecraft.class_304 zoomKey;
    // Target zoom level; the current zoom moves halfway toward the target every tick
    private static double zoomLevel = 4.0;
    private static double currentZoom = 1.0;
    private static double previousZoom = 1.0;
    private static boolean smoothCameraApplied;
    // QUARALIO_YAKIN=1 keeps the zoom on without holding the key.
    private static final boolean alwaysZoom = "1".equals(System.getenv("QUARALIO_YAKIN"));

    public static void registerKey(net.minecraft.class_304.class_11900 category) {
        zoomKey = KeyBindingHelper.registerKeyBinding(new net.minecraft.class_304("key.quaralio.yakinlastir", GLFW.GLFW_KEY_C, category));
    }

    static boolean isActive() {
        // Any open screen disables zoom, even when QUARALIO_YAKIN forces it on.
        return (alwaysZoom || zoomKey != null && zoomKey.method_1434()) && net.minecraft.class_310.method_1551().field_1755 == null;
    }

    public static void update(net.minecraft.class_310 client) {
        boolean active = isActive();
        previousZoom = currentZoom;
        double target = active ? zoomLevel : 1.0;
        // Closes half the gap each tick: from 1 toward 4 it goes 2.5, 3.25, 3.625. Snapping within
        // 0.01 ends the approach.
        currentZoom += (target - currentZoom) * 0.5;
        if (Math.abs(currentZoom - target) < 0.01) currentZoom = target;

        // While zooming, smooth camera is turned on, and turned off again
        // afterwards if it was turned on here
        if (active && !client.field_1690.field_1914) {
            client.field_1690.field_1914 = true;
            smoothCameraApplied = true;
        } else if (!active && smoothCameraApplied) {
            client.field_1690.field_1914 = false;
            smoothCameraApplied = false;
        }
    }

    public static boolean onScroll(double amount) {
        if (!isActive() || amount == 0) return false;
        // Scroll up multiplies by 1.25 and scroll down by 0.8, clamped to [2, 12]: 4 becomes 5,
        // then 6.25. The scroll is consumed only while zoom is active.
        zoomLevel = Math.max(2.0, Math.min(12.0, zoomLevel * (amount > 0 ? 1.25 : 0.80)));
        return true;
    }

    /// Zoom factor interpolated between ticks; never below 1.
    public static float interpolatedZoom(float delta) {
        return (float) Math.max(1.0, previousZoom + (currentZoom - previousZoom) * delta);
    }
}
