// Stand-in for Minecraft's Items (class_1802): the item constants the code names, registered by vanilla id.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8091 = register("wooden_sword", false);
    public static final class_1792 field_8528 = register("stone_sword", false);
    public static final class_1792 field_8371 = register("iron_sword", false);
    public static final class_1792 field_8802 = register("diamond_sword", false);
    public static final class_1792 field_8062 = register("stone_axe", false);
    public static final class_1792 field_8475 = register("iron_axe", false);
    public static final class_1792 field_8267 = register("leather_helmet", false);
    public static final class_1792 field_8577 = register("leather_chestplate", false);
    public static final class_1792 field_8570 = register("leather_leggings", false);
    public static final class_1792 field_8370 = register("leather_boots", false);
    public static final class_1792 field_8283 = register("chainmail_helmet", false);
    public static final class_1792 field_8873 = register("chainmail_chestplate", false);
    public static final class_1792 field_8313 = register("chainmail_leggings", false);
    public static final class_1792 field_8743 = register("iron_helmet", false);
    public static final class_1792 field_8523 = register("iron_chestplate", false);
    public static final class_1792 field_8396 = register("iron_leggings", false);
    public static final class_1792 field_8660 = register("iron_boots", false);
    public static final class_1792 field_8058 = register("diamond_chestplate", false);
    public static final class_1792 field_8862 = register("golden_helmet", false);
    public static final class_1792 field_8102 = register("bow", false);
    public static final class_1792 field_8107 = register("arrow", false);
    public static final class_1792 field_8229 = register("bread", true);
    public static final class_1792 field_8279 = register("apple", true);
    public static final class_1792 field_8261 = register("porkchop", true);
    public static final class_1792 field_8176 = register("beef", true);
    public static final class_1792 field_8463 = register("golden_apple", true);
    /** stand-in: the filled map item */
    public static final class_1806 FILLED_MAP = class_2378.method_10230(class_7923.field_41178, class_2960.method_60656("filled_map"), new class_1806());

    private class_1802() {}

    /**
     * Each entry, swords, armor and the bow included, is a plain item with no settings, so none
     * carries durability or a stack limit of its own as in Minecraft.
     */
    private static class_1792 register(String id, boolean food) {
        class_1792 item = new class_1792();
        if (food) item.components.add(class_9334.field_50075);
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }
}
