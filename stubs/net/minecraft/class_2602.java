// Stand-in for Minecraft's ClientPlayPacketListener (class_2602): a type parameter only.
package net.minecraft;

public interface class_2602 {}
