// Stand-in for Minecraft's EntityAttributeInstance (class_1324): a base value.
package net.minecraft;

public class class_1324 {
    private final class_1320 attribute;
    private double base;

    public class_1324(class_1320 attribute) { this.attribute = attribute; this.base = attribute.defaultValue(); }

    public void method_6192(double value) { base = value; }
    public double method_6194() { return base; }
}
