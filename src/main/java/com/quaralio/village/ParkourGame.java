/*
 * Builds and runs a parkour course of 300 platforms that spiral upward around the world origin,
 * set in generated sand, water, hills and floating decor, and turns viewer gifts into boosts,
 * hindrances or teleports for the first player. onLoad fixes the ground height and regenerates the
 * platform list from a fixed-seed Random, so coordinates match on every load. It then builds or
 * patches world blocks according to the stored version flags. Each tick, onTick tracks the
 * platform the player stands on, moves the checkpoint, best and summit state, returns fallen
 * players, refreshes the bossbar and restores iced blocks when the timer ends. A command-spawned
 * test bot walks the same platform list, patches jumps it keeps failing through buildBridge and
 * writes a report file when it stops.
 */
package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_11891;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Progress, bot and ice state live only in these fields; the settings store keeps just the ground
 * height and the version flags, so checkpoint and best platform start at zero on each new
 * instance.
 */
public class ParkourGame extends EffectHandler {

    /**
     * Valid platform indices run from 0 to 299; the last one is the summit that triggers onSummit,
     * and the bossbar max is set to this count.
     */
    static final int MAX_PLATFORMS = 300;
    /**
     * Indices divisible by 25 (0, 25, …, 275) become size-4 checkpoint islands, and onTick only
     * accepts these as checkpoints.
     */
    static final int CHECKPOINT_STEP = 25;
    static final int TOP_OFFSET = 14;

    // palmiye konumları
    static final int[][] PALM_OFFSETS = {{-6, 3}, {5, 6}, {-1, -7}, {7, -3}, {-7, -4}};
    // yün tepeli direklerin konumları
    static final int[][] WOOL_OFFSETS = {{-3, 7}, {2, 1}, {-5, -1}};
    // başlangıç duvarının z konumu
    static final int WALL_Z = -34;
    // arazinin yarı genişliği
    static final int TERRAIN_EXTENT = 176;
    // parkur yolunun temel yarıçapı
    static final int PATH_RADIUS = 20;

    /**
     * The fixed seed makes generatePath produce identical coordinates on every load, which matters
     * because platforms are rebuilt in memory rather than stored. buildPlatform keeps drawing from
     * the same generator for decor, so its results depend on generatePath having consumed its
     * draws first.
     */
    private final Random layoutRandom = new Random(7L);
    /**
     * Unseeded, so palm heights, wool colours, firework scatter and wind direction differ from one
     * run to the next.
     */
    private final Random random = new Random();
    /**
     * Each entry is {x, standingY, z, size, type}; the walkable block sits at standingY - 1, and
     * size is the half-width used by every hit test.
     */
    private final List<int[]> platforms = new ArrayList<>();
    /**
     * Original block states under temporary ice, keyed by position, written back and cleared when
     * iceTicks reaches zero.
     */
    private final Map<class_2338, class_2680> savedBlocks = new HashMap<>();
    /**
     * Captured once from the heightmap and then persisted, so all later builds and fall checks
     * share the same reference height.
     */
    private int groundY;
    /**
     * Platform the player counts as being on; teleportPlayer and landings in onTick both update
     * it, and falls return the player here.
     */
    private int currentPlatform;
    private int bestPlatform;
    /**
     * Only moves forward through landings, but the "basa" gift and the summit reset set it back to
     * 0.
     */
    private int checkpoint;
    /**
     * Remaining ticks of the slippery-floor effect; zero means no ice is active.
     */
    private int iceTicks;
    private int summitCount;
    /**
     * Blocks onSummit from firing again while the player still stands on the last platform during
     * the 100-tick celebration.
     */
    private boolean summitReached;
    /**
     * Starts at -1 so the first tick always writes the bossbar, even when the player is on
     * platform 0.
     */
    private int lastHudPlatform = -1;
    /**
     * Gift boards in front of the start wall; applyEffect sends each gift to one of them depending
     * on whether the effect helps or hinders.
     */
    private LeaderboardWall helpSign;
    private LeaderboardWall obstacleSign;

    @Override
    public String getId() {
        return "parkur";
    }

    @Override
    public String getDisplayName() {
        return "Parkur";
    }

    @Override
    public LinkedHashMap<String, String> getOptions() {
        // Keys are the effect names that applyEffect and getCooldownTicks switch on, and the
        // values are the labels shown in chat; each call returns a fresh copy in insertion order.
        return new LinkedHashMap<>(mapOf(
                "ziplama", "Süper zıplama · 10 sn",
                "hiz", "Hız · 15 sn",
                "geri", "3 platform geri",
                "karanlik", "Körlük · 5 sn",
                "ileri", "+5 platform ileri",
                "kaygan", "Kaygan zemin · 15 sn buz",
                "geri10", "10 platform geri",
                "ruzgar", "Rüzgâr · savrulma",
                "ileri20", "+20 platform ileri",
                "basa", "Başa dön!"
        ));
    }

    @Override
    protected int getCooldownTicks(String effectName) {
        // Cooldown in ticks per effect: a full restart locks for 100, the big jumps and wind for
        // 40, and everything else for 10.
        return switch (effectName) {
            case "basa" -> 100;
            case "geri10", "ileri20", "ruzgar" -> 40;
            default -> 10;
        };
    }

    @Override
    protected void onLoad(boolean firstLoad) {
        runner.applyDefaultGamerules();
        runner.setGamerule("fall_damage", false);
        runner.setGamerule("drowning_damage", false);
        runner.execute("time set 6000");
        runner.execute("difficulty peaceful");

        // Stored because once the course is built, a new heightmap reading at the origin could
        // differ; the regex check keeps parseInt from receiving a malformed value.
        String savedGroundY = getSetting("parkur_zemin");
        if (firstLoad || savedGroundY == null || !savedGroundY.matches("-?\\d+")) {
            // Chunk 0,0 is requested before the height query; the same call appears before every
            // block pass over an area, with block coordinates shifted by 4 into chunk coordinates.
            runner.level.method_8497(0, 0);
            groundY = runner.level.method_8624(
                    class_2902.class_2903.field_13197, 0, 0);
            setSetting("parkur_zemin", String.valueOf(groundY));
        } else {
            groundY = Integer.parseInt(savedGroundY);
        }
        // Runs on every load, because each later step (bridges, teleports, landing detection, the
        // bot) indexes this in-memory list.
        generatePath();

        // A fresh world gets everything in one pass and every version flag, so none of the upgrade
        // branches below will run on it later.
        if (firstLoad) {
            buildScenery();
            rebuildPlatforms();
            setSetting("parkur_v2", "aktif");
            setSetting("parkur_v3", "aktif");
            setSetting("parkur_v4", "aktif");
            setSetting("parkur_v5", "aktif");
        } else if (isEnabled("parkur_v4") && !isEnabled("parkur_v5")) {
            // v4 kurulumu: köprüleri yeniden kur
            for (int cx = -48; cx < 48; cx += 16) {
                // Upgrade from v4 to v5: loads chunks for blocks -48 to 47 on both axes, which
                // covers a path that stays within 24 blocks of the origin plus platform and lane
                // widths, then only redoes bridge clearing and steps.
                for (int cz = -48; cz < 48; cz += 16) {
                    runner.level.method_8497(cx >> 4, cz >> 4);
                }
            }
            // Stops one short of the end because each bridge joins index and index + 1.
            for (int index = 0; index < platforms.size() - 1; index++) {
                buildBridge(index, false);
            }
            setSetting("parkur_v5", "aktif");
        } else if (!isEnabled("parkur_v4")) {
            // eski kurulum: araziyi ve parkuru baştan kur
            for (int cx = -96; cx < 96; cx += 16) {
                // Worlds older than v4 are rebuilt from the ground up over ±96 blocks, after which
                // progress is reset to the start.
                for (int cz = -96; cz < 96; cz += 16) {
                    runner.level.method_8497(cx >> 4, cz >> 4);
                }
            }
            // Order matters: the terrain lays water, the lagoon fills sand over its middle, the
            // air slab and clearCourse empty the space above ground, and only then are the wall
            // and platforms placed.
            buildTerrain();
            fillLagoon();
            // Clears a strip 19 blocks wide and 9 tall at z = -22, from ground level to ground +
            // 8.
            runner.executeSilently(String.format(Locale.ROOT, "fill -9 %d %d 9 %d %d air", groundY, -22, groundY + 8, -22));
            clearCourse();
            buildStartWall();
            // The v2 flag still holds its stored value here. When it is set, only the platforms
            // are placed, with no decor or bridge passes.
            if (isEnabled("parkur_v2")) {
                for (int index = 0; index < platforms.size(); index++) {
                    buildPlatform(index);
                }
            } else {
                rebuildPlatforms();
            }
            setSetting("parkur_v2", "aktif");
            setSetting("parkur_v3", "aktif");
            setSetting("parkur_v4", "aktif");
            setSetting("parkur_v5", "aktif");
            checkpoint = 0;
            currentPlatform = 0;
            bestPlatform = 0;
        }

        // Spawn sits between the start wall at z = -34 and platform 0 at z = -20.
        runner.execute("setworldspawn 0 " + (groundY + 1) + " -16");
        runner.executeSilently("bossbar add quaralio:parkur {\"text\":\"Parkur\"}");
        runner.executeSilently("bossbar set quaralio:parkur color green");
        runner.executeSilently("bossbar set quaralio:parkur max " + MAX_PLATFORMS);
        runner.executeSilently("bossbar set quaralio:parkur players @a");

        // Both boards hang at z = -33, one block in front of the start wall, 3 wide and 2 tall, on
        // either side of the centre line.
        helpSign = new LeaderboardWall(runner, new class_2338(-9, groundY + 7, -33), 3, 2, class_2350.field_11035, "YARDIM", "green", true);
        obstacleSign = new LeaderboardWall(runner, new class_2338(4, groundY + 7, -33), 3, 2, class_2350.field_11035, "ENGEL", "red", true);
        helpSign.rebuild();
        obstacleSign.rebuild();
    }

    /**
     * Called only on first load; the palms and wool posts drawn here use the unseeded generator.
     */
    private void buildScenery() {
        buildTerrain();
        fillLagoon();
        for (int[] palm : PALM_OFFSETS) {
            buildPalmTree(palm[0], palm[1]);
        }
        for (int[] wool : WOOL_OFFSETS) {
            buildWoolPost(wool[0], wool[1], random.nextBoolean() ? "red" : "white");
        }
        buildStartWall();
    }

    private void fillLagoon() {
        class_2680 sand = class_2246.field_10102.method_9564();
        // The sand bed starts four blocks below ground but never below the world's minimum height.
        int bottom = Math.max(runner.level.method_31607(), groundY - 4);
        for (int dx = -30; dx <= 30; dx++) {
            for (int dz = -30; dz <= 30; dz++) {
                // The radius wobbles with five lobes around the centre: at angle 0 it is 24, and
                // at π/10 the sine term reaches 1, giving 26.5.
                double radius = 24.0 + Math.sin(Math.atan2(dz, dx) * 5.0) * 2.5;
                // Inside the lobed circle, every layer from the bed up to groundY - 1 becomes
                // sand, replacing the water that buildTerrain laid there.
                if (Math.sqrt(dx * dx + dz * dz) < radius) {
                    for (int y = bottom; y < groundY; y++) {
                        runner.level.method_8652(new class_2338(dx, y, dz), sand, 2);
                    }
                }
            }
        }
    }

    private void buildStartWall() {
        // The wall spans x -9..9 (19 blocks) and heights groundY - 4 to groundY + 7 (12 blocks).
        for (int dx = -9; dx <= 9; dx++) {
            for (int dy = -4; dy < 8; dy++) {
                runner.level.method_8652(
                        new class_2338(dx, groundY + dy, WALL_Z), class_2246.field_10467.method_9564(), 2);
            }
        }
    }

    // Parkurun çevresindeki arazi: kum taban, su, tepeler ve kayalar
    private void buildTerrain() {
        // Seed 41 makes hills, rocks and sandstone spots land in the same places on every rebuild;
        // buildHill draws from this same generator, so it keeps the sequence in order too.
        Random reliefRandom = new Random(41L);
        int bottom = Math.max(runner.level.method_31607(), groundY - 4);
        // her 16x16 parça için kum taban, su ve kumtaşı lekeleri
        for (int cx = -TERRAIN_EXTENT; cx < TERRAIN_EXTENT; cx += 16) {
            // Steps from -176 to 160 in 16s, giving 22 × 22 = 484 pieces covering -176..175 on
            // each axis.
            for (int cz = -TERRAIN_EXTENT; cz < TERRAIN_EXTENT; cz += 16) {
                runner.level.method_8497(cx >> 4, cz >> 4);
                runner.executeSilently(String.format(Locale.ROOT,
                        "fill %d %d %d %d %d %d sand", cx, bottom, cz, cx + 15, bottom, cz + 15));
                // When the bed sits four below ground, water fills groundY - 3 to groundY - 1,
                // three layers; near the world floor the water can shrink or vanish.
                if (bottom + 1 <= groundY - 1) {
                    runner.executeSilently(String.format(Locale.ROOT,
                            "fill %d %d %d %d %d %d water", cx, bottom + 1, cz, cx + 15, groundY - 1, cz + 15));
                }
                // Two sandstone disks of radius 1–3 per piece on the bed layer; a disk centred
                // near the edge can spill into a neighbouring piece.
                for (int spot = 0; spot < 2; spot++) {
                    int centerX = cx + reliefRandom.nextInt(16);
                    int centerZ = cz + reliefRandom.nextInt(16);
                    int radius = 1 + reliefRandom.nextInt(3);
                    String stone = reliefRandom.nextInt(2) == 0 ? "sandstone" : "smooth_sandstone";
                    for (int dx = -radius; dx <= radius; dx++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            if (dx * dx + dz * dz <= radius * radius) {
                                runner.level.method_8652(new class_2338(centerX + dx, bottom, centerZ + dz), blockState(stone), 2);
                            }
                        }
                    }
                }
            }
        }
        // Eleven hills, each with its own base angle plus up to 0.4 rad of jitter, placed 75–150
        // blocks out, with radius 7–15 and peak height 4–15.
        for (int hillIndex = 0; hillIndex < 11; hillIndex++) {
            double angle = hillIndex * 0.5711986642890533 + reliefRandom.nextDouble() * 0.4;
            double distance = 75.0 + reliefRandom.nextDouble() * 75.0;
            int hx = (int) Math.round(Math.cos(angle) * distance);
            int hz = (int) Math.round(Math.sin(angle) * distance);
            buildHill(hx, hz, 7 + reliefRandom.nextInt(9), 4 + reliefRandom.nextInt(12), reliefRandom);
        }
        // Twenty-six 3×3 rocks placed 40–160 blocks from the origin, built up from the bed.
        for (int rockIndex = 0; rockIndex < 26; rockIndex++) {
            double angle = reliefRandom.nextDouble() * Math.PI * 2.0;
            double distance = 40.0 + reliefRandom.nextDouble() * 120.0;
            int rx = (int) Math.round(Math.cos(angle) * distance);
            int rz = (int) Math.round(Math.sin(angle) * distance);
            int rockHeight = 1 + reliefRandom.nextInt(3);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The column top drops by one per step of Manhattan distance. With rockHeight
                    // 3, the centre reaches groundY + 2, edges groundY + 1 and corners groundY.
                    for (int y = bottom; y <= groundY - 1 + rockHeight - (Math.abs(dx) + Math.abs(dz)); y++) {
                        runner.level.method_8652(new class_2338(rx + dx, y, rz + dz),
                                blockState(reliefRandom.nextInt(3) == 0 ? "mossy_cobblestone" : "stone"), 2);
                    }
                }
            }
        }
    }

    private void buildHill(int centerX, int centerZ, int radius, int hillTop, Random reliefRandom) {
        int bottom = Math.max(runner.level.method_31607(), groundY - 4);
        for (int dx = -radius - 3; dx <= radius + 3; dx++) {
            for (int dz = -radius - 3; dz <= radius + 3; dz++) {
                // The distance is divided by a radius that wobbles with three lobes; adding
                // centerX to the phase gives each hill a different outline.
                double normalized = Math.hypot(dx, dz) / (radius + 0.5 + Math.sin(Math.atan2(dz, dx) * 3.0 + centerX) * 1.5);
                // Cells with a normalised distance from 1.0 to 1.25 stay in the loop with surface
                // 0, forming a sand ring at water level around the hill.
                if (normalized > 1.25) {
                    continue;
                }
                // yuvarlak kubbe: orta kisim yuksek, kenar yumusak iner
                int surface = normalized > 1.0 ? 0 : (int) Math.round(hillTop * Math.pow(1.0 - normalized, 1.4));
                // Example: hillTop 10 at a normalised distance of 0.5 gives 10 × 0.5^1.4 ≈ 3.8,
                // which rounds to 4, so the surface is groundY + 3.
                int surfaceY = groundY - 1 + surface;
                for (int y = bottom; y <= surfaceY; y++) {
                    // Grass on top, then two layers of dirt; deeper cells on the outer part of the
                    // dome are stone two times in three, and the core is dirt.
                    String block = surface == 0 ? "sand"
                            : y == surfaceY ? "grass_block"
                            : surfaceY - y <= 2 ? "dirt"
                            : normalized > 0.55 && reliefRandom.nextInt(3) > 0 ? "stone" : "dirt";
                    runner.level.method_8652(new class_2338(centerX + dx, y, centerZ + dz), blockState(block), 2);
                }
            }
        }
        // 2 + radius/4 trees near the centre; the heightmap check places one only where the column
        // rises above ground level, so none lands on water or the sand ring.
        for (int treeIndex = 0; treeIndex < 2 + radius / 4; treeIndex++) {
            int tx = centerX + reliefRandom.nextInt(radius) - radius / 2;
            int tz = centerZ + reliefRandom.nextInt(radius) - radius / 2;
            int groundAt = runner.level.method_8624(
                    class_2902.class_2903.field_13197, tx, tz);
            if (groundAt > groundY) {
                String[] trees = {"minecraft:oak", "minecraft:birch", "minecraft:jungle_bush", "minecraft:fancy_oak"};
                runner.executeSilently("place feature " + trees[reliefRandom.nextInt(trees.length)]
                        + " " + tx + " " + groundAt + " " + tz);
            }
        }
    }

    private void buildPalmTree(int baseX, int baseZ) {
        // Trunk logs fill groundY up to groundY + height - 1, so the crown at groundY + height
        // sits directly on the last log.
        int height = 6 + random.nextInt(3);
        // gövde: üçüncü bloktan sonra her iki katta bir yana kayar
        int drift = 0;
        for (int y = 0; y < height; y++) {
            // Height is 6..8. The trunk shifts one block in x at y = 4 and again at y = 6.
            if (y > 2 && y % 2 == 0) {
                drift++;
            }
            runner.level.method_8652(new class_2338(baseX + drift, groundY + y, baseZ),
                    class_2246.field_10306.method_9564(), 2);
        }
        // tepe: ortada blok, dört yöne 3 blokluk kollar ve köşeler
        int topX = baseX + drift;
        // The crown centres on the drifted trunk top, not on the base coordinates.
        int topY = groundY + height;
        int topZ = baseZ;
        class_2680 leaves = class_2246.field_10335.method_9564().method_11657(class_2397.field_11200, true);
        runner.level.method_8652(new class_2338(topX, topY, topZ), leaves, 2);
        // For each direction in this set, arms reach out three blocks using its x and z offsets;
        // the third block drops one level so the arm droops.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            for (int stair = 1; stair <= 3; stair++) {
                runner.level.method_8652(
                        new class_2338(topX + direction.method_10148() * stair, topY - (stair == 3 ? 1 : 0), topZ + direction.method_10165() * stair),
                        leaves, 2);
            }
        }
        // Diagonal leaves fill the gaps between arms at crown height.
        for (int[] corner : new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}}) {
            runner.level.method_8652(new class_2338(topX + corner[0], topY, topZ + corner[1]), leaves, 2);
        }
    }

    private void buildWoolPost(int baseX, int baseZ, String color) {
        // A three-block post from ground level carries the canopy at groundY + 3.
        for (int y = 0; y < 3; y++) {
            runner.level.method_8652(new class_2338(baseX, groundY + y, baseZ), class_2246.field_10620.method_9564(), 2);
        }
        class_2680 wool = blockState(color + "_wool");
        class_2680 counterWool = blockState((color.equals("red") ? "white" : "red") + "_wool");
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Cells with a Manhattan distance up to 3 form a diamond inside the 5×5 square;
                // the outermost ring sits one block lower to slope the canopy.
                int ring = Math.abs(dx) + Math.abs(dz);
                if (ring > 3) {
                    continue;
                }
                // Colours alternate by the parity of dx + dz; a negative odd sum gives -1, so it
                // also counts as odd and takes the counter colour.
                runner.level.method_8652(new class_2338(baseX + dx, groundY + 3 - (ring >= 3 ? 1 : 0), baseZ + dz),
                        (dx + dz) % 2 == 0 ? wool : counterWool, 2);
            }
        }
    }

    /**
     * Turns a block id such as "sandstone" into its default state through the block registry;
     * every themed block in this class goes through here.
     */
    private static class_2680 blockState(String name) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(name)).method_9564();
    }

    private void generatePath() {
        platforms.clear();
        // Starting at -π/2 puts platform 0 at (0, -20): the radius at index 0 is 20, cos gives 0
        // and sin gives -1.
        double angle = -Math.PI / 2.0;
        // Heights are standing heights, one above the top block, so platform 0 is walked on at
        // ground level + 1.
        int y = groundY + 1;
        // Climbing stops six below the build limit, leaving room for the label and the player
        // above the top platforms.
        int maxY = runner.level.method_31600() - 6;
        int previousSize = 4;
        for (int index = 0; index < MAX_PLATFORMS; index++) {
            // The draw order below (size, angle jitter, rise) fixes every coordinate; changing it
            // moves every platform away from the blocks already built in existing worlds.
            boolean isCheckpoint = index % CHECKPOINT_STEP == 0;
            // yarı yarıya büyük ya da küçük; kontrol noktaları hep büyük
            int size = isCheckpoint ? 4 : (layoutRandom.nextInt(2) == 0 ? 2 : 1);
            // açı adımı komşu platformların boyutuna göre
            if (index > 0) {
                // Same radius formula as the one used for placement, so the angle step matches the
                // actual circle, which swings between 16 and 24 blocks.
                double radiusHere = PATH_RADIUS + (int) Math.round(Math.sin(index * 0.07) * 4.0);
                // Advances by roughly previous size + size + 2 blocks of arc. Example: sizes 2
                // then 1 at radius 20 give (2 + 1 + 2.0)/20 = 0.25 rad, about 5 blocks between
                // centres, which leaves an edge gap near 5 - 2 - 1 - 1 = 1.
                angle += (previousSize + size + 1.9 + layoutRandom.nextDouble() * 0.2) / radiusHere;
            }
            if (index > 0) {
                // Half of the steps rise one block, so 299 steps climb about 150 blocks on average
                // before the cap.
                y = Math.min(maxY, y + (layoutRandom.nextInt(10) < 5 ? 1 : 0));
            }
            int radius = PATH_RADIUS + (int) Math.round(Math.sin(index * 0.07) * 4.0);
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            // tür: 1 kontrol noktası, 4 büyük yuvarlak platform, 5 küçük kare platform
            int type = isCheckpoint ? 1 : (size == 2 ? 4 : 5);
            // Size doubles as half-width: 4 for checkpoints, 2 for round islands and 1 for 3×3
            // squares.
            platforms.add(new int[]{x, y, z, size, type});
            previousSize = size;
        }
    }

    /**
     * Columns: display name, island surface, island underside, bridge steps and type-5 tops,
     * alternate small top, and decoration block.
     */
    static final String[][] THEMES = {
            {"Sahil", "sand", "sandstone", "smooth_sandstone", "birch_planks", "dead_bush"},
            {"Orman", "grass_block", "dirt", "oak_log", "moss_block", "short_grass"},
            {"Taş", "stone_bricks", "cobblestone", "mossy_stone_bricks", "andesite", "lantern"},
            {"Kiraz", "pink_concrete_powder", "dirt", "cherry_log", "cherry_planks", "pink_petals"},
            {"Kar", "snow_block", "packed_ice", "white_wool", "spruce_log", "snow"},
            {"Bulut", "white_concrete", "quartz_block", "light_blue_concrete", "white_wool", "end_rod"}
    };

    /**
     * Each theme covers 50 platforms; index 137 gives 137/50 = 2, the stone theme, and anything
     * past 299 would clamp to the last theme.
     */
    private String[] themeFor(int index) {
        return THEMES[Math.min(THEMES.length - 1, index / 50)];
    }

    private void rebuildPlatforms() {
        for (int index = 0; index < platforms.size(); index++) {
            buildPlatform(index);
        }
        // Decor goes in before the bridges, so the bridge pass can clear island or cloud blocks
        // that block a jump and only put steps into space that is still empty.
        buildDecor();
        // Bridges are built for every consecutive pair, one fewer than the platform count.
        for (int index = 0; index < platforms.size() - 1; index++) {
            buildBridge(index, false);
        }
    }

    // bridgeIndex'ten bridgeIndex+1'e geçiş: yol boyunca engel blokları siler; yükselen
    // ve boşluğu >= 0.5 olan, boşluğu >= 1.5 olan ya da zorlanan geçişlere ara basamak koyar.
    // returns int[]{basamakSayisi, silinenEngelBlokSayisi}.
    private int[] buildBridge(int bridgeIndex, boolean forceRamp) {
        // Returned counts feed patchJump's log line; normal builds discard them.
        int[] from = platforms.get(bridgeIndex);
        int[] to = platforms.get(bridgeIndex + 1);
        String[] theme = themeFor(bridgeIndex);
        class_2680 path = blockState(theme[3]);
        // Steps go at the lower platform's surface level, below the clearing range that starts at
        // the lower standing height, so the clearing loop never removes them.
        int floorY = Math.min(from[1], to[1]) - 1;
        // Clears up to two blocks above the higher standing height, enough headroom for a jump.
        int barrierTop = Math.max(from[1], to[1]) + 2;
        int rampSteps = 0;
        int cleared = 0;
        double distance = Math.hypot(to[0] - from[0], to[2] - from[2]);
        // Centre distance minus both half-widths minus one gives the open blocks between the
        // edges. Example: 5 apart with sizes 2 and 1 gives 1.0, so steps appear only if the path
        // rises.
        double innerGap = distance - from[3] - to[3] - 1.0;
        boolean sloped = forceRamp || (to[1] > from[1] && innerGap >= 0.5) || innerGap >= 1.5;
        // The floor of 0.01 avoids dividing by zero when two centres coincide.
        double directionX = (to[0] - from[0]) / Math.max(0.01, distance);
        double directionZ = (to[2] - from[2]) / Math.max(0.01, distance);
        // Samples t = 0, 0.05, …, 1.0, 21 points in all; the 1.0001 bound keeps the last point
        // despite floating-point drift.
        for (double t = 0; t <= 1.0001; t += 0.05) {
            double px = from[0] + 0.5 + (to[0] - from[0]) * t;
            double pz = from[2] + 0.5 + (to[2] - from[2]) * t;
            // Steps only fill the middle 70% of the line, so the platforms' own edges are left as
            // they are.
            if (sloped && t > 0.15 && t < 0.85) {
                class_2338 stepPos = class_2338.method_49637(px, floorY, pz);
                // A step is placed only where the cell and the one above it are both empty, so
                // existing terrain and headroom are not covered over.
                if (runner.level.method_8320(stepPos).method_26215()
                        && runner.level.method_8320(stepPos.method_10084()).method_26215()) {
                    runner.level.method_8652(stepPos, path, 2);
                    rampSteps++;
                }
            }
            // yolun iki yanı dahil 3 şerit
            for (int side = -1; side <= 1; side++) {
                // Side lanes are offset one block along the perpendicular (-directionZ,
                // directionX), widening the cleared corridor to three.
                int bx = (int) Math.floor(px - directionZ * side);
                int bz = (int) Math.floor(pz + directionX * side);
                // Example: from standing 10 to 11, rows 10 to 13 are cleared; the higher
                // platform's top at row 10 lies in that range, so isNearPlatform must spare it.
                for (int y = Math.min(from[1], to[1]); y <= barrierTop; y++) {
                    class_2338 cell = new class_2338(bx, y, bz);
                    // Cells sampled twice are counted once, because the second visit finds air and
                    // skips it.
                    if (runner.level.method_8320(cell).method_26215() || isNearPlatform(cell, bridgeIndex)) {
                        continue;
                    }
                    runner.level.method_8652(cell, class_2246.field_10124.method_9564(), 2);
                    cleared++;
                }
            }
        }
        return new int[]{rampSteps, cleared};
    }

    private void buildPlatform(int index) {
        int[] platform = platforms.get(index);
        String[] theme = themeFor(index);
        int centerX = platform[0];
        // Surfaces sit one below the standing height stored in the list.
        int topY = platform[1] - 1;
        int centerZ = platform[2];
        int radius = platform[3];
        // Type 1 (checkpoint) and type 4 get a round island; all other types get the small square
        // branch.
        if (platform[4] == 1 || platform[4] == 4) {
            // kontrol noktaları ve büyük platformlar: yuvarlak ada
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Cells out to radius + 0.45 are kept, which rounds off the corners of the
                    // square.
                    double distance = Math.hypot(dx, dz);
                    if (distance > radius + 0.45) {
                        continue;
                    }
                    runner.level.method_8652(new class_2338(centerX + dx, topY, centerZ + dz),
                            blockState(theme[1]), 2);
                    // The underside deepens toward the centre. Size 4 at the centre gives
                    // round(4.5 × 1.3) = 6, plus 1 = 7 layers, the bottom one stone; at distance 4
                    // it is round(0.65) + 1 = 2.
                    int depth = (int) Math.round((radius + 0.5 - distance) * 1.3) + 1;
                    for (int y = 1; y <= depth; y++) {
                        runner.level.method_8652(new class_2338(centerX + dx, topY - y, centerZ + dz),
                                blockState(y == depth && distance < 1.0 ? "stone" : theme[2]), 2);
                    }
                }
            }
            // Checkpoints swap the centre surface block and add two fence-and-lantern posts on
            // opposite diagonals two blocks out.
            if (platform[4] == 1) {
                // kontrol noktası: fenerler ve bazı temalarda ağaç
                runner.level.method_8652(new class_2338(centerX, topY, centerZ), class_2246.field_10205.method_9564(), 2);
                runner.level.method_8652(new class_2338(centerX + 2, topY + 1, centerZ + 2), blockState("oak_fence"), 2);
                runner.level.method_8652(new class_2338(centerX + 2, topY + 2, centerZ + 2), blockState("lantern"), 2);
                runner.level.method_8652(new class_2338(centerX - 2, topY + 1, centerZ - 2), blockState("oak_fence"), 2);
                runner.level.method_8652(new class_2338(centerX - 2, topY + 2, centerZ - 2), blockState("lantern"), 2);
                // Trees only for themes 0, 1 and 3 (indices under 100 or 150–199), with cherry for
                // the cherry theme.
                if (index / 50 <= 1 || index / 50 == 3) {
                    runner.executeSilently("place feature " + (index / 50 == 3 ? "minecraft:cherry" : "minecraft:oak")
                            + " " + (centerX - 3) + " " + (topY + 1) + " " + (centerZ + 2));
                }
            } else if (layoutRandom.nextInt(2) == 0) {
                // büyük platformlarda bazen tema süsü
                class_2338 decor = new class_2338(centerX + (layoutRandom.nextBoolean() ? 1 : -1), topY + 1,
                        centerZ + (layoutRandom.nextBoolean() ? 1 : -1));
                // Only the round non-checkpoint branch draws here, so the layoutRandom sequence
                // depends on which platform types came before.
                class_2680 decorState = blockState(theme[5]);
                // fener ve end_rod yalnızca üçte bir olasılıkla konur
                if (!theme[5].equals("lantern") && !theme[5].equals("end_rod") || layoutRandom.nextInt(3) == 0) {
                    runner.level.method_8652(decor, decorState, 2);
                }
            }
        } else {
            // küçük platform: 3x3 yüzey ve ortasının altında tek blok
            class_2680 top = blockState(platform[4] == 5 ? theme[3] : theme[4]);
            // Covers a 3×3 square, matching the size-1 half-width that the hit tests use.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (platform[4] == 6 && Math.abs(dx) + Math.abs(dz) == 2) {
                        continue; // tür 6: köşeler boş
                    }
                    runner.level.method_8652(new class_2338(centerX + dx, topY, centerZ + dz), top, 2);
                }
            }
            // A single block under the centre gives the small platform a visible underside.
            runner.level.method_8652(new class_2338(centerX, topY - 1, centerZ), blockState(theme[2]), 2);
        }
        // Checkpoint labels get a star and gold text; the rest are plain white numbers.
        String label = platform[4] == 1 ? "★ " + index : String.valueOf(index);
        // The label floats at standing height + 1.6, above head height, and carries the mvparkur
        // tag so clearCourse and "yenidenkur" can remove every label before labels are respawned.
        runner.execute(String.format(Locale.ROOT,
                "summon text_display %d.5 %d.6 %d.5 {Tags:[\"mvparkur\"],billboard:\"center\",background:0,shadow:1b,"
                        + "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],translation:[0f,0f,0f],scale:[1.3f,1.3f,1.3f]},"
                        + "text:{text:\"%s\",color:\"%s\",bold:true}}",
                centerX, platform[1] + 1, centerZ, label, platform[4] == 1 ? "gold" : "white"));
    }

    // Parkurun çevresinde yüzen adalar ve bulutlar
    private void buildDecor() {
        // Seed 99 makes islands and clouds repeat exactly on each rebuild.
        Random decorRandom = new Random(99L);
        // The summit's standing height sets the vertical range for both islands and clouds.
        int topY = platforms.get(MAX_PLATFORMS - 1)[1];
        // Forty-six islands at 40–74 blocks from the origin, outside the path's 24-block radius
        // plus platform widths.
        for (int island = 0; island < 46; island++) {
            double angle = decorRandom.nextDouble() * Math.PI * 2.0;
            double distance = 40.0 + decorRandom.nextDouble() * 34.0;
            int islandX = (int) Math.round(Math.cos(angle) * distance);
            int islandZ = (int) Math.round(Math.sin(angle) * distance);
            // Math.max(1, …) keeps nextInt's bound positive even if the course never rose above
            // ground.
            int islandY = groundY + 8 + decorRandom.nextInt(Math.max(1, topY - groundY));
            int islandRadius = 3 + decorRandom.nextInt(5);
            // The theme follows relative height. Example: a 150-block climb and an island 80 up
            // give 80 × 6 / 151 = 3, the cherry theme; sand tops are swapped for grass.
            String[] theme = THEMES[Math.min(THEMES.length - 1,
                    Math.max(0, (islandY - groundY) * THEMES.length / Math.max(1, topY - groundY + 1)))];
            for (int dx = -islandRadius; dx <= islandRadius; dx++) {
                for (int dz = -islandRadius; dz <= islandRadius; dz++) {
                    double cellDistance = Math.hypot(dx, dz);
                    if (cellDistance > islandRadius + 0.4) {
                        continue;
                    }
                    runner.level.method_8652(new class_2338(islandX + dx, islandY, islandZ + dz),
                            blockState(theme[1].equals("sand") ? "grass_block" : theme[1]), 2);
                    // Same tapered profile as the platform islands but steeper (×1.5); the lowest
                    // two layers are stone and the rest dirt.
                    int depth = (int) Math.round((islandRadius + 0.5 - cellDistance) * 1.5) + 1;
                    for (int y = 1; y <= depth; y++) {
                        runner.level.method_8652(new class_2338(islandX + dx, islandY - y, islandZ + dz),
                                blockState(y > depth - 2 ? "stone" : "dirt"), 2);
                    }
                }
            }
            // Only islands of radius 4 or more get a tree.
            if (islandRadius >= 4) {
                String[] trees = {"minecraft:oak", "minecraft:birch", "minecraft:cherry", "minecraft:spruce"};
                runner.executeSilently("place feature " + trees[decorRandom.nextInt(trees.length)]
                        + " " + islandX + " " + (islandY + 1) + " " + islandZ);
            }
        }
        // bulut kümeleri
        for (int cloud = 0; cloud < 30; cloud++) {
            // Thirty clouds 46–96 blocks out, each starting at least 30 blocks above ground.
            double angle = decorRandom.nextDouble() * Math.PI * 2.0;
            double distance = 46.0 + decorRandom.nextDouble() * 50.0;
            int cloudX = (int) Math.round(Math.cos(angle) * distance);
            int cloudZ = (int) Math.round(Math.sin(angle) * distance);
            int cloudY = groundY + 30 + decorRandom.nextInt(Math.max(1, topY - groundY));
            // The ellipse half-axes are 6–13 along x and 3–6 along z, so each cloud is longer
            // along x.
            int halfX = 6 + decorRandom.nextInt(8);
            int halfZ = 3 + decorRandom.nextInt(4);
            for (int dx = -halfX; dx <= halfX; dx++) {
                for (int dz = -halfZ; dz <= halfZ; dz++) {
                    // The standard ellipse test; about one in six cells inside it is left empty to
                    // break up the shape.
                    double normalized = (double) (dx * dx) / (halfX * halfX) + (double) (dz * dz) / (halfZ * halfZ);
                    if (normalized > 1.0 || decorRandom.nextInt(6) == 0) {
                        continue; // elips dışı ya da rastgele boşluk
                    }
                    runner.level.method_8652(new class_2338(cloudX + dx, cloudY, cloudZ + dz), blockState("white_wool"), 2);
                }
            }
        }
    }

    private void clearCourse() {
        // Removes every platform label so rebuilt platforms do not end up with duplicates.
        runner.executeSilently("kill @e[tag=mvparkur]");
        int maxY = runner.level.method_31600() - 1;
        // Clears a 61×61 column in 8-layer slices: 61 × 61 × 8 = 29,768 blocks per command, under
        // the default fill limit of 32,768, whereas 9 layers would exceed it.
        for (int baseY = groundY + 1; baseY <= maxY; baseY += 8) {
            int topY = Math.min(maxY, baseY + 7);
            runner.executeSilently(String.format(Locale.ROOT,
                    "fill -30 %d -30 30 %d 30 air", baseY, topY));
        }
        // The air fill removes everything above the ground layer, so palms and wool posts are
        // rebuilt with fresh random heights and colours.
        for (int[] palm : PALM_OFFSETS) {
            buildPalmTree(palm[0], palm[1]);
        }
        for (int[] wool : WOOL_OFFSETS) {
            buildWoolPost(wool[0], wool[1], random.nextBoolean() ? "red" : "white");
        }
    }

    /**
     * On join, the player is set to adventure mode with endless saturation, moved to the current
     * checkpoint and added to the bossbar.
     */
    @Override
    public void onJoin(class_3222 player) {
        runner.execute("gamemode adventure " + player.method_5820());
        runner.execute("effect give " + player.method_5820() + " minecraft:saturation infinite 0 true");
        teleportPlayer(player, checkpoint);
        runner.executeSilently("bossbar set quaralio:parkur players @a");
        runner.showChat(CommandRunner.styledText(
                "Parkur: zirveye tırman! İzleyiciler seni ileri ışınlar ya da başa gönderir.",
                class_124.field_1060));
    }

    /**
     * A missing player leaves currentPlatform untouched, which matters when onSummit's delayed
     * reset runs with nobody online.
     */
    private void teleportPlayer(class_3222 player, int index) {
        if (player == null) {
            return;
        }
        // Clamping keeps every gift jump and manual "git" index within 0..299.
        int clamped = Math.max(0, Math.min(MAX_PLATFORMS - 1, index));
        int[] platform = platforms.get(clamped);
        // The summit has no successor, so it faces itself; atan2 of two zeros gives yaw 0.
        int[] next = platforms.get(Math.min(MAX_PLATFORMS - 1, clamped + 1));
        // Minecraft yaw 0 faces +z, so the angle is atan2(-dx, dz). Example: a next platform at +x
        // gives atan2(-1, 0) = -90°, which faces +x.
        float yaw = (float) Math.toDegrees(Math.atan2(-(next[0] - platform[0]), next[2] - platform[2]));
        runner.teleport(player, platform[0] + 0.5, platform[1], platform[2] + 0.5, yaw, 10.0f);
        // Updating here makes the fall check compare against the platform the player was just
        // moved to.
        currentPlatform = clamped;
    }

    // Oyuncunun üstünde durduğu platformu bulur (yüksek indeksten başlar)
    private int findPlatformAt(class_3222 player) {
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();
        // Only searches 30 platforms below to 39 above the current one, which keeps the per-tick
        // scan short. A platform outside the window is not detected.
        int lowest = Math.max(0, currentPlatform - 30);
        // Scanning from the highest index first means overlapping boxes resolve to the later
        // platform.
        for (int index = Math.min(MAX_PLATFORMS, currentPlatform + 40) - 1; index >= lowest; index--) {
            int[] platform = platforms.get(index);
            int half = platform[3];
            // The box is half-width + 0.8 blocks sideways and from 0.05 below to 1.3 above
            // standing height; a size-1 platform centred on block 5 accepts x from 3.7 to 7.3.
            if (Math.abs(px - (platform[0] + 0.5)) <= half + 0.8
                    && Math.abs(pz - (platform[2] + 0.5)) <= half + 0.8
                    && py >= platform[1] - 0.05 && py <= platform[1] + 1.3) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void onTick() {
        // The bot advances even when no player is online.
        tickBot();
        // Only the first player is tracked; other players do not move progress.
        class_3222 player = runner.getFirstPlayer();
        if (player == null) {
            return;
        }
        int standing = findPlatformAt(player);
        // Landings count only on the ground, so passing through a platform's box mid-jump does not
        // change progress.
        if (standing >= 0 && player.method_24828()) {
            currentPlatform = standing;
            if (standing > bestPlatform) {
                bestPlatform = standing;
            }
            // Checkpoints only move up from landings, so revisiting a lower checkpoint leaves the
            // saved one alone.
            if (standing % CHECKPOINT_STEP == 0 && standing > checkpoint) {
                checkpoint = standing;
                runner.showTitle("KONTROL NOKTASI", "Platform " + standing, "gold");
                runner.playSound("minecraft:block.note_block.chime",
                        player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.4f);
            }
            // Fires once per visit; summitReached stays set until the delayed reset in onSummit.
            if (standing == MAX_PLATFORMS - 1 && !summitReached) {
                onSummit(player);
            }
        }
        // A fall means more than 6 below the current platform or 2 below ground level; the player
        // is sent back to the last platform, not to the checkpoint.
        if (player.method_23318() < platforms.get(currentPlatform)[1] - 6 || player.method_23318() < groundY - 2) {
            // düşüş: son platforma geri ışınla
            runner.showActionBar("Düştün! Platform " + currentPlatform + "'e döndün", "yellow");
            teleportPlayer(player, currentPlatform);
        }
        // The bossbar commands are only sent when the current platform changes, not on every tick.
        if (currentPlatform != lastHudPlatform) {
            lastHudPlatform = currentPlatform;
            runner.executeSilently("bossbar set quaralio:parkur value " + currentPlatform);
            runner.executeSilently("bossbar set quaralio:parkur name {\"text\":\"Platform " + currentPlatform
                    + " / 299  ·  En yüksek " + bestPlatform + "  ·  Zirve " + summitCount + "\",\"color\":\"green\"}");
        }
        // When the countdown reaches zero, every saved block is written back and the map is
        // emptied for the next ice effect.
        if (iceTicks > 0) {
            iceTicks--;
            if (iceTicks == 0) {
                savedBlocks.forEach((pos, state) -> runner.level.method_8652(pos, state, 2));
                savedBlocks.clear();
            }
        }
    }

    private void onSummit(class_3222 player) {
        summitReached = true;
        summitCount++;
        runner.showTitle("ZİRVE!", "Toplam " + summitCount + " kez", "gold");
        runner.playSoundForAll("minecraft:ui.toast.challenge_complete", 1.0f, 1.0f);
        // Eight fireworks at 1, 7, …, 43 ticks, each scattered with a Gaussian spread of about 3
        // blocks around where the player is when it fires.
        for (int firework = 0; firework < 8; firework++) {
            int delay = 1 + firework * 6;
            GameController.scheduleTask(delay, () -> runner.spawnFirework(
                    player.method_23317() + random.nextGaussian() * 3.0, player.method_23318() + 2.0,
                    player.method_23321() + random.nextGaussian() * 3.0, "16766720,5635925"));
        }
        // After 100 ticks, progress goes back to the start. The first player is looked up again
        // because the original may have left, and the flag is cleared last so the summit can be
        // reached again.
        GameController.scheduleTask(100, () -> {
            checkpoint = 0;
            bestPlatform = 0;
            teleportPlayer(runner.getFirstPlayer(), 0);
            summitReached = false;
        });
    }

    @Override
    protected void applyEffect(String effectName, GiftEvent event) {
        class_3222 player = runner.getFirstPlayer();
        if (player == null) {
            return;
        }
        // Gift strength is at least 1; all durations and distances below scale with it and are cut
        // down to integers.
        String nick = CommandRunner.trimName(event.nick());
        String name = player.method_5820();
        // Example: a multiplier of 2.5 on "geri" gives (int) 7.5 = 7 platforms back, and
        // teleportPlayer clamps the result at 0.
        double multiplier = Math.max(1.0, event.multiplier());
        // Both "ileri" and "ileri20" match the prefix, so all four helpful effects go to the help
        // board and every other effect goes to the obstacle board.
        boolean positive = effectName.equals("ziplama") || effectName.equals("hiz") || effectName.startsWith("ileri");
        (positive ? helpSign : obstacleSign).addEntry(event);
        // The chat line names the sender and the effect label, with a streak count added only when
        // the gift carries a bonus.
        runner.showChat(CommandRunner.styledText(nick, class_124.field_1068, class_124.field_1067)
                .method_10852(CommandRunner.styledText(" → " + getOptions().get(effectName)
                                + (event.bonus() > 0 ? " · 🔥 seri x" + event.series() : ""),
                        positive ? class_124.field_1060 : class_124.field_1061)));
        switch (effectName) {
            // Amplifier 2 gives jump boost level III; the final true hides the effect particles.
            case "ziplama" -> runner.execute("effect give " + name + " minecraft:jump_boost " + (int) (10 * multiplier) + " 2 true");
            case "hiz" -> runner.execute("effect give " + name + " minecraft:speed " + (int) (15 * multiplier) + " 1 true");
            case "geri" -> {
                runner.showActionBar(nick + ": " + (int) (3 * multiplier) + " geri!", "red");
                // The step back counts from the current platform, not the checkpoint.
                teleportPlayer(player, currentPlatform - (int) (3 * multiplier));
            }
            case "karanlik" -> runner.execute("effect give " + name + " minecraft:blindness " + (int) (5 * multiplier) + " 0 true");
            case "ileri" -> {
                runner.showActionBar(nick + ": +" + (int) (5 * multiplier) + " ileri!", "green");
                teleportPlayer(player, currentPlatform + (int) (5 * multiplier));
            }
            // Ice lasts 300 ticks per unit of multiplier.
            case "kaygan" -> applyIce((int) (300 * multiplier));
            case "geri10" -> {
                runner.showTitle("-" + (int) (10 * multiplier) + " PLATFORM", nick + " seni geri gönderdi", "red");
                teleportPlayer(player, currentPlatform - (int) (10 * multiplier));
            }
            case "ileri20" -> {
                runner.showTitle("+" + (int) (20 * multiplier) + " PLATFORM", nick + " seni ileri attı", "green");
                teleportPlayer(player, currentPlatform + (int) (20 * multiplier));
            }
            case "ruzgar" -> {
                runner.showTitle("RÜZGÂR!", nick, "aqua");
                double windAngle = random.nextDouble() * Math.PI * 2.0;
                // Pushes the player in a random horizontal direction at 0.9 with a 0.5 upward
                // lift.
                player.method_5762(Math.cos(windAngle) * 0.9, 0.5, Math.sin(windAngle) * 0.9);
                player.field_6037 = true;
                runner.playSound("minecraft:entity.breeze.wind_burst",
                        player.method_23317(), player.method_23318(), player.method_23321(), 1.0f, 1.0f);
            }
            case "basa" -> {
                runner.showTitle("BAŞA DÖN!", nick + " seni en başa yolladı", "dark_red");
                // Resets the checkpoint but keeps bestPlatform, so the bossbar's best value
                // survives a restart.
                checkpoint = 0;
                teleportPlayer(player, 0);
                runner.playSoundForAll("minecraft:entity.wither.spawn", 0.5f, 1.4f);
            }
            default -> {
            }
        }
    }

    // Yakın platformlardaki zemin bloklarını buzla değiştirir; süre sonunda geri yükler
    private void applyIce(int ticks) {
        // Taking the maximum means a shorter new ice gift never cuts an active one short.
        iceTicks = Math.max(iceTicks, ticks);
        // Covers from two platforms behind to eleven ahead, up to 14 platforms, clamped to the
        // course.
        for (int index = Math.max(0, currentPlatform - 2); index < Math.min(MAX_PLATFORMS, currentPlatform + 12); index++) {
            int[] platform = platforms.get(index);
            // Checkpoint islands are skipped and keep their normal floor.
            if (platform[4] == 1) {
                continue;
            }
            int radius = platform[3];
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Covers the whole (2r+1)² square at surface level; on round islands this
                    // includes corner cells outside the island, whose original state is saved and
                    // restored along with the rest.
                    class_2338 pos = new class_2338(platform[0] + dx, platform[1] - 1, platform[2] + dz);
                    // putIfAbsent keeps the first original state, so a second ice gift during an
                    // active one does not record ice as the block to restore.
                    savedBlocks.putIfAbsent(pos, runner.level.method_8320(pos));
                    runner.level.method_8652(pos, class_2246.field_10384.method_9564(), 2);
                }
            }
        }
        runner.showActionBar("Zemin buz tuttu!", "aqua");
    }

    /**
     * Rows pair each subcommand handled by onCommand with its description.
     */
    @Override
    public List<String[]> getStatusLines() {
        return List.of(
                new String[]{"git <n>", "n. platforma ışınla"},
                new String[]{"kontrol <n>", "kontrol noktasını ayarla"},
                new String[]{"yenidenkur", "parkuru baştan kur"},
                new String[]{"bot <n>", "test botu n. platformdan zirveye atlar, takıldığı yeri yamalar"}
        );
    }

    @Override
    public void onCommand(String subCommand, String[] args, class_3222 player) {
        switch (subCommand) {
            // "git" goes through teleportPlayer, so out-of-range indices are clamped.
            case "git" -> teleportPlayer(player, args.length > 0 ? Integer.parseInt(args[0]) : 0);
            // Sets the checkpoint directly, with no teleport; the player lands there on the next
            // join.
            case "kontrol" -> checkpoint = args.length > 0 ? Integer.parseInt(args[0]) : 0;
            case "yenidenkur" -> {
                runner.executeSilently("kill @e[tag=mvparkur]");
                rebuildPlatforms();
            }
            case "bot" -> {
                int start = args.length > 0 && !args[0].isBlank() ? Integer.parseInt(args[0]) : 0;
                // Starts the bot two ticks later instead of right away, so the summon runs from
                // the scheduled task.
                GameController.scheduleTask(2, () -> startBot(start));
            }
            default -> {
                // Subcommands starting with "parkur_" get no help message.
                if (!subCommand.startsWith("parkur_")) {
                    runner.sendMessage("Ayarlar: git <n>, kontrol <n>, yenidenkur, bot <n>");
                }
            }
        }
    }

    // --- Test botu ---------------------------------------------------------------
    // Komutla spawn olur, verilen platformdan zirveye yürüyüp zıplar. Bir geçişte
    // üçüncü başarısız denemede köprüyü yamar, altıncıda o platformu atlar; bitince
    // raporu dosyaya yazar.

    private class_11891 bot;
    /**
     * -1 means no bot run is active; tickBot checks this before doing anything else.
     */
    private int botPlatform = -1;
    /**
     * Failed attempts on the current transition; reset on success or when a platform is skipped.
     */
    private int botRetries;
    /**
     * Ticks spent on the current attempt; more than 160 counts as stuck.
     */
    private int botStuckTicks;
    /**
     * Failures over the whole run, reported by finishBot.
     */
    private int botTotalRetries;
    /**
     * Each line is also sent to the mod logger, and the whole list becomes the report file.
     */
    private final List<String> botLog = new ArrayList<>();

    private void startBot(int start) {
        // Any earlier bot is removed first, so only one tagged mannequin should exist.
        runner.executeSilently("kill @e[tag=mvparkurbot]");
        botLog.clear();
        botTotalRetries = 0;
        // The start is clamped to 0..298 so there is always a next platform to aim at.
        botPlatform = Math.max(0, Math.min(MAX_PLATFORMS - 2, start));
        botRetries = 0;
        botStuckTicks = 0;
        int[] platform = platforms.get(botPlatform);
        // Spawned on the start platform's centre at standing height, tagged so it can be found and
        // removed again.
        runner.execute(String.format(Locale.ROOT,
                "summon mannequin %.2f %d %.2f {Tags:[\"mvparkurbot\"],"
                        + "CustomName:{text:\"Yayıncı\",color:\"aqua\",bold:true},CustomNameVisible:1b,description:\"\"}",
                platform[0] + 0.5, platform[1], platform[2] + 0.5));
        bot = null;
        // Looks for the tagged mannequin within four blocks of the start platform, then falls back
        // to scanning every entity.
        for (class_1297 entity : runner.level.method_8335(null,
                new class_238(new class_2338(platform[0], platform[1], platform[2])).method_1014(4.0))) {
            if (entity.method_5752().contains("mvparkurbot") && entity instanceof class_11891 mannequin) {
                bot = mannequin;
                break;
            }
        }
        if (bot == null) {
            for (class_1297 entity : runner.level.method_27909()) {
                if (entity.method_5752().contains("mvparkurbot") && entity instanceof class_11891 mannequin) {
                    bot = mannequin;
                    break;
                }
            }
        }
        // If no mannequin is found, the run is logged, reported in chat and ended without touching
        // bot state further.
        if (bot == null) {
            logBot("Bot oluşturulamadı");
            runner.showChat(CommandRunner.styledText("Bot oluşturulamadı", class_124.field_1061));
            botPlatform = -1;
            return;
        }
        bot.method_5684(true);
        moveBotTo(botPlatform);
        logBot("BAŞLA platform " + botPlatform + " → " + (MAX_PLATFORMS - 1));
    }

    /**
     * Puts the bot back on a platform centre 0.05 above standing height, facing the next platform,
     * with its motion and inputs stopped. Retries and skips call this.
     */
    private void moveBotTo(int index) {
        int[] platform = platforms.get(index);
        int[] next = platforms.get(Math.min(MAX_PLATFORMS - 1, index + 1));
        float yaw = (float) Math.toDegrees(Math.atan2(-(next[0] - platform[0]), next[2] - platform[2]));
        bot.method_18799(class_243.field_1353);
        bot.method_5859(platform[0] + 0.5, platform[1] + 0.05, platform[2] + 0.5);
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        bot.field_6283 = yaw;
        bot.field_6250 = 0.0f;
        bot.method_6125(0.0f);
        bot.method_6100(false);
    }

    private boolean isBotOn(int index) {
        int[] platform = platforms.get(index);
        // Same horizontal box as findPlatformAt but a tighter vertical window of 0.6, so only a
        // bot actually standing on the platform matches.
        double reach = platform[3] + 0.8;
        return Math.abs(bot.method_23317() - (platform[0] + 0.5)) <= reach
                && Math.abs(bot.method_23321() - (platform[2] + 0.5)) <= reach
                && bot.method_23318() >= platform[1] - 0.05 && bot.method_23318() <= platform[1] + 0.6;
    }

    private void tickBot() {
        // No active run or no bot entity: nothing to do.
        if (botPlatform < 0 || bot == null) {
            return;
        }
        // A bot that no longer passes this check ends the run and writes the report.
        if (!bot.method_5805()) {
            logBot("BOT KAYBOLDU platform " + botPlatform);
            finishBot();
            return;
        }
        if (bot.method_24828()) {
            // Checks up to three platforms ahead, highest first, so a jump that overshoots still
            // counts as progress.
            for (int k = Math.min(MAX_PLATFORMS - 1, botPlatform + 3); k > botPlatform; k--) {
                if (isBotOn(k)) {
                    // A success line is logged only after earlier failures, showing which attempt
                    // got through.
                    if (botRetries > 0) {
                        logBot(String.format(Locale.ROOT, "%d→%d geçti (%d. denemede)", botPlatform, k, botRetries + 1));
                    }
                    botPlatform = k;
                    botRetries = 0;
                    botStuckTicks = 0;
                    if (botPlatform >= MAX_PLATFORMS - 1) {
                        logBot("ZİRVE: bot son platforma ulaştı");
                        finishBot();
                        return;
                    }
                    break;
                }
            }
        }
        // Only reached while botPlatform is at most 298, so index + 1 is valid.
        int[] from = platforms.get(botPlatform);
        int[] to = platforms.get(botPlatform + 1);
        botStuckTicks++;
        // A fall means dropping more than 2.5 below the current platform without being on the next
        // one.
        boolean fell = bot.method_23318() < from[1] - 2.5 && !isBotOn(botPlatform + 1);
        // 160 ticks without progress also counts as a failed attempt.
        if (fell || botStuckTicks > 160) {
            botRetries++;
            botTotalRetries++;
            logBot(String.format(Locale.ROOT, "%d→%d %s (deneme %d) · boşluk/yükseklik %s",
                    botPlatform, botPlatform + 1, fell ? "DÜŞTÜ" : "TAKILDI", botRetries, describeJump(botPlatform)));
            // The third failure forces a ramp and clears the corridor once per transition; the
            // sixth skips to the next platform.
            if (botRetries == 3) {
                patchJump(botPlatform);
            }
            if (botRetries >= 6) {
                logBot(String.format(Locale.ROOT, "%d→%d GEÇİLEMEDİ — atlanıyor", botPlatform, botPlatform + 1));
                botPlatform++;
                botRetries = 0;
                if (botPlatform >= MAX_PLATFORMS - 1) {
                    finishBot();
                    return;
                }
            }
            // After any failure the bot is put back on its current platform, which is the next one
            // after a skip.
            botStuckTicks = 0;
            moveBotTo(botPlatform);
            return;
        }
        // Steers toward the next platform's centre and walks forward until it is on it and within
        // 0.6 blocks.
        double targetX = to[0] + 0.5;
        double targetZ = to[2] + 0.5;
        double dx = targetX - bot.method_23317();
        double dz = targetZ - bot.method_23321();
        double horizontal = Math.hypot(dx, dz);
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        bot.field_6283 = yaw;
        bot.method_5728(false);
        bot.method_6125(0.1f);
        bot.field_6250 = isBotOn(botPlatform + 1) && horizontal < 0.6 ? 0.0f : 1.0f;
        boolean gapAhead = false;
        // Probes the block 0.55 ahead and half a block below the feet; if it is air, the bot is at
        // an edge.
        if (horizontal > 0.01) {
            class_2338 front = class_2338.method_49637(
                    bot.method_23317() + dx / horizontal * 0.55, bot.method_23318() - 0.5,
                    bot.method_23321() + dz / horizontal * 0.55);
            gapAhead = runner.level.method_8320(front).method_26215();
        }
        // Jumps only from the ground, not while already on the target, and only at an edge or when
        // its field_5976 flag is set.
        bot.method_6100(bot.method_24828() && !isBotOn(botPlatform + 1) && (bot.field_5976 || gapAhead));
    }

    private String describeJump(int bridgeIndex) {
        int[] from = platforms.get(bridgeIndex);
        int[] to = platforms.get(bridgeIndex + 1);
        double distance = Math.hypot(to[0] - from[0], to[2] - from[2]);
        // Uses the same edge-gap formula as buildBridge, so a logged gap can be compared with the
        // ramp threshold. Example: centres 5.0 apart with sizes 2 and 1 give "~1.0".
        return String.format(Locale.ROOT, "merkez %.1f, kenar boşluğu ~%.1f, dy %+d",
                distance, distance - from[3] - to[3] - 1.0, to[1] - from[1]);
    }

    /**
     * Forcing the ramp adds steps even where the gap and rise would not normally call for them.
     */
    private void patchJump(int bridgeIndex) {
        int[] counts = buildBridge(bridgeIndex, true);
        logBot(String.format(Locale.ROOT, "%d→%d YAMALANDI: %d ara basamak, %d engel blok silindi",
                bridgeIndex, bridgeIndex + 1, counts[0], counts[1]));
    }

    private boolean isNearPlatform(class_2338 pos, int bridgeIndex) {
        // Checks platforms from two before to three after the bridge, which covers the two ends
        // and close neighbours on the spiral.
        for (int k = Math.max(0, bridgeIndex - 2); k < Math.min(MAX_PLATFORMS, bridgeIndex + 4); k++) {
            int[] p = platforms.get(k);
            // Matches only the surface layer (standing height - 1) within a square of the
            // platform's half-width, so blocks above a platform can still be cleared.
            if (pos.method_10264() == p[1] - 1 && Math.abs(pos.method_10263() - p[0]) <= p[3]
                    && Math.abs(pos.method_10260() - p[2]) <= p[3]) {
                return true;
            }
        }
        return false;
    }

    private void logBot(String line) {
        botLog.add(line);
        QuaralioMod.LOGGER.info("PARKUR BOT: {}", line);
    }

    private void finishBot() {
        // These marker words must match the ones logged in patchJump and for skipped jumps.
        long fixed = botLog.stream().filter(line -> line.contains("YAMALANDI") || line.contains("GEÇİLEMEDİ")).count();
        logBot(String.format(Locale.ROOT, "BİTTİ: son platform %d, toplam başarısız deneme %d, yamalanan/geçilemeyen %d",
                botPlatform, botTotalRetries, fixed));
        try {
            // Writes to a relative path, replacing any earlier report; a write failure is logged
            // and does not stop cleanup.
            Files.write(Path.of("quaralio-parkur-bot.txt"), botLog, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            QuaralioMod.LOGGER.warn("bot raporu yazılamadı", ex);
        }
        if (bot != null) {
            bot.method_31472();
        }
        // Clearing both fields stops tickBot, and startBot can begin a new run.
        bot = null;
        botPlatform = -1;
    }
}
