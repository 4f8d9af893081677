// Stand-in for Minecraft's GameRules (class_1928): default rules for a feature set.
package net.minecraft;

public class class_1928 {
    public class_1928(class_7699 features) { }
}
