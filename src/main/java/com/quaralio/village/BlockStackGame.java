/*
 * Runs a block-stacking minigame. A square box of width × width × height cells sits on a bedrock
 * floor at BASE_Y, and the streamer fills it. Once it is full, a countdown runs, and any cell that
 * empties cancels it. onLoad builds the island, prison, box frame, leaderboard walls and bossbar.
 * onTick keeps the player near the box, restores the frame, replaces TNT explosions with its own
 * cell clearing, drives helper mobs, and counts fill to run the countdown and the win. Gifts reach
 * applyEffect, which maps effect keys to helpers, TNT, prison, fill or reset. Every box scan reads
 * minX, minZ, width and height, so clearArena must rebuild before new sizes take effect.
 */
package com.quaralio.village;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1560;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2551;
import net.minecraft.class_2555;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3749;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_8242;

/**
 * Blok Dizme: yayıncı kutuyu tavana kadar doldurur. Dolunca geri sayım başlar; kutuda boşluk
 * açılırsa sayım iptal olur. Bağışlar köylü yardımı, TNT, hırsız enderman, hapis ve reset gibi
 * etkileri tetikler.
 */
public class BlockStackGame extends EffectHandler {

    /**
     * Floor layer of the box; interior cells run from BASE_Y + 1 to BASE_Y + height, and the
     * island, paths and prison are all laid out relative to this height.
     */
    static final int BASE_Y = 100;                                  // kutu tabanının yüksekliği
    /**
     * Centre of the prison; buildPrison builds a 7 × 7 cage around it and startPrison teleports
     * the player onto it.
     */
    static final class_2338 PRISON_POS = new class_2338(0, BASE_Y + 1, 23); // hapishane

    /**
     * Unseeded shared Random used for island decoration, TNT positions, helper tags and fireworks,
     * so these differ on each run.
     */
    final Random random = new Random();
    /**
     * Fixed seed, so hill outlines, lily pads and path gravel come out the same on every build;
     * this is what lets repairIsland regrow the central hill in the same shape.
     */
    private final PerlinNoise noise = new PerlinNoise(1907L);
    /** Kutunun çerçevesi (taban ve duvarlar) — her 10 tickte doğrulanır. */
    private final Map<class_2338, class_2680> frameBlocks = new HashMap<>();
    /**
     * Live helper mobs; onTick calls update on each every tick and drops those that return true.
     */
    private final List<SpawnedHelper> helpers = new ArrayList<>();

    /**
     * Used for both the x and z extent, so the box is always square; clearArena clamps it to
     * 5..15.
     */
    int width = 9;
    int height = 9;
    /**
     * Set to -width / 2 in clearArena, e.g. width 9 gives -4 and the interior spans -4..4, centred
     * on 0.
     */
    int minX;
    int minZ;
    /**
     * wins is persisted under "galibiyet_kayit" through setWins; streak lives only in memory and
     * is zeroed on cancel or reset.
     */
    private int wins;
    private int streak;
    private int prisonTicks;         // >0 iken yayıncı hapiste
    private int countdown = -1;      // -1 yok
    /**
     * Ticks since the last countdown step, compared against stepInterval(countdown).
     */
    private int countdownTick;
    /**
     * Counts ticks only while "ototnt" is enabled; at 200 it drops one unnamed TNT and restarts.
     */
    private int ototntTimer;
    /**
     * Incremented once per tick; drives the 10-tick frame restore, and its parity gates the avatar
     * refresh.
     */
    private int tickCounter;
    private int lastFill = -1;       // değişmediğinde bossbar'a tekrar yazma
    int celebrateTicks;              // >0 iken kazanma kutlaması sürüyor, doluluk sayılmaz
    /**
     * Created in onLoad; destructive gifts are recorded on destroyerWall and helpful ones on
     * helperWall.
     */
    private LeaderboardWall destroyerWall;
    private LeaderboardWall helperWall;
    /**
     * Only replaced when a gift comes from a different viewer than the current one; updateAvatars
     * stamps these three values onto newly placed box blocks.
     */
    private String lastDonorId;
    private String lastDonorName;
    private String lastDonorAvatar;

    @Override
    public String getId() {
        return "blok-dizme";
    }

    @Override
    public String getDisplayName() {
        return "Blok Dizme";
    }

    @Override
    public LinkedHashMap<String, String> getOptions() {
        // Keys are the effect ids that applyEffect switches on; the LinkedHashMap keeps them in
        // this menu order.
        return new LinkedHashMap<>(mapOf(
                "yardim", "Yardım · 2 köylü boşluklara blok koyar",
                "tnt", "TNT · 1 TNT",
                "tnt5", "5 TNT",
                "enderman", "Enderman · koyduğun blokları çalar",
                "tnt10", "10 TNT",
                "hapis", "Hapis · 10 sn hapishaneye",
                "doldur", "Kutuyu doldur · tüm boşluklar dolar",
                "yagmur", "TNT yağmuru · 100 TNT",
                "reset", "Reset · kutu boşalır"
        ));
    }

    @Override
    public List<EffectDefinition> getEffectDefinitions() {
        // Any key here can also be set directly through onCommand's default branch; clearArena
        // clamps width and height again on its own, so out-of-range stored values cannot break the
        // box.
        return List.of(
                new EffectDefinition("genislik", "Kutu genişliği", "sayi", 5, 15, "9"),
                new EffectDefinition("yukseklik", "Kutu yüksekliği", "sayi", 3, 12, "9"),
                new EffectDefinition("geriSayim", "Doldurunca geri sayım (sn · son 5 saniye yavaşlar)", "sayi", 5, 60, "20"),
                new EffectDefinition("cerceve", "Cam rengi", "secim", 0, 0, "light_blue",
                        "light_blue=Açık mavi", "white=Beyaz", "black=Siyah", "pink=Pembe", "lime=Yeşil", "orange=Turuncu", "purple=Mor"),
                new EffectDefinition("duvar", "Duvar", "secim", 0, 0, "cam", "cam=Renkli cam", "bedrock=Bedrock"),
                new EffectDefinition("rastgeletnt", "TNT rastgele düşsün (kapalı: yayıncının üstüne)", "onay", 0, 0, "aktif"),
                new EffectDefinition("isimlitnt", "TNT üstünde gönderenin adı", "onay", 0, 0, "aktif"),
                new EffectDefinition("ototnt", "Kendiliğinden TNT (10 sn'de bir)", "onay", 0, 0, "pasif"),
                new EffectDefinition("menzil", "Blok koyma mesafesi", "sayi", 3, 15, "6"),
                new EffectDefinition("hizliblok", "Sağ tık basılı: altındaki sütuna hızlı blok (yüksekten de)", "onay", 0, 0, "aktif"),
                new EffectDefinition("avatarblok", "Koyduğun blok son bağışçının fotoğrafı olsun", "onay", 0, 0, "aktif")
        );
    }

    @Override
    protected void applySetting(String key, String value) {
        // Size, glass colour and wall type change the frame, so the whole arena is torn down and
        // rebuilt; menzil is pushed to the first player's reach attribute at once; all other keys
        // are read when they are next used.
        switch (key) {
            case "genislik", "yukseklik", "cerceve", "duvar" -> clearArena(true);
            case "menzil" -> {
                var p = runner.getFirstPlayer();
                if (p != null) runner.execute("attribute " + p.method_5820()
                        + " minecraft:block_interaction_range base set " + getIntSetting("menzil"));
            }
            default -> {
            }
        }
    }

    @Override
    protected int getCooldownTicks(String effect) {
        // Cooldown in ticks per effect; only the listed strong effects wait longer, and every
        // other effect waits 4 ticks.
        return switch (effect) {
            case "yagmur" -> 120;
            case "reset", "doldur" -> 60;
            case "hapis" -> 40;
            case "enderman" -> 30;
            case "tnt10" -> 20;
            default -> 4;
        };
    }

    @Override
    protected void onLoad(boolean firstLoad) {
        runner.applyDefaultGamerules();
        runner.setGamerule("fall_damage", false);
        runner.setGamerule("block_drops", false);
        runner.setGamerule("tnt_explosion_drop_decay", false);
        runner.execute("time set 5000");
        runner.execute("difficulty easy");
        runner.execute("setworldspawn 0 101 -14");
        // Removes helper mobs left over from an earlier session, which carry the mvgorevli tag
        // from spawnMob, along with no-AI villagers and endermen; the helpers list starts empty
        // and could not track them.
        runner.executeSilently("kill @e[tag=mvgorevli]");
        runner.executeSilently("kill @e[type=minecraft:villager,nbt={NoAI:1b}]");
        runner.executeSilently("kill @e[type=minecraft:enderman,nbt={NoAI:1b}]");
        // A first load builds the whole island; later loads run the repair once, guarded by the
        // "ada_onarildi" setting, so an existing world is repaired at most once.
        if (firstLoad) {
            buildIsland();
        } else if (!isEnabled("ada_onarildi")) {
            // Eski sürümde TNT'nin bozduğu adayı bir kez onar.
            repairIsland();
            setSetting("ada_onarildi", "aktif");
        }
        // Runs on every load: frameBlocks is still empty here, so clearArena(false) just reads the
        // size settings and writes a fresh frame without tearing down an old one.
        buildPrison();
        clearArena(false);
        wins = getIntSetting("galibiyet_kayit");
        // The two walls stand one block in front of the black boards that buildIsland puts at z =
        // -22.
        destroyerWall = new LeaderboardWall(runner, new class_2338(-4, BASE_Y + 9, -21), 3, 2, class_2350.field_11035, "YIKICILAR", "red", true);
        helperWall = new LeaderboardWall(runner, new class_2338(5, BASE_Y + 9, -21), 3, 2, class_2350.field_11035, "YARDIMCILAR", "green", true);
        destroyerWall.rebuild();
        helperWall.rebuild();
        runner.executeSilently("bossbar add quaralio:blok {\"text\":\"Blok Dizme\"}");
        runner.executeSilently("bossbar set quaralio:blok color blue");
        runner.executeSilently("bossbar set quaralio:blok players @a");
    }

    /**
     * Looks the id up in the block registry and returns that block's default state; every named
     * block in this class goes through it.
     */
    private static class_2680 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
    }

    /** Adayı kurar: tepeler, taş meydan, patikalar, gölet, panolar ve vanilla bitki örtüsü. */
    private void buildIsland() {
        // Peak 0 puts the central hill's top at BASE_Y itself, level with the stone square, and
        // buildHillOpt keeps its inner 12 blocks flat.
        buildHill(0, 0, 34, 0); // merkez tepe
        // Each row is {x, z, radius}; each small hill gets a random peak of 3..8 blocks above
        // BASE_Y.
        int[][] smallHills = {{58, 30, 9}, {-62, 18, 11}, {40, -60, 8}, {-38, -64, 10}, {8, 72, 12}, {-70, -20, 7}};
        for (int[] h : smallHills) buildHill(h[0], h[1], h[2], 3 + random.nextInt(6));

        // Taş meydan
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                // A disc of radius 10.3: the outer ring past 9.2 is chiseled, and inside it the
                // parity of x + z gives a checkerboard; e.g. x = -1, z = 0 gives -1 % 2 = -1,
                // which is not 0, so stone bricks.
                double r = Math.hypot(x, z);
                if (r > 10.3) continue;
                class_2680 floor = r > 9.2 ? block("chiseled_stone_bricks")
                        : ((x + z) % 2 == 0 ? block("polished_andesite") : block("stone_bricks"));
                runner.setBlockAt(x, BASE_Y, z, floor);
                // Clears three layers above the floor so hill grass and later plants cannot poke
                // through the square.
                for (int yy = 1; yy <= 3; yy++) runner.setBlockAt(x, BASE_Y + yy, z, block("air"));
            }
        }
        // Köşe fenerleri
        for (int[] c : new int[][]{{-9, -9}, {9, -9}, {-9, 9}, {9, 9}}) {
            runner.setBlockAt(c[0], BASE_Y + 1, c[1], block("stone_brick_wall"));
            runner.setBlockAt(c[0], BASE_Y + 2, c[1], block("stone_brick_wall"));
            runner.setBlockAt(c[0], BASE_Y + 3, c[1], block("lantern"));
        }
        // Meydandan çıkan patikalar
        buildPath(0, -10, 0, -21);
        buildPath(10, 0, 20, 10);
        buildPath(-10, 0, -24, -4);

        // Gölet ve ondan çıkan dere
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Dividing dx by 1.3 stretches the pond along x, to about 5.2 blocks in x against
                // 4 in z. Clay goes underneath, cells between 3.3 and 4.0 become a mossy rim, and
                // the rest is water.
                double r = Math.hypot(dx / 1.3, dz);
                if (r > 4.0) continue;
                int x = 20 + dx, z = 14 + dz;
                runner.setBlockAt(x, BASE_Y - 1, z, block("clay"));
                runner.setBlockAt(x, BASE_Y, z, r > 3.3 ? block("mossy_cobblestone") : block("water"));
                if (r <= 3.3 && noise.noise(x * 0.4, z * 0.4) > 0.3) {
                    runner.setBlockAt(x, BASE_Y + 1, z, block("lily_pad"));
                }
            }
        }
        // Creek along z = 14 from x = 25 to 37, with mossy banks at z = 13 and 15, a mossy bed and
        // cleared air above.
        for (int x = 25; x <= 37; x++) {
            runner.setBlockAt(x, BASE_Y, 14, block("water"));
            runner.setBlockAt(x, BASE_Y - 1, 14, block("mossy_cobblestone"));
            runner.setBlockAt(x, BASE_Y, 13, block("mossy_cobblestone"));
            runner.setBlockAt(x, BASE_Y, 15, block("mossy_cobblestone"));
            runner.setBlockAt(x, BASE_Y + 1, 14, block("air"));
        }

        // Siyah panolar ve çerçeveleri (z = -22)
        for (int dx : new int[]{-5, 4}) {
            for (int x = dx - 1; x <= dx + 7; x++) {
                for (int yy = BASE_Y + 1; yy <= BASE_Y + 11; yy++) {
                    boolean frame = x == dx - 1 || x == dx + 7 || yy == BASE_Y + 1 || yy == BASE_Y + 11;
                    runner.setBlockAt(x, yy, -22, frame
                            ? (yy <= BASE_Y + 2 ? block("stone_bricks") : block("dark_oak_log"))
                            : block("black_concrete"));
                }
            }
            runner.setBlockAt(dx - 1, BASE_Y + 12, -22, block("lantern"));
            runner.setBlockAt(dx + 7, BASE_Y + 12, -22, block("lantern"));
        }

        // Vanilla ağaçlar + çiçekler + çimen — merkez, yol ve gölet hariç, çim üzerine
        for (int i = 0; i < 900; i++) {
            int x = random.nextInt(68) - 34, z = random.nextInt(68) - 34;
            double r = Math.hypot(x, z);
            if (r > 31 || r < 13) continue;                    // ortadaki daire düz kalsın
            if (Math.abs(x) < 10 && z < -10 && z > -26) continue; // yol
            if (Math.hypot(x - 20, z - 14) < 7) continue;      // gölet
            int y = runner.level.method_8624(class_2902.class_2903.field_13197, x, z);
            if (y < BASE_Y || !runner.level.method_8320(new class_2338(x, y - 1, z)).method_27852(class_2246.field_10219)) continue;
            double n = noise.octaveNoise(x / 18.0, z / 18.0, 3);
            // Every ninth try becomes a tree if noise exceeds -0.1 and r > 16. Otherwise tries
            // divisible by 3 become flowers, with the kind chosen by noise, and the rest tall
            // grass; e.g. i = 9 with n = -0.5 fails the tree test and falls to flowers.
            if (i % 9 == 0 && n > -0.1 && r > 16) {
                String tree = switch (random.nextInt(5)) {
                    case 0 -> "minecraft:fancy_oak";
                    case 1 -> "minecraft:birch";
                    case 2 -> "minecraft:oak";
                    case 3 -> "minecraft:cherry";
                    default -> "minecraft:oak_bees_005";
                };
                runner.executeSilently("place feature " + tree + " " + x + " " + y + " " + z);
            } else if (i % 3 == 0) {
                runner.executeSilently("place feature " + (n > 0.2 ? "minecraft:flower_flower_forest" : "minecraft:flower_meadow") + " " + x + " " + y + " " + z);
            } else {
                runner.executeSilently("place feature minecraft:patch_tall_grass " + x + " " + y + " " + z);
            }
        }
        // Küçük tepelerin üstüne birer ağaç
        for (int[] h : smallHills) {
            int y = runner.level.method_8624(class_2902.class_2903.field_13197, h[0], h[1]);
            runner.executeSilently("place feature " + (h[2] > 9 ? "minecraft:fancy_oak" : "minecraft:cherry") + " " + h[0] + " " + y + " " + h[1]);
        }
    }

    /** Gürültüyle şekillenen, katmanlı bir tepe kurar. */
    private void buildHill(int cx, int cz, int radius, int peak) {
        buildHillOpt(cx, cz, radius, peak, false);
    }

    /** growOnly: yalnızca boş hücreler doldurulur. */
    private void buildHillOpt(int cx, int cz, int radius, int peak, boolean growOnly) {
        // peak is an offset above BASE_Y, so the top layer starts at peakY before noise bumps it
        // up.
        int peakY = BASE_Y + peak;
        // Scans 3 blocks past the radius because the wavy coastline can reach beyond the nominal
        // radius.
        for (int dx = -radius - 3; dx <= radius + 3; dx++) {
            for (int dz = -radius - 3; dz <= radius + 3; dz++) {
                double d = Math.hypot(dx, dz);
                double angle = Math.atan2(dz, dx);
                // dalgalı sahil çizgisi + Perlin ile düzensiz kenar
                double coastline = radius + Math.sin(angle * 3 + cx) * 2.2 + Math.sin(angle * 7 + cz) * 1.1
                        + noise.noise(dx * 0.08 + cx, dz * 0.08) * 2.0;
                if (d > coastline) continue;
                double n = noise.noise((cx + dx) * 0.3, (cz + dz) * 0.3);
                double t = d / coastline;                       // 0 merkez, 1 sahil
                // Underside depth tapers from the centre to the shore. For radius 34 the centre
                // gets (1 - 0) × (25.5 + 4) + 2 = 31.5, rounded to 32, and the shore gets 2. Cells
                // where n > 0.55 hang up to 6 blocks deeper.
                int depth = (int) Math.round((1.0 - Math.pow(t, 1.4)) * (radius * 0.75 + 4.0) + 2 + (n > 0.55 ? 6.0 * (1 - t) : 0.0));
                // The top can only rise, never sink, because of max(0, …); the central hill keeps
                // its inner 12 blocks exactly at BASE_Y so the square stays flat.
                int top = peakY + (peak == 0 && d < 12 ? 0 : (int) Math.round(Math.max(0,
                        noise.octaveNoise((cx + dx) / 20.0, (cz + dz) / 20.0, 3) * 2.2 * (1 - t))));
                int bottom = top - depth;
                // Column layout from bottom to top: stone, or andesite where 3D noise exceeds
                // 0.35, with deepslate in the lowest two layers; then two dirt layers; then grass
                // or, where noise exceeds 0.6, coarse dirt.
                for (int y = bottom; y < top - 2; y++) {
                    double ny = noise.noise((cx + dx) * 0.2, y * 0.2 + (cz + dz) * 0.1);
                    class_2680 stone = ny > 0.35 ? block("andesite")
                            : (y < bottom + 2 ? block("deepslate") : block("stone"));
                    placeBlockOpt(cx + dx, y, cz + dz, stone, growOnly);
                }
                placeBlockOpt(cx + dx, top - 2, cz + dz, block("dirt"), growOnly);
                placeBlockOpt(cx + dx, top - 1, cz + dz, block("dirt"), growOnly);
                placeBlockOpt(cx + dx, top, cz + dz,
                        noise.noise((cx + dx) * 0.15, (cz + dz) * 0.15) > 0.6 ? block("coarse_dirt") : block("grass_block"), growOnly);
            }
        }
    }

    private void placeBlockOpt(int x, int y, int z, class_2680 state, boolean growOnly) {
        // With growOnly, a block is written only where the position is currently empty, so repair
        // fills holes without overwriting anything.
        if (!growOnly || runner.level.method_8320(new class_2338(x, y, z)).method_26215()) runner.setBlockAt(x, y, z, state);
    }

    /** İki nokta arasına üç blok genişliğinde patika döşer; arada bir fener koyar. */
    private void buildPath(int x0, int z0, int x1, int z1) {
        // Walks the straight line in half-block steps; i counts steps, so a fence-and-lantern post
        // appears every 12 steps (6 blocks), first at step 6.
        double length = Math.hypot(x1 - x0, z1 - z0);
        // The path widens across its dominant direction: a mostly-x path spreads over z - 1..z +
        // 1, and a mostly-z path over x.
        boolean horizontal = Math.abs(x1 - x0) > Math.abs(z1 - z0);
        int i = 0;
        for (double t = 0; t <= length; t += 0.5, i++) {
            int x = (int) Math.round(x0 + (x1 - x0) * t / length);
            int z = (int) Math.round(z0 + (z1 - z0) * t / length);
            for (int w = -1; w <= 1; w++) {
                int px = horizontal ? x : x + w, pz = horizontal ? z + w : z;
                // The centre lane is always dirt path; the side lanes are gravel or dirt path by
                // noise; the layer above is cleared so the path is walkable.
                runner.setBlockAt(px, BASE_Y, pz, w == 0 ? block("dirt_path") : (noise.noise(px * 0.5, pz * 0.5) > 0 ? block("gravel") : block("dirt_path")));
                runner.setBlockAt(px, BASE_Y + 1, pz, block("air"));
            }
            if (i % 12 == 6) {
                // The post stands two blocks off the centreline, just outside the 3-wide path.
                int px = horizontal ? x : x + 2, pz = horizontal ? z + 2 : z;
                runner.setBlockAt(px, BASE_Y + 1, pz, block("spruce_fence"));
                runner.setBlockAt(px, BASE_Y + 2, pz, block("lantern"));
            }
        }
    }

    /**
     * With clearAll, the old frame and contents are removed using the old size and the old
     * frameBlocks: floor positions become polished andesite, walls become air, and the interior
     * and 24 layers above are emptied. This must happen before frameBlocks is cleared and the size
     * is re-read.
     */
    private void clearArena(boolean clearAll) {
        if (clearAll) {
            clearAbove(24);
            for (class_2338 p : frameBlocks.keySet()) {
                class_2680 fill = p.method_10264() == BASE_Y ? block("polished_andesite") : class_2246.field_10124.method_9564();
                runner.level.method_8652(p, fill, 2);
            }
            clearInterior(true);
        }
        frameBlocks.clear();
        // A stored 0 falls back to 9, then the value is clamped, e.g. 20 becomes 15 and 2 becomes
        // 5 for width, or 3 for height.
        width = Math.max(5, Math.min(15, getIntSetting("genislik") == 0 ? 9 : getIntSetting("genislik")));
        height = Math.max(3, Math.min(12, getIntSetting("yukseklik") == 0 ? 9 : getIntSetting("yukseklik")));
        // Integer division: width 9 gives -4, spanning -4..4; width 10 gives -5, spanning -5..4,
        // one more column on the negative side.
        minX = -width / 2;
        minZ = -width / 2;

        // An empty colour setting falls back to light_blue; walls are either bedrock or
        // <colour>_stained_glass.
        String frame = getSetting("cerceve").isEmpty() ? "light_blue" : getSetting("cerceve");
        class_2680 wall = "bedrock".equals(getSetting("duvar"))
                ? class_2246.field_9987.method_9564() : block(frame + "_stained_glass");
        class_2680 bedrock = class_2246.field_9987.method_9564();

        // Covers the interior plus a one-block rim. The whole floor is bedrock, and rim columns
        // get walls up to BASE_Y + height + 1, with corners and that top ring in bedrock. For
        // width 9 and height 9 that is 121 floor blocks plus 40 rim columns × 10 = 521 entries.
        for (int x = minX - 1; x <= minX + width; x++) {
            for (int z = minZ - 1; z <= minZ + width; z++) {
                putFrameBlock(new class_2338(x, BASE_Y, z), bedrock);
                boolean rim = x == minX - 1 || x == minX + width || z == minZ - 1 || z == minZ + width;
                if (!rim) continue;
                boolean corner = (x == minX - 1 || x == minX + width) && (z == minZ - 1 || z == minZ + width);
                for (int y = 1; y <= height + 1; y++) {
                    putFrameBlock(new class_2338(x, BASE_Y + y, z), corner || y == height + 1 ? bedrock : wall);
                }
            }
        }
        frameBlocks.forEach((pos, state) -> runner.level.method_8652(pos, state, 2));
        // Kutunun tavanından yukarısını da temizle
        clearAbove(24);
        // Forces the bossbar text to be rewritten on the next tick even if the fill count matches.
        lastFill = -1;
        runner.executeSilently("bossbar set quaralio:blok max 100");
    }

    /**
     * Records each frame cell with its state; onTick restores from this map, and clearAbove and
     * canPlaceBlock skip its positions.
     */
    private void putFrameBlock(class_2338 pos, class_2680 state) {
        frameBlocks.put(pos.method_10062(), state);
    }

    /**
     * Number of interior cells, e.g. 9 × 9 × 9 = 729.
     */
    private int capacity() {
        return width * width * height;
    }

    /**
     * Counts non-empty interior cells with a full scan of every cell, run once per tick outside
     * celebrations.
     */
    private int filledCount() {
        int filled = 0;
        for (int x = minX; x < minX + width; x++)
            for (int z = minZ; z < minZ + width; z++)
                for (int y = BASE_Y + 1; y <= BASE_Y + height; y++)
                    if (!runner.level.method_8320(new class_2338(x, y, z)).method_26215()) filled++;
        return filled;
    }

    /** Kutudaki dolu (filled=true) veya boş hücreleri alttan üste döndürür. */
    List<class_2338> listBlocks(boolean filled) {
        // The y loop is outermost, so the list runs layer by layer from the bottom. VillagerHelper
        // takes index 0, the lowest empty cell. EndermanHelper picks from the tail, the highest
        // filled cells. fillAll schedules in this order so lower layers fill first.
        List<class_2338> result = new ArrayList<>();
        for (int y = BASE_Y + 1; y <= BASE_Y + height; y++)
            for (int x = minX; x < minX + width; x++)
                for (int z = minZ; z < minZ + width; z++) {
                    class_2338 p = new class_2338(x, y, z);
                    if (runner.level.method_8320(p).method_26215() != filled) result.add(p);
                }
        return result;
    }

    /**
     * Empties every interior cell and cancels any countdown. clearArena passes skipTeleport =
     * true; otherwise the first player is moved to the centre of the box floor unless imprisoned.
     */
    private void clearInterior(boolean skipTeleport) {
        for (int x = minX; x < minX + width; x++)
            for (int z = minZ; z < minZ + width; z++)
                for (int y = BASE_Y + 1; y <= BASE_Y + height; y++)
                    runner.level.method_8652(new class_2338(x, y, z), class_2246.field_10124.method_9564(), 2);
        lastFill = -1;
        countdown = -1;
        if (!skipTeleport) {
            var p = runner.getFirstPlayer();
            if (p != null && prisonTicks <= 0) teleportPlayer(p);
        }
    }

    @Override
    public void onJoin(class_3222 player) {
        // Each join sets creative mode, places the player on the box floor, applies reach (6 when
        // menzil is unset), empties the inventory and fills hotbar slots 0..8 with one 64-stack of
        // each concrete.
        runner.execute("gamemode creative " + player.method_5820());
        teleportPlayer(player);
        runner.execute("attribute " + player.method_5820()
                + " minecraft:block_interaction_range base set " + (getIntSetting("menzil") == 0 ? 6 : getIntSetting("menzil")));
        // Hotbar'a renkli beton bloklar
        String nick = player.method_5820();
        runner.execute("clear " + nick);
        String[] palette = {"white_concrete", "light_blue_concrete", "yellow_concrete", "lime_concrete",
                "pink_concrete", "orange_concrete", "purple_concrete", "red_concrete", "cyan_concrete"};
        for (int i = 0; i < palette.length; i++)
            runner.execute("item replace entity " + nick + " hotbar." + i + " with " + palette[i] + " 64");
        runner.executeSilently("bossbar set quaralio:blok players @a");
        runner.showChat(CommandRunner.styledText("Blok Dizme: kutuyu tavana kadar doldur! Dolunca geri sayım başlar; TNT bir blok koparırsa sayım iptal olur. Ayarlar: Esc → Quaralio Ayarları ya da K.",
                class_124.field_1075));
    }

    private void teleportPlayer(class_3222 player) {
        // The centre of the interior floor, e.g. width 9 and minX -4 give x = 0.5, standing on
        // BASE_Y + 1.
        runner.teleport(player, minX + width / 2.0, BASE_Y + 1.0, minZ + width / 2.0, 180f, 10f);
    }

    @Override
    public void onTick() {
        // Per-tick order: return a stray player, count down prison, restore the frame every 10
        // ticks, handle TNT, refresh avatars, run helpers and auto TNT, then, unless celebrating,
        // count fill and drive the countdown.
        class_3222 player = runner.getFirstPlayer();
        // Kutudan düşen ya da uzaklaşan oyuncuyu kutunun üstüne geri koy.
        if (player != null && prisonTicks <= 0) {
            double px = player.method_23317(), pz = player.method_23321();
            boolean outside = px < minX - 2 || px > minX + width + 2
                    || pz < minZ - 2 || pz > minZ + width + 2;
            if (player.method_23318() < BASE_Y - 4 || outside && player.method_24828()) {
                runner.teleport(player, minX + width / 2.0, BASE_Y + height + 1.2,
                        minZ + width / 2.0, 180f, 40f);
            }
        }
        // Decrements only while positive and releases exactly when it reaches 0; release does
        // nothing if no player is online at that tick.
        if (prisonTicks > 0 && --prisonTicks == 0) releasePrisoner(player);

        // Every 10 ticks the frame is compared with frameBlocks and rewritten where it differs.
        // The three layers above the roof are cleared and dropped items are removed.
        if (++tickCounter % 10 == 0) {
            for (var entry : frameBlocks.entrySet()) {
                class_2338 p = entry.getKey();
                if (runner.level.method_8320(p) != entry.getValue()) {
                    runner.level.method_8652(p, entry.getValue(), 2);
                }
            }
            clearAbove(3);
            // Removes every item entity every 10 ticks.
            runner.executeSilently("kill @e[type=item]");
        }

        // Runs every tick so each TNT is caught while its fuse is at most 1, before it can explode
        // normally and break blocks.
        handleTntBlasts();
        // Avatar conversion runs on every second tick, so a placed block turns into an avatar
        // block within two ticks.
        if (tickCounter % 2 == 0) updateAvatars();
        // removeIf drops each helper whose update returns true, i.e. the mob is gone or its work
        // is done.
        helpers.removeIf(SpawnedHelper::update);

        if (isEnabled("ototnt") && ++ototntTimer >= 200) {
            ototntTimer = 0;
            spawnTntWave(null, 1);
        }

        // A celebration skips all fill counting; on its last tick the box is emptied and the
        // player placed on the floor for the next round.
        if (celebrateTicks > 0) {
            if (--celebrateTicks == 0) clearInterior(false);
            return;
        }

        int filled = filledCount(), capacity = capacity();
        // The floor keeps 100% for a truly full box only, e.g. 728 / 729 = 99.86 shows as 99.
        int percent = (int) Math.floor(100.0 * filled / capacity);
        // Bossbar komutu yalnızca doluluk değişince gider.
        if (filled != lastFill) {
            lastFill = filled;
            runner.executeSilently("bossbar set quaralio:blok value " + percent);
            // Colour thresholds: green at 100%, yellow from 75%, blue below that.
            runner.executeSilently("bossbar set quaralio:blok color " + (percent >= 100 ? "green" : percent >= 75 ? "yellow" : "blue"));
            runner.executeSilently("bossbar set quaralio:blok name {\"text\":\"Galibiyet " + wins
                    + (streak > 1 ? " (üst üste " + streak + ")" : "") + " · Doluluk %" + percent + "  ·  " + filled + " / " + capacity + "\"}");
        }

        // When the box first reads full, the countdown starts at geriSayim (20 when unset, at
        // least 5) and is shown at once; each later step waits stepInterval(countdown) ticks, and
        // reaching 0 calls win.
        if (filled >= capacity) {
            if (countdown < 0) {
                countdown = Math.max(5, getIntSetting("geriSayim") == 0 ? 20 : getIntSetting("geriSayim"));
                countdownTick = 0;
                showCountdown();
            } else if (++countdownTick >= stepInterval(countdown)) {
                countdownTick = 0;
                countdown--;
                if (countdown <= 0) win();
                else showCountdown();
            }
        } else if (countdown >= 0) {
            countdown = -1;
            runner.showTitle("İPTAL!", "Kutuda boşluk açıldı", "red");
            runner.playSoundForAll("minecraft:block.anvil.land", 0.8f, 0.6f);
            streak = 0;
        }
    }

    /** Kalan saniyeye göre tick aralığı — son 5 sn'de yavaşlar. */
    static int stepInterval(int seconds) {
        // Ticks per countdown step. From 20: values 20..6 last 20 ticks each (300), 5..2 last 32
        // each (128), and 1 lasts 64, so the win comes 492 ticks after the box fills.
        return seconds > 5 ? 20 : seconds > 1 ? 32 : 64;
    }

    private void showCountdown() {
        int stepTicks = stepInterval(countdown);
        // The title stays for stepTicks + 2 ticks, so each number remains until the next one
        // replaces it; fade-in 0, fade-out 4.
        runner.execute("title @a times 0 " + (stepTicks + 2) + " 4");
        runner.execute("title @a subtitle " + CommandRunner.jsonText("kutu dolu kalırsa kazanırsın", "white"));
        runner.execute("title @a title " + CommandRunner.jsonText(String.valueOf(countdown), countdown <= 3 ? "red" : "gold"));
        runner.playSoundForAll("minecraft:block.note_block.pling", 1.0f, countdown <= 3 ? 1.6f : 1.0f);
    }

    private void setWins(int value) {
        wins = value;
        lastFill = -1; // bossbar adı doluluk aynıyken de güncellensin
        // Persisted so onLoad can restore the count.
        setSetting("galibiyet_kayit", String.valueOf(value));
    }

    /**
     * Raises wins and streak, and starts a 60-tick celebration during which onTick skips counting;
     * clearInterior then empties the box. Ten fireworks go off 5 ticks apart over random columns
     * two blocks above the top, alternating between two colour pairs.
     */
    private void win() {
        setWins(wins + 1);
        streak++;
        countdown = -1;
        celebrateTicks = 60; // ~3 sn kutlama

        runner.showTitle("KAZANDIN!", "Galibiyet " + wins + (streak > 1 ? " · üst üste " + streak : ""), "gold");
        runner.playSoundForAll("minecraft:ui.toast.challenge_complete", 1, 1);
        for (int i = 0; i < 10; i++) {
            final int n = i;
            GameController.scheduleTask(1 + i * 5, () ->
                    runner.spawnFirework(minX + random.nextInt(width), BASE_Y + height + 2, minZ + random.nextInt(width),
                            n % 2 == 0 ? "16766720,16777215" : "5636095,16733695"));
        }
        runner.showChat(CommandRunner.styledText("🏆 Kutu doldu! Galibiyet: " + wins, class_124.field_1065));
        // The bossbar update is skipped during the celebration, so this makes the first count
        // afterwards rewrite the name with the new win total.
        lastFill = -1;
    }

    @Override
    protected void applyEffect(String effect, GiftEvent gift) {
        // Tracks only real gifts, and only when the viewer changes, so repeated gifts from the
        // same viewer neither reset the avatar donor nor repeat the notice.
        String name = CommandRunner.trimName(gift.nick());
        if (gift.isGift() && !gift.viewerId().equals(lastDonorId)) {
            lastDonorId = gift.viewerId();
            lastDonorName = name;
            lastDonorAvatar = gift.avatar();
            if (isEnabled("avatarblok")) runner.showActionBar("Şimdi koyduğun bloklar " + name + " için", "gold");
        }
        // The multiplier is floored at 1 and scales every amount, e.g. 2.5 gives each villager 25
        // charges, tnt5 round(12.5) = 13 TNT, and hapis 500 ticks (25 s).
        double mult = Math.max(1, gift.multiplier());
        // Streak text is appended only when the gift carries a positive bonus.
        String streakNote = gift.bonus() > 0 ? " · 🔥 seri x" + gift.series() : "";
        switch (effect) {
            case "yardim" -> {
                helperWall.addEntry(gift);
                runner.broadcast(name, "köylü yardımı gönderdi" + streakNote, class_124.field_1060);
                // Two villagers, each with round(10 × mult) charges.
                for (int i = 0; i < 2; i++) helpers.add(new VillagerHelper(name, (int) Math.round(10 * mult)));
            }
            case "doldur" -> {
                helperWall.addEntry(gift);
                runner.showTitle("KUTU DOLUYOR", name + " yardım etti", "green");
                fillAll();
            }
            case "tnt" -> {
                destroyerWall.addEntry(gift);
                runner.broadcast(name, "TNT attı" + streakNote, class_124.field_1061);
                spawnTntWave(name, (int) Math.round(mult));
            }
            case "tnt5" -> {
                destroyerWall.addEntry(gift);
                runner.broadcast(name, "5 TNT attı" + streakNote, class_124.field_1061);
                spawnTntWave(name, (int) Math.round(5 * mult));
            }
            case "tnt10" -> {
                destroyerWall.addEntry(gift);
                runner.broadcast(name, "10 TNT attı" + streakNote, class_124.field_1061);
                spawnTntWave(name, (int) Math.round(10 * mult));
            }
            case "enderman" -> {
                destroyerWall.addEntry(gift);
                runner.broadcast(name, "Enderman gönderdi" + streakNote, class_124.field_1064);
                helpers.add(new EndermanHelper(name, (int) Math.round(8 * mult)));
            }
            case "hapis" -> {
                destroyerWall.addEntry(gift);
                int seconds = (int) Math.round(10 * mult);
                runner.showTitle("HAPİS!", name + " seni " + seconds + " sn kafese kapattı", "dark_gray");
                startPrison((int) Math.round(200 * mult));
            }
            case "yagmur" -> {
                destroyerWall.addEntry(gift);
                // The spawn count is capped at 400 inside spawnTntRain.
                runner.showTitle("TNT YAĞMURU", name + " · " + (int) (100 * mult) + " TNT", "red");
                spawnTntRain(name, (int) Math.round(100 * mult));
            }
            case "reset" -> {
                destroyerWall.addEntry(gift);
                // Reset costs one win, empties the box (which also cancels any countdown and
                // places the player on the floor) and zeroes the streak.
                setWins(wins - 1);
                runner.showTitle("RESET! −1", name + " kutuyu boşalttı · galibiyet " + wins, "dark_red");
                runner.playSoundForAll("minecraft:entity.wither.spawn", 0.6f, 1.2f);
                clearInterior(false);
                streak = 0;
            }
            default -> {
            }
        }
    }

    /**
     * Random drops are used unless rastgeletnt is "pasif"; the player is captured once at call
     * time. At most 400 TNT, one every 3 ticks, so 10 TNT take 28 ticks.
     */
    private void spawnTntWave(String name, int count) {
        class_3222 player = runner.getFirstPlayer();
        boolean randomDrops = !"pasif".equals(getSetting("rastgeletnt"));
        for (int i = 0; i < Math.min(count, 400); i++) {
            GameController.scheduleTask(1 + i * 3, () -> {
                double x, z;
                if (!randomDrops && player != null) {
                    // Aimed TNT lands in a Gaussian spread of 0.6 around the player, clamped to
                    // the centres of the outermost interior cells, e.g. minX + 0.5..minX + width -
                    // 0.5.
                    x = Math.max(minX + 0.5, Math.min(minX + width - 0.5, player.method_23317() + this.random.nextGaussian() * 0.6));
                    z = Math.max(minZ + 0.5, Math.min(minZ + width - 0.5, player.method_23321() + this.random.nextGaussian() * 0.6));
                } else {
                    x = minX + this.random.nextInt(width) + 0.5;
                    z = minZ + this.random.nextInt(width) + 0.5;
                }
                // Spawns 4..6 blocks above the top with a fuse of 60..84 ticks, so it lands before
                // handleTntBlasts removes it.
                summonTnt(x, BASE_Y + height + 4 + this.random.nextInt(3), z, name, 60 + this.random.nextInt(25));
            });
        }
    }

    /**
     * Rain drops one TNT every 2 ticks (capped at 400) at random cell centres, 10..17 blocks above
     * the top, with a fuse of 70..109.
     */
    private void spawnTntRain(String name, int count) {
        for (int i = 0; i < Math.min(count, 400); i++) {
            GameController.scheduleTask(1 + i * 2, () ->
                    summonTnt(minX + random.nextInt(width) + 0.5, BASE_Y + height + 10 + random.nextInt(8),
                            minZ + random.nextInt(width) + 0.5, name, 70 + random.nextInt(40)));
        }
    }

    /**
     * Fitili bitmek üzere olan TNT'leri kaldırıp blok kırmayan bir patlama yapar, kutudaki
     * yakın blokları kendimiz sileriz.
     */
    private void handleTntBlasts() {
        // Search region: 40 blocks around the box horizontally, from y = 80 to 40 blocks above the
        // top.
        class_238 box = new class_238(minX - 40, 80, minZ - 40, minX + width + 40, BASE_Y + height + 40, minZ + width + 40);
        for (class_1541 tnt : runner.level.method_18467(class_1541.class, box)) {
            if (tnt.method_6969() > 1) continue;
            double ex = tnt.method_23317(), ey = tnt.method_23318(), ez = tnt.method_23321();
            // The TNT entity is removed and an explosion of power 3 is created in its place.
            // Interior cells whose centres lie within the random radius are then emptied; with r =
            // 2.3, a cell offset (2, 1, 0) from the blast (distance 2.236) is cleared, but (2, 1,
            // 1) at 2.449 is not.
            tnt.method_31472();
            runner.level.method_8437(null, ex, ey, ez, 3.0f, class_1937.class_7867.field_40888);
            double r = 2.3 + random.nextDouble() * 0.6; // silme yarıçapı
            for (int x = minX; x < minX + width; x++)
                for (int z = minZ; z < minZ + width; z++)
                    for (int y = BASE_Y + 1; y <= BASE_Y + height; y++) {
                        if (Math.sqrt((x + 0.5 - ex) * (x + 0.5 - ex) + (y + 0.5 - ey) * (y + 0.5 - ey)
                                + (z + 0.5 - ez) * (z + 0.5 - ez)) > r) continue;
                        class_2338 p = new class_2338(x, y, z);
                        class_2680 old = runner.level.method_8320(p);
                        if (!old.method_26215()) {
                            runner.level.method_8652(p, class_2246.field_10124.method_9564(), 3);
                            // Roughly one cleared cell in three shows block particles named after
                            // the removed block's registry id.
                            if (random.nextInt(3) == 0)
                                runner.spawnParticles("minecraft:block{block_state:\""
                                        + class_7923.field_41175.method_10221(old.method_26204()) + "\"}",
                                        x + 0.5, y + 0.5, z + 0.5, 0.3, 0.3, 0.3, 0, 6);
                        }
                    }
        }
    }

    /**
     * Regrows only empty cells of the central hill, then re-paves square cells that are empty or
     * one of the four listed kinds. It fills empty cells in the three layers under the square with
     * stone, then rebuilds the prison and frame.
     */
    private void repairIsland() {
        buildHillOpt(0, 0, 34, 0, true); // yalnızca oyulmuş delikleri geri ör
        for (int x = -10; x <= 10; x++)
            for (int z = -10; z <= 10; z++) {
                double rr = Math.hypot(x, z);
                if (rr > 10.3) continue;
                class_2338 p = new class_2338(x, BASE_Y, z);
                class_2680 s = runner.level.method_8320(p);
                if (s.method_26215() || s.method_27852(class_2246.field_10566) || s.method_27852(class_2246.field_10219)
                        || s.method_27852(class_2246.field_10340))
                    runner.setBlockAt(x, BASE_Y, z, rr > 9.2 ? block("chiseled_stone_bricks")
                            : ((x + z) % 2 == 0 ? block("polished_andesite") : block("stone_bricks")));
                // meydanın altındaki boşluğu doldur
                for (int y = BASE_Y - 3; y < BASE_Y; y++)
                    if (runner.level.method_8320(new class_2338(x, y, z)).method_26215()) runner.setBlockAt(x, y, z, block("stone"));
            }
        buildPrison();
        clearArena(false);
    }

    /**
     * margin widens every side: 0 is exactly the interior, while 1 also takes in the frame walls,
     * the floor and the layer above the top.
     */
    private boolean inArea(class_2338 pos, int margin) {
        return pos.method_10263() >= minX - margin && pos.method_10263() < minX + width + margin
                && pos.method_10260() >= minZ - margin && pos.method_10260() < minZ + width + margin
                && pos.method_10264() >= BASE_Y + 1 - margin && pos.method_10264() <= BASE_Y + height + margin;
    }

    @Override
    public boolean canUseBlockAt(class_1657 player, class_2338 pos) {
        // Interaction is allowed only outside prison and within one block of the interior.
        return prisonTicks <= 0 && inArea(pos, 1);
    }

    @Override
    public boolean onUseBlock(class_1657 player, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        if (prisonTicks > 0 || !inArea(pos, 1)) return false;
        // Elde blok yoksa izin ver; varsa konacağı hücre kutunun içinde olmalı.
        if (!(player.method_5998(hand).method_7909() instanceof class_1747)) return true;
        // When method_45474 is true for the clicked block, the new block goes into that same cell;
        // otherwise it goes into the neighbour on the clicked face.
        class_2338 place = player.method_73183().method_8320(pos).method_45474()
                ? pos
                : pos.method_10093(hit.method_17780());
        // The target cell must be inside the interior, so clicks on the frame cannot place blocks
        // on the outside of the box.
        return inArea(place, 0);
    }

    /**
     * Scans the box plus rim for layers above the top and skips frame positions, so the bedrock
     * top ring survives; rebuilds use 24 layers and onTick uses 3.
     */
    private void clearAbove(int layers) {
        for (int x = minX - 1; x <= minX + width; x++)
            for (int z = minZ - 1; z <= minZ + width; z++)
                for (int y = BASE_Y + height + 1; y <= BASE_Y + height + layers; y++) {
                    class_2338 p = new class_2338(x, y, z);
                    if (!frameBlocks.containsKey(p) && !runner.level.method_8320(p).method_26215())
                        runner.level.method_8652(p, class_2246.field_10124.method_9564(), 2);
                }
    }

    @Override
    public boolean canPlaceBlock(class_3222 player, class_2338 pos, class_2680 state) {
        // Placing is allowed in the interior, or above the box and rim up to 24 layers, excluding
        // frame cells; onTick's clearAbove(3) empties the lowest three of those layers every 10
        // ticks.
        return prisonTicks <= 0 && (inArea(pos, 0)
                || (pos.method_10263() >= minX - 1 && pos.method_10263() <= minX + width
                && pos.method_10260() >= minZ - 1 && pos.method_10260() <= minZ + width
                && pos.method_10264() > BASE_Y + height && pos.method_10264() <= BASE_Y + height + 24
                && !frameBlocks.containsKey(pos)));
    }

    @Override
    public String getStatus() {
        // Debug status line; this TNT count looks 60 blocks above the top, while handleTntBlasts
        // looks 40.
        int tntOnArena = runner.level.method_18467(class_1541.class, new class_238(minX - 40, 80, minZ - 40,
                minX + width + 40, BASE_Y + height + 60, minZ + width + 40)).size();
        int avatarCount = 0;
        for (class_2338 b : listBlocks(true)) {
            if (runner.level.method_8320(b).method_27852(AvatarBlock.instance)) avatarCount++;
        }
        class_3222 p = runner.getFirstPlayer();
        return String.format(Locale.ROOT,
                "dolu=%d/%d avatarBlok=%d galibiyet=%d seri=%d sayim=%d kutlama=%d hapis=%d gorevli=%d tnt=%d sonBagisci=%s mod=%s y=%.1f kuyruk=%d",
                filledCount(), capacity(), avatarCount, wins, streak, countdown, celebrateTicks, prisonTicks, helpers.size(), tntOnArena,
                lastDonorName, p == null ? "-" : p.field_13974.method_14257().method_8381(), p == null ? 0.0 : p.method_23318(), getQueueSize());
    }

    /** Kutunun en üst hücresinin yüksekliği. */
    public int topY() {
        // y of the highest interior layer.
        return BASE_Y + height;
    }

    /** Hızlı blok: bloğu oyuncuya en yakın sütunun ilk boş hücresine koyar. */
    public void onBlockPlaced(class_3222 player, class_2680 vanillaPlaced) {
        // Exits without placing when the state is missing or air, the player is imprisoned, a
        // celebration runs, hizliblok is off, the player is more than 1.5 blocks outside the box
        // or below BASE_Y.
        if (player == null || vanillaPlaced == null || vanillaPlaced.method_26215()) return;
        if (prisonTicks > 0 || celebrateTicks > 0 || !isEnabled("hizliblok")) return;
        double px = player.method_23317(), pz = player.method_23321();
        // Kutunun etrafındaki bir tolerans — kenarlardan da çalışsın
        if (px < minX - 1.5 || px > minX + width + 1.5 || pz < minZ - 1.5 || pz > minZ + width + 1.5) return;
        if (player.method_23318() < BASE_Y) return;
        // En yakın içeri sütun — 2B en yakın arama
        int ix = Math.max(minX, Math.min(minX + width - 1, (int) Math.floor(px)));
        int iz = Math.max(minZ, Math.min(minZ + width - 1, (int) Math.floor(pz)));
        class_2338 bestCell = null;
        int bestDist = Integer.MAX_VALUE;
        // Finds the column with the smallest squared distance that still has an empty cell; strict
        // < keeps the first in x-then-z order on ties, and findLowestEmptyY runs only for
        // candidates that would improve.
        for (int x = minX; x < minX + width; x++) {
            for (int z = minZ; z < minZ + width; z++) {
                int dx = x - ix, dz = z - iz, d = dx * dx + dz * dz;
                if (d < bestDist) {
                    int y = findLowestEmptyY(x, z);
                    // findLowestEmptyY returns the lowest empty cell, which may sit under a
                    // floating block, and -1 when the column is full. Any real cell is above 0.
                    if (y > 0) { bestDist = d; bestCell = new class_2338(x, y, z); }
                }
            }
        }
        if (bestCell == null) return;
        // Hücredeki oyuncuyu bloğun üstüne çıkar
        for (class_1297 e : runner.level.method_8335(null, new class_238(bestCell))) {
            if (e instanceof class_3222 sp) {
                runner.teleport(sp, sp.method_23317(), bestCell.method_10264() + 1.05, sp.method_23321(), sp.method_36454(), sp.method_36455());
            }
        }
        runner.level.method_8652(bestCell, vanillaPlaced, 3);
        runner.playSound("minecraft:block.stone.place", bestCell.method_10263() + 0.5, bestCell.method_10264() + 0.5, bestCell.method_10260() + 0.5, 0.5f, 1.1f);
    }

    /**
     * Scans a column from the bottom and returns the first empty cell, even if blocks sit above
     * it; a full column gives -1.
     */
    private int findLowestEmptyY(int x, int z) {
        for (int y = BASE_Y + 1; y <= BASE_Y + height; y++) {
            if (runner.level.method_8320(new class_2338(x, y, z)).method_26215()) return y;
        }
        return -1;
    }

    /** Kutudaki blokları son bağışçının avatar bloğuna çevirir. */
    private void updateAvatars() {
        // Nothing happens before the first gift, when avatarblok is off, or during a celebration.
        if (lastDonorId == null || !isEnabled("avatarblok") || celebrateTicks > 0) return;
        for (int x = minX; x < minX + width; x++)
            for (int z = minZ; z < minZ + width; z++)
                for (int y = BASE_Y + 1; y <= BASE_Y + height; y++) {
                    class_2338 p = new class_2338(x, y, z);
                    class_2680 s = runner.level.method_8320(p);
                    if (s.method_26215()) continue;
                    if (s.method_27852(AvatarBlock.instance)) continue;
                    // Köylünün ve doldurma etkisinin koyduğu bloklar olduğu gibi kalır
                    if (s.method_27852(class_2246.field_10359) || s.method_27852(class_2246.field_10085)
                            || s.method_27852(class_2246.field_10205) || s.method_27852(class_2246.field_10234)
                            || s.method_27852(class_2246.field_10201)) continue;
                    // Each other non-empty block becomes an avatar block for the current donor.
                    // Existing avatar blocks are skipped, so they keep the donor they were stamped
                    // with.
                    runner.level.method_8652(p, AvatarBlock.instance.method_9564(), 3);
                    if (runner.level.method_8321(p) instanceof AvatarBlock.AvatarBlockEntity ab) {
                        ab.setAvatar(lastDonorId, lastDonorName, lastDonorAvatar);
                    }
                }
    }

    private void summonTnt(double x, double y, double z, String name, int fuse) {
        // The name tag is added unless isimlitnt is "pasif" or the TNT is unnamed; the name is
        // JSON-escaped, and Locale.ROOT keeps '.' as the decimal separator.
        String tag = !"pasif".equals(getSetting("isimlitnt")) && name != null
                ? ",CustomName:\"" + CommandRunner.escapeJson(name) + "\",CustomNameVisible:1b"
                : "";
        runner.execute(String.format(Locale.ROOT, "summon tnt %.2f %.2f %.2f {fuse:%d%s}", x, y, z, fuse, tag));
    }

    /** Kutudaki boş hücreleri alttan üste, kat kat değerli bloklarla doldurur. */
    private void fillAll() {
        // Empty cells are scheduled six per tick from the bottom, e.g. 729 empty cells finish at
        // tick 1 + 728 / 6 = 122; each task checks again because the cell may have filled
        // meanwhile.
        List<class_2338> empty = listBlocks(false);
        String[] tiers = {"iron_block", "gold_block", "emerald_block", "diamond_block"};
        for (int i = 0; i < empty.size(); i++) {
            class_2338 pos = empty.get(i);
            GameController.scheduleTask(1 + i / 6, () -> {
                if (!runner.level.method_8320(pos).method_26215()) return;
                // Hücredeki oyuncuyu kutunun üstüne çıkar
                for (class_1297 e : runner.level.method_8335(null, new class_238(pos))) {
                    if (e instanceof class_3222 sp) {
                        runner.teleport(sp, sp.method_23317(), BASE_Y + height + 1.2, sp.method_23321(), sp.method_36454(), sp.method_36455());
                    }
                }
                // The tier comes from the layer: with height 9, layers 0..2 give iron, 3..4 gold,
                // 5..6 emerald and 7..8 diamond. min(3) caps the index and max(1, height) guards
                // the division.
                runner.level.method_8652(pos, block(tiers[Math.min(3, (pos.method_10264() - BASE_Y - 1) * 4 / Math.max(1, height))]), 3);
                runner.spawnParticles("minecraft:happy_villager", pos.method_10263() + 0.5, pos.method_10264() + 1.1,
                        pos.method_10260() + 0.5, 0.3, 0.2, 0.3, 0, 3);
            });
        }
    }

    /** Kutuya blok koyan ya da kutudan blok alan görevli moblar. */
    abstract class SpawnedHelper {
        class_1297 entity;
        int ticks;
        int charges;

        /** @return bittiyse true */
        abstract boolean update();

        /**
         * A poof of particles at the mob, then removal; nothing happens if the mob was never
         * found.
         */
        void despawn() {
            if (entity != null) {
                runner.spawnParticles("minecraft:poof", entity.method_23317(), entity.method_23318() + 1, entity.method_23321(), 0.3, 0.5, 0.3, 0.02, 20);
                entity.method_31472();
            }
        }

        class_1297 spawnMob(String type, String displayName) {
            // A random hex tag makes the newly summoned mob findable in a scan of all entities
            // after the command. It spawns two blocks above the box centre, has no AI, cannot be
            // hurt, persists, and carries mvgorevli so onLoad can clear leftovers.
            String uniqueTag = "mv" + Integer.toHexString(random.nextInt());
            runner.execute(String.format(Locale.ROOT,
                    "summon %s %.1f %d %.1f {NoAI:1b,Invulnerable:1b,Silent:1b,PersistenceRequired:1b,Tags:[\"mvgorevli\",\"%s\"],CustomName:\"%s\",CustomNameVisible:1b}",
                    type, minX + width / 2.0, BASE_Y + height + 2, minZ + width / 2.0, uniqueTag, CommandRunner.escapeJson(displayName)));
            // Yeni doğan mobu benzersiz etiketinden bul
            for (class_1297 e : runner.level.method_27909()) {
                if (e.method_5752().contains(uniqueTag)) return e;
            }
            // With no match the helper gets a null entity, and its first update ends it at once.
            return null;
        }
    }

    final class VillagerHelper extends SpawnedHelper {
        VillagerHelper(String name, int charges) {
            this.charges = charges;
            this.entity = spawnMob("villager", name + " · yardım");
        }

        @Override
        boolean update() {
            // A dead or missing mob ends the helper without the despawn effect.
            if (entity == null || !entity.method_5805()) return true;
            // Acts every 10 ticks: hops onto the lowest empty cell and fills it. It finishes when
            // the box is full, charges run out or a celebration starts.
            if (++ticks % 10 != 0) return false;
            List<class_2338> empty = listBlocks(false);
            if (empty.isEmpty() || charges <= 0 || celebrateTicks > 0) { despawn(); return true; }
            class_2338 target = empty.get(0);
            entity.method_5859(target.method_10263() + 0.5, target.method_10264() + 1, target.method_10260() + 0.5);
            runner.level.method_8652(target, class_2246.field_10359.method_9564(), 3);
            runner.playSound("minecraft:entity.villager.yes", target.method_10263(), target.method_10264(), target.method_10260(), 0.6f, 1.2f);
            runner.spawnParticles("minecraft:happy_villager", target.method_10263() + 0.5, target.method_10264() + 1.2, target.method_10260() + 0.5, 0.3, 0.3, 0.3, 0, 5);
            charges--;
            return false;
        }
    }

    /** Hırsız enderman: kutunun üst katmanlarından blok çalar. */
    final class EndermanHelper extends SpawnedHelper {
        EndermanHelper(String name, int charges) {
            this.charges = charges;
            this.entity = spawnMob("enderman", name + " · hırsız");
        }

        @Override
        boolean update() {
            if (entity == null || !entity.method_5805()) return true;
            // Acts every 20 ticks. It picks randomly among the last min(n, width²) filled cells in
            // bottom-up order, roughly the top layer; e.g. width 9 with 200 filled cells picks
            // from the last 81. The enderman shows the stolen block and the cell becomes air.
            if (++ticks % 20 != 0) return false;
            List<class_2338> filled = listBlocks(true);
            if (filled.isEmpty() || charges <= 0 || celebrateTicks > 0) { despawn(); return true; }
            class_2338 from = filled.get(filled.size() - 1 - random.nextInt(Math.min(filled.size(), width * width)));
            class_2680 stolen = runner.level.method_8320(from);
            entity.method_5859(from.method_10263() + 0.5, from.method_10264() + 1, from.method_10260() + 0.5);
            if (entity instanceof class_1560 enderman) enderman.method_7032(stolen);
            runner.level.method_8652(from, class_2246.field_10124.method_9564(), 3);
            runner.playSound("minecraft:entity.enderman.teleport", from.method_10263(), from.method_10264(), from.method_10260(), 1, 1);
            runner.spawnParticles("minecraft:portal", from.method_10263() + 0.5, from.method_10264() + 1, from.method_10260() + 0.5, 0.3, 0.8, 0.3, 0.5, 30);
            charges--;
            return false;
        }
    }

    /** Hapishaneyi ve çevresindeki zemini kurar. */
    private void buildPrison() {
        int cx = PRISON_POS.method_10263();
        int cz = PRISON_POS.method_10260();
        // The cage is 7 by 7 around PRISON_POS. The ground pass reaches one block further, and two
        // on the low-z side where the door, sign and lanterns sit.
        int x0 = cx - 3, x1 = cx + 3, z0 = cz - 3, z1 = cz + 3;
        // Ground pass over the cage plus a margin. It clears 16 layers above, fills empty cells in
        // the three layers below with stone, and paves by hash: gravel, cobblestone or stone
        // bricks inside, gravel or dirt path outside.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 2; z <= z1 + 1; z++) {
                for (int y = BASE_Y + 1; y <= BASE_Y + 16; y++) runner.setBlockAt(x, y, z, block("air"));
                for (int y = BASE_Y - 3; y < BASE_Y; y++)
                    if (runner.level.method_8320(new class_2338(x, y, z)).method_26215()) runner.setBlockAt(x, y, z, block("stone"));
                boolean inside = x >= x0 && x <= x1 && z >= z0 && z <= z1;
                runner.setBlockAt(x, BASE_Y, z, inside
                        ? block(hash(x, z) < 0.3 ? "gravel" : hash(x, z) < 0.65 ? "cobblestone" : "stone_bricks")
                        : block(hash(x, z) < 0.5 ? "gravel" : "dirt_path"));
            }
        }
        // Duvarlar, parmaklıklı pencereler ve tavan
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
                for (int y = BASE_Y + 1; y <= BASE_Y + 4; y++) {
                    if (wall) {
                        double h = hash(x * 7 + y, z * 3 - y);
                        String s = h < 0.18 ? "cracked_stone_bricks"
                                : h < 0.36 ? "mossy_stone_bricks" : "stone_bricks";
                        boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                        if (corner) s = "polished_andesite";
                        if (z == z0 && !corner && (y == BASE_Y + 2 || y == BASE_Y + 3)) s = "iron_bars";
                        if ((x == x0 || x == x1) && !corner && y == BASE_Y + 3 && z == cz) s = "iron_bars";
                        runner.setBlockAt(x, y, z, block(s));
                    }
                }
                runner.setBlockAt(x, BASE_Y + 5, z, block(wall ? "stone_brick_slab" : "smooth_stone"));
            }
        }
        // With the row-3 bars from the wall loop, these make the front centre column bars from row
        // 1 to row 3.
        runner.setBlockAt(cx, BASE_Y + 1, z0, block("iron_bars"));
        runner.setBlockAt(cx, BASE_Y + 2, z0, block("iron_bars"));
        runner.setBlockAt(x0 + 1, BASE_Y + 1, z1 - 1, block("hay_block"));
        runner.setBlockAt(x0 + 1, BASE_Y + 1, z1 - 2, block("hay_block"));
        runner.setBlockAt(x0 + 1, BASE_Y + 2, z1 - 1, block("white_carpet"));
        runner.setBlockAt(x1 - 1, BASE_Y + 1, z1 - 1, block("cauldron"));
        runner.setBlockAt(x1 - 1, BASE_Y + 1, z0 + 1, block("barrel"));
        runner.setBlockAt(cx, BASE_Y + 4, cz, block("iron_chain"));
        runner.level.method_8652(new class_2338(cx, BASE_Y + 3, cz),
                class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true), 2);
        runner.setBlockAt(x0 + 1, BASE_Y + 4, z0 + 1, block("cobweb"));
        runner.setBlockAt(x1 - 1, BASE_Y + 4, z1 - 1, block("cobweb"));
        runner.setBlockAt(cx + 1, BASE_Y + 1, z1 - 1, block("iron_chain"));
        // Kapının üstündeki tabela
        runner.level.method_8652(new class_2338(cx, BASE_Y + 4, z0 - 1),
                class_2246.field_10187.method_9564().method_11657(class_2551.field_11726, class_2350.field_11043), 3);
        if (runner.level.method_8321(new class_2338(cx, BASE_Y + 4, z0 - 1)) instanceof class_2625 sign) {
            sign.method_49840(new class_8242()
                    .method_49857(1, class_2561.method_43470("HAPİSHANE").method_27692(class_124.field_1067))
                    .method_49857(2, class_2561.method_43470("Ziyaret yasak")), true);
            sign.method_5431();
        }
        // Two more blocks on the front outside at row 3, two columns either side of the centre.
        for (int x : new int[]{cx - 2, cx + 2}) {
            runner.level.method_8652(new class_2338(x, BASE_Y + 3, z0 - 1),
                    class_2246.field_10099.method_9564().method_11657(class_2555.field_11731, class_2350.field_11043), 3);
        }
    }

    /** Konuma bağlı, [0, 1) aralığında sabit sözde rastgele değer. */
    private static double hash(int x, int z) {
        // Mixes both coordinates with multiplications and xor-shifts and keeps the low 16 bits, so
        // the result lies in [0, 1) and is the same for the same cell; rebuilding the prison
        // repeats the same pattern.
        long l = x * 73856093L ^ z * 19349663L;
        long m = (l ^ l >>> 13) * 1540483477L;
        return ((m ^ m >>> 15) & 0xffffL) / 65536.0;
    }

    /** Yayıncıyı verilen tick kadar hapse atar; süreler üst üste eklenir. */
    private void startPrison(int ticks) {
        // Sentences stack: 150 ticks left plus a new 200 gives 350; only the first sentence builds
        // the cage, switches to adventure mode, teleports the player and plays the sounds.
        class_3222 player = runner.getFirstPlayer();
        // With no player online the sentence is dropped and prisonTicks stays as it was.
        if (player == null) return;
        boolean wasIdle = prisonTicks <= 0;
        prisonTicks = Math.max(prisonTicks, 0) + ticks;
        if (wasIdle) {
            buildPrison();
            runner.execute("gamemode adventure " + player.method_5820());
            runner.teleport(player, PRISON_POS.method_10263() + 0.5, PRISON_POS.method_10264(), PRISON_POS.method_10260() + 0.5, 180f, 8f);
            runner.playSoundForAll("minecraft:block.iron_door.close", 1, 0.6f);
            runner.playSoundForAll("minecraft:block.chain.place", 1, 0.8f);
        }
    }

    private void releasePrisoner(class_3222 player) {
        // With no player online nothing is done; the timer has already reached 0.
        if (player == null) return;
        runner.playSoundForAll("minecraft:block.iron_door.open", 1, 0.8f);
        // Back to creative and placed above the box top.
        runner.execute("gamemode creative " + player.method_5820());
        runner.teleport(player, minX + width / 2.0, BASE_Y + height + 1.2, minZ + width / 2.0, 180f, 40f);
        runner.showActionBar("Hapisten çıktın!", "green");
    }

    @Override
    public List<String[]> getStatusLines() {
        return List.of(
                new String[]{"hapis <sn>", "yayıncıyı kafese kapat"},
                new String[]{"hapiskurtar", "kafesten çıkar"},
                new String[]{"reset", "kutuyu boşalt"},
                new String[]{"doldur", "kutuyu doldur"},
                new String[]{"galibiyet <n>", "galibiyet sayısını ayarla"},
                new String[]{"adaonar", "TNT'nin eski sürümde bozduğu adayı onar"});
    }

    @Override
    public void onCommand(String command, String[] args, class_3222 player) {
        String arg = args.length > 0 ? args[0] : "";
        switch (command) {
            // The argument is in seconds and converted to ticks; missing or non-numeric input
            // means 10 s.
            case "hapis" -> startPrison(parseIntOr(arg, 10) * 20);
            // The floor of 1 leaves at least one tick, so the next onTick decrement reaches 0 and
            // runs the normal release. The default of 999 seconds frees the prisoner on the next
            // tick.
            case "hapiskurtar" -> prisonTicks = Math.max(1, prisonTicks - parseIntOr(arg, 999) * 20);
            // The same as the reset effect's clearing, but without the win penalty or the streak
            // reset.
            case "reset" -> clearInterior(false);
            case "doldur" -> fillAll();
            case "galibiyet" -> setWins(parseIntOr(arg, 0));
            case "adaonar" -> {
                repairIsland();
                runner.showChat(CommandRunner.styledText("Ada onarıldı", class_124.field_1060));
            }
            default -> {
                // An unknown command that matches a setting key stores its first argument as that
                // setting, e.g. "genislik 12"; anything else prints help.
                for (EffectDefinition d : getEffectDefinitions()) {
                    if (d.key().equals(command)) { setSetting(command, arg); return; }
                }
                runner.sendMessage("Ayarlar: Esc → Quaralio Ayarları (M). Komutlar: hapis <sn>, hapiskurtar, reset, doldur, galibiyet <n>");
            }
        }
    }

    private static int parseIntOr(String value, int fallback) {
        // Surrounding spaces are trimmed, e.g. " 15 " gives 15; any parse failure, such as "abc",
        // or any exception returns the fallback.
        try { return Integer.parseInt(value.trim()); } catch (Exception e) { return fallback; }
    }
}
