// Stand-in for Minecraft's RenderLayer (class_1921): only the texture it draws with.
package net.minecraft;

public record class_1921(class_2960 texture) { }
