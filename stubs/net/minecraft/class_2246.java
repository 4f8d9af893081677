// Stand-in for Minecraft's Blocks (class_2246): the block constants the code names, registered by vanilla id
// where the callers show which block it is (others under "block_<number>").
package net.minecraft;

import java.util.Set;

public final class class_2246 {
    public static final class_2248 field_10020 = register("block_10020", new class_2248(solid()));
    public static final class_2281 field_10034 = register("chest", new class_2281(solid()));
    public static final class_2248 field_10037 = register("block_10037", new class_2248(solid()));
    public static final class_2248 field_10044 = register("block_10044", new class_2248(solid()));
    public static final class_2248 field_10056 = register("block_10056", new class_2248(solid()));
    public static final class_2248 field_10065 = register("block_10065", new class_2248(solid()));
    public static final class_2248 field_10075 = register("block_10075", new class_2248(solid()));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(solid()));
    public static final class_2248 field_10093 = register("block_10093", new class_2248(solid()));
    public static final class_2555 field_10099 = register("wall_torch", new class_2555(solid().noCollision()));
    public static final class_2248 field_10102 = register("sand", new class_2248(solid()));
    public static final class_2248 field_10115 = register("block_10115", new class_2248(solid()));
    public static final class_2248 field_10124 = register("air", new class_2248(solid().noCollision()));
    public static final class_2248 field_10161 = register("block_10161", new class_2248(solid()));
    public static final class_2248 field_10174 = register("block_10174", new class_2248(solid()));
    public static final class_2248 field_10182 = register("block_10182", new class_2248(solid().noCollision()));
    public static final class_2551 field_10187 = register("oak_wall_sign", new class_2551(solid().noCollision()));
    public static final class_2248 field_10194 = register("block_10194", new class_2248(solid()));
    public static final class_2248 field_10201 = register("diamond_block", new class_2248(solid()));
    public static final class_2248 field_10205 = register("gold_block", new class_2248(solid()));
    public static final class_2248 field_10219 = register("grass_block", new class_2248(solid()));
    public static final class_2248 field_10234 = register("emerald_block", new class_2248(solid()));
    public static final class_2248 field_10253 = register("block_10253", new class_2248(solid()));
    public static final class_2248 field_10255 = register("block_10255", new class_2248(solid()));
    public static final class_2248 field_10285 = register("block_10285", new class_2248(solid()));
    /**
     * Wheat is a plain block here with no age property, while vanilla wheat is a crop block whose
     * state carries its growth age.
     */
    public static final class_2248 field_10293 = register("wheat", new class_2248(solid().noCollision()));
    public static final class_2248 field_10306 = register("jungle_log", new class_2248(solid()));
    public static final class_2248 field_10314 = register("block_10314", new class_2248(solid()));
    public static final class_2397 field_10335 = register("jungle_leaves", new class_2397(solid()));
    public static final class_2248 field_10340 = register("stone", new class_2248(solid()));
    public static final class_2248 field_10343 = register("cobweb", new class_2248(solid().noCollision()));
    public static final class_2248 field_10359 = register("hay_block", new class_2248(solid()));
    public static final class_2248 field_10362 = register("farmland", new class_2248(solid()));
    /**
     * Water is a plain block with a liquid flag in this stub, while vanilla water is a fluid block
     * tied to the water fluid.
     */
    public static final class_2248 field_10382 = register("water", new class_2248(solid().liquid()));
    public static final class_2248 field_10384 = register("blue_ice", new class_2248(solid()));
    public static final class_2510 field_10392 = register("block_10392", new class_2510(solid()));
    public static final class_2248 field_10416 = register("block_10416", new class_2248(solid()));
    public static final class_2248 field_10421 = register("block_10421", new class_2248(solid()));
    public static final class_2248 field_10424 = register("block_10424", new class_2248(solid()));
    public static final class_2248 field_10431 = register("block_10431", new class_2248(solid()));
    public static final class_2248 field_10437 = register("block_10437", new class_2248(solid()));
    public static final class_2248 field_10445 = register("block_10445", new class_2248(solid()));
    public static final class_2248 field_10449 = register("block_10449", new class_2248(solid().noCollision()));
    public static final class_2248 field_10467 = register("smooth_sandstone", new class_2248(solid()));
    public static final class_2248 field_10479 = register("block_10479", new class_2248(solid().noCollision()));
    public static final class_2248 field_10500 = register("block_10500", new class_2248(solid()));
    public static final class_2248 field_10552 = register("block_10552", new class_2248(solid()));
    public static final class_2510 field_10563 = register("block_10563", new class_2510(solid()));
    public static final class_2248 field_10566 = register("dirt", new class_2248(solid()));
    public static final class_2510 field_10569 = register("block_10569", new class_2510(solid()));
    public static final class_2354 field_10620 = register("oak_fence", new class_2354(solid()));
    public static final class_2248 field_10625 = register("block_10625", new class_2248(solid()));
    public static final class_2248 field_16328 = register("block_16328", new class_2248(solid()));
    public static final class_3749 field_16541 = register("lantern", new class_3749(solid()));
    public static final class_2248 field_17563 = register("block_17563", new class_2248(solid()));
    public static final class_2248 field_27165 = register("block_27165", new class_2248(solid()));
    public static final class_2248 field_9975 = register("block_9975", new class_2248(solid()));
    public static final class_2248 field_9980 = register("block_9980", new class_2248(solid()));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(solid()));
    public static final class_2248 field_9989 = register("block_9989", new class_2248(solid()));
    public static final class_2248 field_9995 = register("block_9995", new class_2248(solid().noCollision()));

    /** stand-in: ids of blocks without collision that the registry makes on first lookup */
    static final Set<String> PLANT_IDS = Set.of("short_grass", "tall_grass", "fern", "dead_bush", "pink_petals",
            "snow", "dandelion", "poppy", "torch");

    private class_2246() {}

    static class_4970.class_2251 solid() { return class_4970.class_2251.method_9637(); }

    private static <B extends class_2248> B register(String id, B block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }

    /** stand-in: the plain block the block registry makes for a vanilla id no constant names */
    static class_2248 makeMissing(class_2960 id) {
        // Vanilla's block registry makes no block for an unknown id and gives its default entry,
        // air. Here any id not yet registered becomes a new plain block, without collision only
        // when its path is in PLANT_IDS, so "poppy" gets noCollision while any other unknown id
        // gets solid().
        return new class_2248(PLANT_IDS.contains(id.method_12832()) ? solid().noCollision() : solid());
    }
}
