// Stand-in for Minecraft's EntityAttributes (class_5134): the attributes the code names.
package net.minecraft;

public final class class_5134 {
    public static final class_1320 field_23716 = new class_1320("max_health", 20);

    private class_5134() {}
}
