// Stand-in for Minecraft's MapIdComponent (class_9209): the id of a map state.
package net.minecraft;

public record class_9209(int id) {}
