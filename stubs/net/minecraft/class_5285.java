// Stand-in for Minecraft's GeneratorOptions (class_5285): seed, structures, bonus chest.
package net.minecraft;

public record class_5285(long seed, boolean generateStructures, boolean bonusChest) { }
