// Stand-in for Minecraft's SoundManager (class_1144): plays nothing.
package net.minecraft;

public class class_1144 { }
