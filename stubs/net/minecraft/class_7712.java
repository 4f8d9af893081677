// Stand-in for Minecraft's DataConfiguration (class_7712): the safe-mode configuration.
package net.minecraft;

public class class_7712 {
    public static final class_7712 field_40260 = new class_7712();
}
