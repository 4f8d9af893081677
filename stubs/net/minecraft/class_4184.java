// Stand-in for Minecraft's Camera (class_4184): position and rotation taken from the camera entity each frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public class_243 method_71156() { return pos; }

    public Quaternionf method_23767() { return rotation; }

    /** stand-in: sits on the entity's eyes */
    public void update(class_1297 entity) {
        if (entity == null) return;
        pos = new class_243(entity.method_23317(), entity.method_23318() + 1.62, entity.method_23321());
        rotation.rotationYXZ((float) Math.toRadians(-entity.method_36454()), (float) Math.toRadians(-entity.method_36455()), 0f);
    }
}
