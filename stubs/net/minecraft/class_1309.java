// Stand-in for Minecraft's LivingEntity (class_1309): health and max health, equipment, status effects and the
// last attacker; damage lowers health and death follows at 0. A dead non-player is removed 20 ticks later.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private float health;
    private class_1309 attacker, primeAdversary;
    private int lastAttackedTime, deathTime;

    public float field_6283;   // body yaw
    public float field_6250;   // forward speed
    public float field_6212;   // sideways speed
    private float movementSpeed;
    private boolean jumping;

    public class_1309(class_1937 world) {
        super(world);
        health = method_6063();
    }

    // --- health ---
    public float method_6032() { return health; }
    public float method_6063() { return (float) method_5996(class_5134.field_23716).method_6194(); }
    public void method_6033(float value) { health = Math.max(0, Math.min(method_6063(), value)); }
    public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }
    public boolean method_29504() { return health <= 0; }

    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    public class_1324 method_5996(class_1320 attribute) {
        return attributes.computeIfAbsent(attribute, class_1324::new);
    }

    /** damage: lowers health and records a living attacker */
    @Override public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Health drops by the full amount, with no armor or effect reduction and no hurt cooldown
        // between hits, unlike Minecraft's LivingEntity.
        if (!method_5805() || isInvulnerable() && !"outOfWorld".equals(source.name())) return false;
        if (source.attacker() instanceof class_1309 living) {
            attacker = living;
            primeAdversary = living;
            lastAttackedTime = field_6012;
        }
        method_6033(health - amount);
        return true;
    }

    public class_1309 method_6065() { return attacker; }
    public class_1309 method_6124() { return primeAdversary; }
    public int method_6117() { return lastAttackedTime; }

    // --- equipment and effects ---
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    /** getMainHandStack */
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.OFFHAND);
    }

    /**
     * Always replaces any effect of the same type and returns true, whereas Minecraft merges with
     * an existing effect and can refuse one.
     */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }
    /** stand-in: the status effects it has */
    public Map<class_1291, class_1293> statusEffects() { return effects; }

    // --- movement input (kept only) ---
    public void method_6125(float speed) { movementSpeed = speed; }
    /** stand-in: the movement input kept */
    public float movementSpeed() { return movementSpeed; }
    public boolean isJumping() { return jumping; }
    public void method_6100(boolean jumping) { this.jumping = jumping; }
    public void method_23667(class_1268 hand, boolean fromServer) {}
    public void method_6104(class_1268 hand) {}
    /** takeKnockback: kept in the velocity */
    public void method_6005(double strength, double x, double z) {
        double l = Math.sqrt(x * x + z * z);
        // Only a horizontal push is added; Minecraft also halves the current velocity and lifts an
        // entity that stands on the ground.
        if (l > 1e-4) method_5762(-x / l * strength, 0, -z / l * strength);
    }

    @Override public void tick() {
        super.tick();
        if (health <= 0 && !(this instanceof class_1657) && ++deathTime >= 20) method_31472();
    }
}
