// Stand-in for Minecraft's MouseInput (class_11910): the mouse button and modifier keys of a click.
package net.minecraft;

public record class_11910(int comp_4801, int comp_4802) { }
