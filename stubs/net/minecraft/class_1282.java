// Stand-in for Minecraft's DamageSource (class_1282): a name and the attacking entity, if any.
package net.minecraft;

public record class_1282(String name, class_1297 attacker) {}
