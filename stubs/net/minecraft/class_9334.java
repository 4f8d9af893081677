// Stand-in for Minecraft's DataComponentTypes (class_9334): the component types the code names.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<Object> field_50075 = new class_9331<>("food");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9209> field_49646 = new class_9331<>("map_id");

    private class_9334() {}
}
