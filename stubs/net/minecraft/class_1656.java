// Stand-in for Minecraft's PlayerAbilities (class_1656).
package net.minecraft;

public class class_1656 {
    public boolean field_7478; // allow flying
    public boolean field_7479; // flying
}
