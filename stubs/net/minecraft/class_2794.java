// Stand-in for Minecraft's ChunkGenerator (class_2794).
package net.minecraft;

public abstract class class_2794 { }
