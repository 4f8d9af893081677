// Stand-in for Minecraft's FlatChunkGeneratorLayer (class_3229): thickness and block.
package net.minecraft;

public record class_3229(int thickness, class_2248 block) { }
