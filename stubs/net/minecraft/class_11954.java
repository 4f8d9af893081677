// Stand-in for Minecraft's BlockEntityRenderState (class_11954): the base of a renderer's state.
package net.minecraft;

public class class_11954 { }
