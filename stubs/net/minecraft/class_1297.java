// Stand-in for Minecraft's Entity (class_1297): position, rotation, velocity (kept, not applied), tags,
// custom name, removed flag and age. Nothing moves by itself.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class class_1297 {
    protected class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch, headYaw;
    private class_243 velocity = class_243.field_1353;
    private final Set<String> tags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean removed, invulnerable, invisible, sprinting;
    /** stand-in: width and height of the entity's box */
    protected double width = 0.6, height = 1.8;
    /** stand-in: the vanilla type id without namespace (set by summon), e.g. "text_display" */
    public String typeName = "entity";

    public int field_6012;          // age in ticks
    public double field_6017;       // fall distance
    public boolean field_6037;      // velocity modified
    public boolean field_5976;      // horizontal collision

    public class_1297(class_1937 world) { this.world = world; }

    // --- position ---
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_243 method_30950(float tickDelta) { return method_73189(); }
    public class_243 method_33571() { return new class_243(x, y + height * 0.85, z); }
    public double method_23323(double heightScale) { return y + height * heightScale; }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public float method_17682() { return (float) height; }

    /** setPosition */
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** requestTeleport */
    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }

    /** isOnGround: the block under the feet is not air */
    public boolean method_24828() {
        return world != null && !world.method_8320(class_2338.method_49637(x, y - 0.2, z)).method_26215();
    }

    public double method_5858(class_1297 other) { return method_5707(other.method_73189()); }
    public double method_5707(class_243 v) { return method_73189().method_1025(v); }

    // --- rotation ---
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_5847(float headYaw) { this.headYaw = headYaw; }
    /** stand-in: the head yaw */
    public float headYaw() { return headYaw; }

    /** getRotationVector */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    // --- velocity (kept only) ---
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }
    public void method_5762(double vx, double vy, double vz) { velocity = velocity.method_1031(vx, vy, vz); }

    // --- tags, name, flags ---
    public Set<String> method_5752() { return tags; }
    public boolean method_5780(String tag) { return tags.add(tag); }
    public boolean method_5738(String tag) { return tags.remove(tag); }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public String method_5820() { return uuid.toString(); }
    public void method_5665(class_2561 name) { customName = name; }
    /** stand-in: the custom name, or null */
    public class_2561 customName() { return customName; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSprinting() { return sprinting; }
    public boolean method_7325() { return false; }
    public class_1937 method_73183() { return world; }

    // --- life ---
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    /** discard */
    public void method_31472() { removed = true; }

    /** damage: plain entities take none */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }

    /** stand-in: one server tick */
    public void tick() { field_6012++; }

    /** stand-in: whether this entity's box meets the box */
    public boolean boxIntersects(class_238 box) {
        return box.intersects(new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2));
    }

    /** stand-in: set by the server when a player joins */
    protected void setUuid(UUID uuid) { this.uuid = uuid; }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + typeName + " " + method_5820() + " " + method_73189() + "]";
    }
}
