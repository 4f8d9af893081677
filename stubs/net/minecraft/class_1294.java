// Stand-in for Minecraft's StatusEffects (class_1294): the effects the code names.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5907 = new class_1291("resistance");
    public static final class_1291 field_5898 = new class_1291("absorption");
    public static final class_1291 field_5924 = new class_1291("regeneration");

    private class_1294() {}
}
