/*
 * Runs a last-one-standing round game on a generated island. Viewers' gifts seat them as mannequin
 * fighters, named bots fill the empty seats, and a small per-tick decision engine steers every
 * fighter to loot chests, fight, flee, eat and walk A* paths. onTick drives a phase cycle:
 * resetRound opens the lobby, startRound begins play, finishGame picks a winner, and tickEnding
 * leads back to resetRound. The island is built once from a fixed seed and scanned into spots, and
 * every resetRound refills those chests. All bots share the contestants list, the looted set and
 * the chestOwners claims, while viewers' wins and kills persist in a text file across sessions.
 */
package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_11891;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2510;
import net.minecraft.class_2544;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_5134;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

// Son Kalan: izleyiciler hediye atarak adaya savaşçı olarak iner; botlar sandık toplar,
// daralan sınırın içinde son kalan kazanır.
public class SonKalanGame extends EffectHandler {
    /**
     * Height of the island's top block layer. Fighters, chests and structures stand from BASE_Y +
     * 1 upward, and the clearing, scanning, pathfinding and fall limits below are all offsets from
     * it.
     */
    static final int BASE_Y = 100;
    /**
     * Base coast radius, which coastRadiusAt moves by up to 4.6 blocks either way. buildMap and
     * the occupied grid add a margin of 6, so they cover x and z from -40 to 40.
     */
    static final int ARENA_HALF_SIZE = 34;
    static final int RING_RADIUS = 11;       // lobide savaşçıların dizildiği halkanın yarıçapı
    /**
     * Number of pedestals on the lobby ring and of slots pickLobbySpot can hand out. maxPlayers
     * never exceeds 20, so a full lobby of 20 takes every slot.
     */
    static final int SPAWN_COUNT = 20;

    /**
     * resetRound sets LOBI, startRound sets OYUN and finishGame sets BITIS; onTick calls a
     * different tick method for each.
     */
    enum Phase { LOBI, OYUN, BITIS }

    /**
     * Weight is relative within its own table. rollLoot picks an entry with probability weight
     * over the table total, then a count from minCount to maxCount inclusive.
     */
    record LootEntry(class_1792 item, int minCount, int maxCount, int weight) {}
    /**
     * Tier 2 chests get 4 to 6 rolls from RARE_LOOT and tier 1 chests get 3 to 5 rolls from
     * COMMON_LOOT. scanChests assigns the tier from the chest's position.
     */
    record ChestSpot(class_2338 spot, int tier) {}

    /**
     * Set when the variable exists at all, whatever its value. It only adds log lines about the
     * chest count and border damage.
     */
    private static final boolean TEST_MODE = System.getenv("QUARALIO_TEST") != null;
    /**
     * Gameplay randomness: loot, bot choices, bubbles, spots and names. buildMap uses its own
     * seeded generator, so the island layout does not depend on this one.
     */
    private final Random random = new Random();

    /**
     * Every chest position scanChests found, with its tier. fillChests, pickChestTarget and
     * decide's loot-progress check all walk this list.
     */
    private final List<ChestSpot> spots = new ArrayList<>();
    /**
     * Chests emptied or abandoned this round. pickChestTarget skips them, and decide compares the
     * set's size with spots to judge whether looting still pays. fillChests clears it.
     */
    private final Set<class_2338> looted = new HashSet<>();
    /**
     * Which bot currently claims each chest. Another live bot's claim adds 30 to a chest's score
     * in pickChestTarget, which spreads bots over different chests. fillChests clears it at the
     * start of every round.
     */
    private final Map<class_2338, Contestant> chestOwners = new HashMap<>();
    /**
     * Chests used as archer ambush posts. scanChests rebuilds this list from the world, and both
     * callers of buildMap run scanChests right after it.
     */
    private final List<class_2338> highChests = new ArrayList<>();
    /**
     * Build-time footprint grid of 81 by 81 cells, indexed by world x and z plus 40. buildMap
     * allocates it, markOccupied writes it and canPlace reads it.
     */
    private boolean[][] occupied;

    /**
     * The starting value is overwritten by resetRound, which ends onLoad.
     */
    private Phase phase = Phase.LOBI;
    /**
     * phaseTimer counts down in LOBI and BITIS, phaseTicks counts up in OYUN, and tick counts
     * every call of onTick.
     */
    private int phaseTimer;
    private int phaseTicks;
    private int tick;
    /**
     * Round number shown in titles. loadStats restores it from the stats file before resetRound
     * increments it, so numbering continues across restarts.
     */
    private int round;
    /**
     * Fighters present at the start of play, plus each viewer who drops in during the first 45
     * seconds. The boss bar uses it as its maximum.
     */
    private int initialCount;

    /**
     * Set once per round when at most three fighters remain. It starts the final border shrink and
     * lets decide send bots at any rival, whatever their strength.
     */
    private boolean finalShown;
    /**
     * Set by the timed shrink or by the sinir command. The timed shrink checks it, so it starts at
     * most once per round.
     */
    private boolean borderShrinking;

    private final List<Contestant> contestants = new ArrayList<>();
    // izleyici kimliği -> görünen ad, bir sonraki tura yazılanlar
    private final LinkedHashMap<String, String> queuedNames = new LinkedHashMap<>();

    private final Map<String, int[]> stats = new HashMap<>(); // id -> [kazanılan tur, öldürme]
    /**
     * Latest display name per viewer id, kept beside stats for the sidebar and the stats file.
     */
    private final Map<String, String> displayNames = new HashMap<>();
    /**
     * The first live fighter when finishGame ran, or its fallback; resetRound sets it back to
     * null.
     */
    private Contestant winner;

    private int eliminations;

    /**
     * Giant zombies summoned by the sok gift. findTarget lets bots pick them, and retargetZombies
     * points each one at the nearest fighter.
     */
    private final List<class_1308> devZombies = new ArrayList<>();
    /**
     * Big gift effects that arrived outside play. tickGame replays them one by one after the peace
     * period.
     */
    private final List<QueuedEffect> pendingEvents = new ArrayList<>();

    /**
     * Indexed by the id hash, so a viewer keeps the same skin every round.
     */
    private static final String[] MANNEQUIN_SKINS = {
            "steve", "alex", "ari", "efe", "kai", "makena", "noor", "sunny", "zuri"};
    /**
     * Twenty bot names. fillNpcs builds ids as "npc_" + name and skips names already seated, so
     * each name appears at most once through that path.
     */
    private static final String[] NPC_NAMES = {
            "Gölge", "Kurt", "Şahin", "Kartal", "Fırtına", "Pars", "Tilki", "Yırtıcı",
            "Demir", "Çelik", "Kaya", "Ateş", "Rüzgâr", "Yıldırım", "Bozkurt",
            "Akrep", "Kobra", "Atmaca", "Kuzgun", "Poyraz"};
    /**
     * Speech bubble lines, one array per situation; pickLine draws from them at random.
     */
    private static final String[] FOUND_LINES = {
            "Buldum!", "Bu iş görür", "Şanslıyım!", "Tam aradığım", "Hazırım"};
    private static final String[] ATTACK_LINES = {
            "Gel bakalım!", "Kaçamazsın!", "Sıra sende!", "Hadi!", "Bu ada benim!"};
    private static final String[] FLEE_LINES = {
            "Kaçmalıyım!", "Canım az!", "Şimdi olmaz!", "Geri çekil!", "Zor durumdayım"};
    private static final String[] KILL_LINES = {
            "Bir kişi daha!", "Sıradaki!", "Kolaydı", "Kim var başka?", "Durdurulamam!"};
    private static final String[] START_LINES = {
            "Hadi!", "Sandıklara!", "Bol şans!", "Koş!", "Benim günüm!"};

    // Ev inşasında yerel koordinatların dünya başlangıcı ve 90°'lik dönüş sayısı
    private int originX;
    private int originZ;
    /**
     * toWorld and rotateDirection read these three fields. buildHouse must set all of them before
     * its first setLocal, because they keep the previous house's values until then.
     */
    private int rotation;

    @Override public String getId() { return "son-kalan"; }
    @Override public String getDisplayName() { return "Son Kalan"; }

    /**
     * These keys are the effect ids that applyEffect, applyPerk and getCooldownTicks switch on.
     * Each value pairs a label with a short description.
     */
    @Override
    public LinkedHashMap<String, String> getOptions() {
        return new LinkedHashMap<>(mapOf(
                "katil", "Katıl · savaşçı olarak tura gir",
                "guc", "Güç · sponsor sandığı",
                "kalkan", "Kalkan · tam can ve 10 sn direnç",
                "vurus", "Vuruş · yay ve ok",
                "yildiz", "Yıldız · en güçlü rakibe yıldırım",
                "sok", "Şok · arenaya dev zombi",
                "meteor", "Meteor · meteor yağmuru + elmas zırh"));
    }

    /**
     * Big effects get the longest cooldowns: meteor 120, sok 80 and yildiz 20. The gear gifts get
     * 6, and every other id, katil included, gets 3.
     */
    @Override protected int getCooldownTicks(String eventId) {
        return switch (eventId) {
            case "meteor" -> 120;
            case "sok" -> 80;
            case "yildiz" -> 20;
            case "guc", "vurus", "kalkan" -> 6;
            default -> 3;
        };
    }

    /**
     * Settings are read back by key through getIntSetting and getSetting. The reading code
     * defaults and clamps them again; for example, maxPlayers uses 16 when maks is zero or below.
     */
    @Override
    public List<EffectDefinition> getEffectDefinitions() {
        return List.of(
                new EffectDefinition("maks", "En çok savaşçı", "sayi", 4, 20, "16"),
                new EffectDefinition("min", "En az savaşçı (boşluğu adsız savaşçı doldurur)", "sayi", 2, 20, "8"),
                new EffectDefinition("tur", "Tur süresi (dakika, sınırın kapanması)", "sayi", 1, 8, "2"),
                new EffectDefinition("lobi", "Tur arası bekleme (saniye)", "sayi", 5, 60, "15"),
                new EffectDefinition("kamera", "Kamera", "secim", 0, 0, "takip",
                        "takip=Savaşı arkadan takip et", "genel=Hep yukarıdan"));
    }

    /**
     * Each pair is a command with its help text. onCommand handles the same words, plus kamera.
     */
    @Override
    public List<String[]> getStatusLines() {
        return List.of(
                new String[]{"baslat", "lobiyi atla, turu hemen başlat"},
                new String[]{"bitir", "turu bitir, yenisine geç"},
                new String[]{"npc <n>", "n adsız savaşçı ekle (lobide)"},
                new String[]{"sinir", "sınırı hemen daralt"},
                new String[]{"harita", "adayı baştan kur"});
    }

    /**
     * The order of steps matters. The map must exist before scanChests, and scanChests must fill
     * spots before resetRound refills the chests. loadStats must restore round and stats before
     * resetRound increments the round and draws the sidebar.
     */
    @Override
    protected void onLoad(boolean fresh) {
        // The drop rules are switched off, and onTick also kills item entities every 200 ticks, so
        // loose items do not pile up on the island.
        runner.applyDefaultGamerules();
        runner.setGamerule("mob_griefing", false);
        runner.setGamerule("block_drops", false);
        runner.setGamerule("entity_drops", false);
        runner.setGamerule("mob_drops", false);
        runner.setGamerule("fall_damage", true);
        runner.setGamerule("show_death_messages", false);
        runner.setGamerule("natural_health_regeneration", false);
        runner.execute("time set 6000");
        runner.execute("difficulty normal");
        runner.execute("setworldspawn 0 " + (BASE_Y + 1) + " 0");

        // Ada chunk'larını yükle ve sürekli yüklü tut
        for (int cx = -4; cx <= 3; cx++) {
            // Chunk indices -4 to 3 on each axis span blocks -64 to 63, which encloses the whole
            // -40..40 build area. The forceload command after the loops keeps blocks -48 to 47
            // loaded while no player is near.
            for (int cz = -4; cz <= 3; cz++) {
                runner.level.method_8497(cx, cz);
            }
        }
        runner.executeSilently("forceload add -48 -48 47 47");

        // A fresh load always rebuilds. Otherwise the map is rebuilt only when the marker block
        // that buildCenter puts at (0, BASE_Y, 0) is missing.
        if (fresh || !isMapBuilt()) {
            buildMap();
        }
        scanChests();

        // With pushOtherTeams, members of mvsk push only entities of other teams, so fighters on
        // the team do not shove one another.
        runner.executeSilently("team add mvsk");
        runner.executeSilently("team modify mvsk collisionRule pushOtherTeams");
        runner.executeSilently("team modify mvsk nametagVisibility always");
        // Removes fighters, giant zombies and gift crates left over from an earlier session. The
        // in-memory lists are still empty at this point, so resetRound cannot reach those
        // entities.
        runner.executeSilently("kill @e[tag=mvsk]");
        runner.executeSilently("kill @e[tag=mvskdev]");
        runner.executeSilently("kill @e[tag=mvskpaket]");
        runner.executeSilently("kill @e[type=item]");

        // The bossbar is created here with two objectives: skgal for wins and sktur for kills.
        // resetRound and startRound switch which one the sidebar shows.
        runner.executeSilently("bossbar add quaralio:sk {\"text\":\"Son Kalan\"}");
        runner.executeSilently("bossbar set quaralio:sk color red");
        runner.executeSilently("bossbar set quaralio:sk players @a");
        runner.executeSilently("scoreboard objectives add skgal dummy {\"text\":\"Şampiyonlar\",\"color\":\"gold\",\"bold\":true}");
        runner.executeSilently("scoreboard objectives add sktur dummy {\"text\":\"Öldürme\",\"color\":\"red\",\"bold\":true}");

        loadStats();
        resetRound();
    }

    /**
     * Checks the single marker block that buildCenter places over the centre of its paved disk.
     */
    private boolean isMapBuilt() {
        return runner.level.method_8320(new class_2338(0, BASE_Y, 0))
                .method_27852(class_2246.field_10552);
    }

    /**
     * New viewers watch as spectators. Clearing cameraFocusId makes the next updateCamera re-apply
     * its choice, and re-running the bossbar players command adds the newcomer to the bar.
     */
    @Override
    public void onJoin(class_3222 player) {
        runner.execute("gamemode spectator " + player.method_5820());
        player.method_14224(player);
        cameraFocusId = "";
        showOverview(player);
        runner.executeSilently("bossbar set quaralio:sk players @a");
        runner.showChat(CommandRunner.styledText("Son Kalan: hediye at, adınla adaya in, sandıkları topla, son kalan sen ol!",
                class_124.field_1065));
    }

    // ------------------------------------------------------------------
    // HARİTA İNŞASI
    // ------------------------------------------------------------------

    // Adanın kenar yarıçapı: açıya göre dalgalanan bir kıyı çizgisi
    private static double coastRadiusAt(double angle) {
        // The three wave terms have amplitudes 2.2, 1.6 and 0.8, so the coast moves at most 4.6
        // blocks from 34. It therefore stays between 29.4 and 38.6, inside the 40-block build
        // square.
        return ARENA_HALF_SIZE
                + 2.2 * Math.sin(angle * 3 + 0.7)
                + 1.6 * Math.cos(angle * 5 + 1.9)
                + 0.8 * Math.sin(angle * 9);
    }

    private class_2680 defaultState(class_2248 block) {
        return block.method_9564();
    }

    private void setBlock(int x, int y, int z, class_2680 state) {
        runner.level.method_8652(new class_2338(x, y, z), state, 2);
    }

    private void setBlockAt(class_2338 pos, class_2680 state) {
        runner.level.method_8652(pos, state, 2);
    }

    /**
     * Marks a square of (2·margin+1) cells on each side around x,z. Cells outside the grid are
     * skipped rather than failing; margin 2 marks 25 cells.
     */
    private void markOccupied(int x, int z, int margin) {
        for (int dx = -margin; dx <= margin; dx++) {
            for (int dz = -margin; dz <= margin; dz++) {
                int ox = x + dx + ARENA_HALF_SIZE + 6;
                int oz = z + dz + ARENA_HALF_SIZE + 6;
                if (ox >= 0 && oz >= 0 && ox < occupied.length && oz < occupied.length) {
                    occupied[ox][oz] = true;
                }
            }
        }
    }

    /**
     * Accepts a spot only when every cell of its square is inside the grid, still unmarked, and at
     * least 3 blocks inside the coast at that cell's own angle. With margin 2, all 25 cells must
     * pass.
     */
    private boolean canPlace(int x, int z, int margin) {
        for (int dx = -margin; dx <= margin; dx++) {
            for (int dz = -margin; dz <= margin; dz++) {
                int ox = x + dx + ARENA_HALF_SIZE + 6;
                int oz = z + dz + ARENA_HALF_SIZE + 6;
                if (ox < 0 || oz < 0 || ox >= occupied.length || oz >= occupied.length) return false;
                if (occupied[ox][oz]) return false;
                if (Math.hypot(x + dx, z + dz) > coastRadiusAt(Math.atan2(z + dz, x + dx)) - 3) return false;
            }
        }
        return true;
    }

    /**
     * The fixed seed makes every rebuild lay out the same island. Later steps depend on earlier
     * ones: paths replace only the main top-layer block, tree chests need that block under them,
     * and the plant pass runs last so it decorates only the surface left bare.
     */
    private void buildMap() {
        Random rng = new Random(20261109L);
        // Sized (34 + 6)·2 + 1 = 81, so world coordinates -40..40 map to indices 0..80. A new grid
        // on each build drops the footprints of the previous one.
        occupied = new boolean[(ARENA_HALF_SIZE + 6) * 2 + 1][(ARENA_HALF_SIZE + 6) * 2 + 1];
        int max = ARENA_HALF_SIZE + 6;

        // Önce alanı temizle, sonra adayı kur
        for (int x = -max; x <= max; x++) {
            for (int z = -max; z <= max; z++) {
                // The clearing covers the full square, corners beyond the coast included, from 30
                // below BASE_Y to 20 above it. A rebuild therefore removes every earlier structure
                // in that slab before new land is laid.
                for (int y = BASE_Y - 30; y <= BASE_Y + 20; y++) {
                    if (!runner.level.method_8320(new class_2338(x, y, z)).method_26215()) {
                        setBlock(x, y, z, defaultState(class_2246.field_10124));
                    }
                }
                double r = Math.hypot(x, z);
                double limit = coastRadiusAt(Math.atan2(z, x));
                // Only columns inside the wavy coast get land. t is the column's distance as a
                // fraction of the local coast radius.
                if (r <= limit) {
                    // Kolon derinliği: merkeze yaklaştıkça ada tabanı derinleşir
                    double t = r / limit;
                    // Depth is 2 + round((1 − t)^0.55 · 22 + 0..2). At the centre, t = 0 gives 24
                    // to 26 layers; at the coast, t = 1 gives 2 to 4. The island is deepest in the
                    // middle and thins toward its edge.
                    int depth = 2 + (int) Math.round(Math.pow(1 - t, 0.55) * 22 + rng.nextInt(3));
                    for (int d = 0; d <= depth; d++) {
                        class_2680 layer;
                        // Layer 0 is the surface, where a variant block appears in 1 of 14
                        // columns. Layers 1 and 2 use one fill block. Deeper layers mix three
                        // rarer blocks, each 1 roll in 9, into a main block that takes the other 6
                        // rolls.
                        if (d == 0) {
                            layer = rng.nextInt(14) == 0 ? defaultState(class_2246.field_10253) : defaultState(class_2246.field_10219);
                        } else if (d < 3) {
                            layer = defaultState(class_2246.field_10566);
                        } else {
                            layer = switch (rng.nextInt(9)) {
                                case 0 -> defaultState(class_2246.field_10115);
                                case 1 -> defaultState(class_2246.field_27165);
                                case 2 -> defaultState(class_2246.field_10445);
                                default -> defaultState(class_2246.field_10340);
                            };
                        }
                        setBlock(x, BASE_Y - d, z, layer);
                    }
                }
            }
        }

        buildCenter();

        // Lobide savaşçıların duracağı halka kaideleri
        for (int i = 0; i < SPAWN_COUNT; i++) {
            // Twenty pedestals, one every 18 degrees at radius 11: slot 0 lands at (11, 0) and
            // slot 5 at (0, 11). pickLobbySpot recomputes the same positions with the same
            // formula, so the two must stay in step.
            double angle = i * Math.PI * 2 / SPAWN_COUNT;
            int x = (int) Math.round(Math.cos(angle) * RING_RADIUS);
            int z = (int) Math.round(Math.sin(angle) * RING_RADIUS);
            setBlock(x, BASE_Y, z, defaultState(class_2246.field_10093));
            setBlock(x, BASE_Y - 1, z, defaultState(class_2246.field_10174));
            markOccupied(x, z, 1);
        }

        // Çapraz yürüyüş yolları merkezden dışarı
        for (int d = 0; d < 4; d++) {
            // Four diagonal paths run from radius 7 to just under 19 in half-block steps, three
            // blocks wide. At these 45-degree angles |sin| is about 0.71, so the width always
            // spreads along x.
            double angle = Math.PI / 4 + d * Math.PI / 2;
            for (double r = 7; r < ARENA_HALF_SIZE - 15; r += 0.5) {
                int x = (int) Math.round(Math.cos(angle) * r);
                int z = (int) Math.round(Math.sin(angle) * r);
                for (int off = -1; off <= 1; off++) {
                    int ox = x + (Math.abs(Math.sin(angle)) > 0.5 ? off : 0);
                    int oz = z + (Math.abs(Math.sin(angle)) > 0.5 ? 0 : off);
                    // Only the main top-layer block is replaced, so pedestals, the centre paving
                    // and the variant surface blocks stay as they are.
                    if (runner.level.method_8320(new class_2338(ox, BASE_Y, oz)).method_27852(class_2246.field_10219)) {
                        setBlock(ox, BASE_Y, oz, defaultState(rng.nextInt(4) == 0 ? class_2246.field_10253 : class_2246.field_10194));
                    }
                }
            }
        }

        // Dört ev; kapıları merkeze bakacak biçimde döndürülür
        for (int d = 0; d < 4; d++) {
            double angle = Math.PI / 4 + d * Math.PI / 2;
            // round(22·cos 45°) = 16, so the houses stand at (±16, ±16). flatRoof alternates,
            // giving two flat-roofed houses with a roof chest and two without.
            int x = (int) Math.round(Math.cos(angle) * 22);
            int z = (int) Math.round(Math.sin(angle) * 22);
            buildHouse(x, z, d % 2 == 0, rng);
        }

        // The four landmarks sit at fixed spots east, west, north and south of the centre. Each
        // marks its own footprint, so the rock and tree placement that follows keeps clear of
        // them.
        buildWatchtower(25, 0);
        buildRuin(-24, 0, rng);
        buildPond(0, -23, rng);
        buildFarm(0, 23, rng);

        // Küçük taş öbekleri
        int rockPiles = 0;
        // Places up to 7 rock piles at radius 9 to 31 and gives up after 300 attempts. Each pile
        // needs a free 5×5 square that canPlace accepts, and then marks that square.
        for (int tries = 0; rockPiles < 7 && tries < 300; tries++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double r = 9 + rng.nextDouble() * 22;
            int x = (int) (Math.cos(angle) * r);
            int z = (int) (Math.sin(angle) * r);
            if (!canPlace(x, z, 2)) continue;
            buildRockPile(x, z, rng);
            markOccupied(x, z, 2);
            rockPiles++;
        }

        // Ağaçlar
        List<int[]> treeSpots = new ArrayList<>();
        int planted = 0;
        // Places up to 16 trees at radius 12 to 33, with a cap of 600 attempts; one tree in three
        // is a birch and the rest are oak. The positions are kept for the tree chests.
        for (int tries = 0; planted < 16 && tries < 600; tries++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double r = 12 + rng.nextDouble() * 21;
            int x = (int) (Math.cos(angle) * r);
            int z = (int) (Math.sin(angle) * r);
            if (!canPlace(x, z, 2)) continue;
            runner.executeSilently("place feature minecraft:" + (rng.nextInt(3) == 0 ? "birch" : "oak")
                    + " " + x + " " + (BASE_Y + 1) + " " + z);
            markOccupied(x, z, 2);
            treeSpots.add(new int[]{x, z});
            planted++;
        }

        // İlk birkaç ağacın yanına sandık
        int treeChests = 0;
        // Trees are checked in planting order. A tree gets a chest on its +x side only when that
        // ground cell is empty and has the main top-layer block under it; the loop stops after
        // four chests.
        for (int[] t : treeSpots) {
            if (treeChests >= 4) break;
            class_2338 ground = new class_2338(t[0] + 1, BASE_Y + 1, t[1]);
            if (runner.level.method_8320(ground).method_26215()
                    && runner.level.method_8320(ground.method_10074()).method_27852(class_2246.field_10219)) {
                setBlockAt(ground, defaultState(class_2246.field_10034)
                        .method_11657(class_2281.field_10768, class_2350.field_11034));
                treeChests++;
            }
        }

        // Çimenli zemine ot ve çiçek serp
        for (int x = -ARENA_HALF_SIZE; x <= ARENA_HALF_SIZE; x++) {
            // Each bare top-layer cell with empty space above rolls 0..99. Below 9 it gets one
            // plant, 9 or 10 one of two others chosen by a coin flip, 11 a rarer one, and 12 or
            // more nothing.
            for (int z = -ARENA_HALF_SIZE; z <= ARENA_HALF_SIZE; z++) {
                class_2338 above = new class_2338(x, BASE_Y + 1, z);
                if (runner.level.method_8320(above.method_10074()).method_27852(class_2246.field_10219)
                        && runner.level.method_8320(above).method_26215()) {
                    int roll = rng.nextInt(100);
                    if (roll < 9) setBlockAt(above, defaultState(class_2246.field_10479));
                    else if (roll < 11) setBlockAt(above, defaultState(rng.nextBoolean() ? class_2246.field_10449 : class_2246.field_10182));
                    else if (roll < 12) setBlockAt(above, defaultState(class_2246.field_9995));
                }
            }
        }
    }

    /**
     * Paves a disk of radius 6.6. The band beyond 5.4 uses one block and the inside a checkerboard
     * on the parity of x + z. The parity test also works for negative sums, since only a zero
     * remainder picks the first block.
     */
    private void buildCenter() {
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                double r = Math.hypot(x, z);
                if (r > 6.6) continue;
                setBlock(x, BASE_Y, z, defaultState(r > 5.4 ? class_2246.field_10093
                        : (x + z) % 2 == 0 ? class_2246.field_10056 : class_2246.field_10416));
            }
        }
        // This is the marker that isMapBuilt checks. It overwrites the paving at the exact centre.
        setBlock(0, BASE_Y, 0, defaultState(class_2246.field_10552));
        setBlock(0, BASE_Y + 1, 0, defaultState(class_2246.field_10205));
        setBlock(0, BASE_Y + 2, 0, defaultState(class_2246.field_16541));

        // Merkezdeki sandıklar dışarı bakar
        for (int[] c : new int[][]{{2, 0}, {-2, 0}, {0, 2}, {0, -2}, {2, 2}, {2, -2}, {-2, 2}, {-2, -2}}) {
            // The eight chests stand at distance 2 or about 2.83 from the centre, both under 4, so
            // scanChests rates all of them tier 2. Each faces away from the centre; the diagonal
            // ones take the x direction because the |x| ≥ |z| test sends ties to x.
            class_2350 facing = Math.abs(c[0]) >= Math.abs(c[1])
                    ? (c[0] > 0 ? class_2350.field_11034 : class_2350.field_11039)
                    : (c[1] > 0 ? class_2350.field_11035 : class_2350.field_11043);
            setBlock(c[0], BASE_Y + 1, c[1], defaultState(class_2246.field_10034)
                    .method_11657(class_2281.field_10768, facing));
        }

        // Köşelerde fenerli direkler
        for (int[] c : new int[][]{{4, 4}, {4, -4}, {-4, 4}, {-4, -4}}) {
            // The posts at (±4, ±4) are about 5.66 from the centre, inside the paved disk. Each is
            // four blocks high, with one block above it and another on top of that.
            for (int y = 1; y <= 4; y++) setBlock(c[0], BASE_Y + y, c[1], defaultState(class_2246.field_10437));
            setBlock(c[0], BASE_Y + 5, c[1], defaultState(class_2246.field_10044));
            setBlock(c[0], BASE_Y + 6, c[1], defaultState(class_2246.field_16541));
        }
        // Margin 7 reserves the whole 15×15 square around the centre against rocks and trees.
        markOccupied(0, 0, 7);
    }

    // Ev yerel koordinatını (merkezi 3,3) dönüşe göre dünya koordinatına çevirir
    private class_2338 toWorld(int x, int y, int z) {
        // Local (3,3) is the house centre and lands on the origin; each rotation step turns the
        // local offset by a quarter. The doorway at local (3,0), offset (0, −3), lands at (0, −3)
        // with rotation 0, (3, 0) with 1, (0, 3) with 2 and (−3, 0) with 3. These are the outward
        // directions buildHouse scores, in the same order.
        int lx = x - 3;
        int lz = z - 3;
        int rx, rz;
        switch (rotation) {
            case 1 -> { rx = -lz; rz = lx; }
            case 2 -> { rx = -lx; rz = -lz; }
            case 3 -> { rx = lz; rz = -lx; }
            default -> { rx = lx; rz = lz; }
        }
        return new class_2338(originX + rx, BASE_Y + y, originZ + rz);
    }

    /**
     * Applies the same one-step direction turn rotation times, so that facing properties follow
     * the quarter turns toWorld applies to positions.
     */
    private class_2350 rotateDirection(class_2350 direction) {
        class_2350 d = direction;
        for (int i = 0; i < rotation; i++) d = d.method_10170();
        return d;
    }

    private void setLocal(int x, int y, int z, class_2680 state) {
        setBlockAt(toWorld(x, y, z), state);
    }

    /**
     * Sets class_2510's field_11571 property to the turned direction. It is used for the two inner
     * runs that climb one block per column.
     */
    private class_2680 facingState(class_2248 block, class_2350 direction) {
        return defaultState(block).method_11657(class_2510.field_11571, rotateDirection(direction));
    }

    // Yerel 7x7 ev; kapısı merkeze bakacak biçimde döndürülür
    private void buildHouse(int cx, int cz, boolean flatRoof, Random rng) {
        // The origin is the house centre in world coordinates; markOccupied at the end uses the
        // same centre.
        originX = cx;
        originZ = cz;

        // The doorway side is the outward direction with the largest dot product with the vector
        // to the centre, (−cx, −cz). For the house at (16,16), directions 0 and 3 both score 16,
        // and the strict > keeps the first, so rotation is 0. At (−16,−16), direction 1 is the
        // first to reach 16.
        int bestScore = Integer.MIN_VALUE;
        int[][] outward = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (int i = 0; i < 4; i++) {
            int score = outward[i][0] * -cx + outward[i][1] * -cz;
            if (score > bestScore) { bestScore = score; rotation = i; }
        }

        // One coin flip picks the wall block, and the corner block follows from that choice, so
        // the two always match.
        class_2248 wood = rng.nextBoolean() ? class_2246.field_10161 : class_2246.field_9975;
        class_2248 log = wood == class_2246.field_10161 ? class_2246.field_10431 : class_2246.field_10037;

        // Fills a 7×7 box ten blocks high. Floors lie at local y 0, 5 and 9, and walls run on the
        // outer ring from y 1 to 8, with corner columns and a different bottom course at y 1; the
        // interior is emptied. Window blocks sit on the middle column of each wall at y 2, 3 and
        // 7, except over the doorway.
        for (int x = 0; x <= 6; x++) {
            for (int z = 0; z <= 6; z++) {
                boolean edge = x == 0 || x == 6 || z == 0 || z == 6;
                boolean corner = (x == 0 || x == 6) && (z == 0 || z == 6);
                setLocal(x, 0, z, defaultState(class_2246.field_10056));          // zemin
                setLocal(x, 5, z, defaultState(class_2246.field_9975));
                setLocal(x, 9, z, defaultState(class_2246.field_10075));
                for (int y = 1; y <= 8; y++) {
                    if (y == 5) continue;
                    if (!edge) { setLocal(x, y, z, defaultState(class_2246.field_10124)); continue; }
                    class_2680 block = corner ? defaultState(log)
                            : (y == 1 ? defaultState(class_2246.field_10445) : defaultState(wood));
                    boolean window = !corner && (y == 2 || y == 3 || y == 7) && (x == 3 || z == 3)
                            && !(z == 0 && x == 3 && y <= 3);
                    setLocal(x, y, z, window ? defaultState(class_2246.field_10285) : block);
                }
                // A flat roof gets a full edge ring at y 10; otherwise only the edge cells with an
                // even x + z get a block.
                if (flatRoof && edge) setLocal(x, 10, z, defaultState(class_2246.field_10020));
                else if (!flatRoof && edge && (x + z) % 2 == 0) setLocal(x, 10, z, defaultState(class_2246.field_10500));
            }
        }
        // Giriş (yerel kuzey duvarının ortası)
        for (int y = 1; y <= 2; y++) {
            // The doorway is cut through the wall at local z 0 and one cell outside at z −1, where
            // a step is also laid at y 0. The margin of 5 used by markOccupied covers this extra
            // row.
            setLocal(3, y, 0, defaultState(class_2246.field_10124));
            setLocal(3, y, -1, defaultState(class_2246.field_10124));
        }
        setBlockAt(toWorld(3, 0, -1), defaultState(class_2246.field_10194)); // dışarı basamak

        // Four blocks rise diagonally from (1,1,5) to (4,4,5), and the floor above x 2..4 is
        // opened, forming the way up to the upper floor. A flat roof gets a second run from y 6 to
        // 8 with an opening at y 9.
        for (int i = 1; i <= 4; i++) setLocal(i, i, 5, facingState(class_2246.field_10563, class_2350.field_11034));
        for (int x = 2; x <= 4; x++) setLocal(x, 5, 5, defaultState(class_2246.field_10124)); // merdiven boşluğu
        if (flatRoof) {
            for (int i = 1; i <= 3; i++) setLocal(i, 5 + i, 1, facingState(class_2246.field_10569, class_2350.field_11034));
            for (int x = 1; x <= 3; x++) setLocal(x, 9, 1, defaultState(class_2246.field_10124));
        }
        // İç
        setLocal(5, 1, 3, defaultState(class_2246.field_16328));
        // The ground chest and the upper chest land at BASE_Y + 1 and BASE_Y + 6, so scanChests
        // rates both tier 1.
        setLocal(1, 1, 1, defaultState(class_2246.field_9980));
        setLocal(5, 1, 1, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, rotateDirection(class_2350.field_11039)));
        setLocal(5, 6, 3, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, rotateDirection(class_2350.field_11039)));
        // Only flat-roofed houses get the roof chest at y10. scanChests classes chests at BASE_Y+9
        // and above as tier 2 and as highChests.
        if (flatRoof) {
            setLocal(5, 10, 4, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, rotateDirection(class_2350.field_11039)));
            highChests.add(toWorld(3, 10, 4));
        }
        // Tavandan asılı fener
        setBlockAt(toWorld(3, 4, 3), defaultState(class_2246.field_16541).method_11657(class_2741.field_16561, true));
        // Margin 5 reserves an 11×11 square: the 7×7 house plus its doorstep and a gap around it.
        markOccupied(cx, cz, 5);
    }

    // 5x5 taş kule; çevresindeki sarmal merdivenle tepeye çıkılır
    private void buildWatchtower(int cx, int cz) {
        // Builds a solid 5×5 column ten blocks high. The pattern uses Java's remainder, which can
        // be negative, so only sums that are exact multiples of 5 get the first block.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 1; y <= 10; y++) {
                    setBlock(cx + x, BASE_Y + y, cz + z,
                            defaultState(((x * 7 + z * 3 + y) % 5 == 0) ? class_2246.field_10065 : class_2246.field_10056));
                }
            }
        }
        // Kuleyi saran sarmal merdiven
        List<int[]> ring = new ArrayList<>();
        // The ring lists the 24 cells of the square at distance 3 around the tower: first along z
        // = −3, then x = 3, z = 3 and x = −3. Index 19 is (−3, 2).
        for (int i = -3; i <= 3; i++) ring.add(new int[]{i, -3});
        for (int i = -2; i <= 3; i++) ring.add(new int[]{3, i});
        for (int i = 2; i >= -3; i--) ring.add(new int[]{i, 3});
        for (int i = 2; i >= -2; i--) ring.add(new int[]{-3, i});
        int start = 19;
        // Step s puts a block at height s on ring cell 18 + s, facing the next ring cell, and
        // fills the column under it. Step 1 sits at (−3, 2) and step 10 at (1, −3), so the stair
        // climbs the west side and then runs east along the north side.
        for (int step = 1; step <= 10; step++) {
            int[] from = ring.get((start + step - 1) % ring.size());
            int[] to = ring.get((start + step) % ring.size());
            for (int y = 1; y < step; y++) {
                setBlock(cx + from[0], BASE_Y + y, cz + from[1], defaultState(class_2246.field_10056));
            }
            class_2350 face = to[0] > from[0] ? class_2350.field_11034 : to[0] < from[0] ? class_2350.field_11039
                    : (to[1] > from[1] ? class_2350.field_11035 : class_2350.field_11043);
            setBlock(cx + from[0], BASE_Y + step, cz + from[1], defaultState(class_2246.field_10392)
                    .method_11657(class_2510.field_11571, face));
        }
        int[] last = ring.get((start + 9) % ring.size());
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
                // With last at ring index 4, i.e. (1,−3), the rim cell (1,−2) sits one step from
                // the top stair and is left open so the stair leads onto the roof.
                boolean besideTopStair = Math.abs(x - last[0]) + Math.abs(z - last[1]) == 1;
                if (rim && !besideTopStair) setBlock(cx + x, BASE_Y + 11, cz + z, defaultState(class_2246.field_10625));
            }
        }
        // Tepede sandık ve direk
        setBlock(cx, BASE_Y + 11, cz + 1, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, class_2350.field_11043));
        // The roof chest at BASE_Y + 11 is rated tier 2 by scanChests and added to highChests
        // there. A two-block post with a cap stands in the roof's corner.
        setBlock(cx + 2, BASE_Y + 12, cz + 2, defaultState(class_2246.field_10620));
        setBlock(cx + 2, BASE_Y + 13, cz + 2, defaultState(class_2246.field_10620));
        setBlock(cx + 2, BASE_Y + 14, cz + 2, defaultState(class_2246.field_10314));
        highChests.add(new class_2338(cx, BASE_Y + 11, cz - 1));
        markOccupied(cx, cz, 4);
    }

    // Yıkık taş oda; içinde sandık var
    private void buildRuin(int cx, int cz, Random rng) {
        // Each floor cell gets one of two blocks at random. Edge cells other than the doorway at
        // (4, 0) get a wall 0 to 3 blocks high, so the outline is broken.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
                setBlock(cx + x, BASE_Y, cz + z, defaultState(rng.nextInt(3) == 0 ? class_2246.field_10255 : class_2246.field_10445));
                if (edge && !(x == 4 && z == 0)) {
                    int height = rng.nextInt(4);
                    for (int y = 1; y <= height; y++) {
                        setBlock(cx + x, BASE_Y + y, cz + z,
                                defaultState(rng.nextInt(3) == 0 ? class_2246.field_10416 : class_2246.field_9989));
                    }
                }
            }
        }
        // The doorway on the +x side is cleared two blocks high.
        setBlock(cx + 4, BASE_Y + 1, cz, defaultState(class_2246.field_10124));
        setBlock(cx + 4, BASE_Y + 2, cz, defaultState(class_2246.field_10124));
        // Adds a four-high pillar, a chest at floor level and two blocks of the type isFreeSpace
        // rejects, so paths treat those two cells as blocked.
        for (int y = 1; y <= 4; y++) setBlock(cx - 2, BASE_Y + y, cz - 2, defaultState(class_2246.field_10065));
        setBlock(cx - 2, BASE_Y + 1, cz + 2, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, class_2350.field_11034));
        setBlock(cx + 1, BASE_Y + 1, cz - 2, defaultState(class_2246.field_10343));
        setBlock(cx - 3, BASE_Y + 1, cz + 3, defaultState(class_2246.field_10343));
        markOccupied(cx, cz, 5);
    }

    // Havuz; üzerinde iskele, ucunda sandık
    private void buildPond(int cx, int cz, Random rng) {
        // Cells within 4.6 of the pond centre get two layers of one block over a third block. The
        // ring out to 5.8 uses that third block at the surface.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                double r = Math.hypot(x, z);
                if (r < 4.6) {
                    setBlock(cx + x, BASE_Y, cz + z, defaultState(class_2246.field_10382));
                    setBlock(cx + x, BASE_Y - 1, cz + z, defaultState(class_2246.field_10382));
                    setBlock(cx + x, BASE_Y - 2, cz + z, defaultState(class_2246.field_10102));
                } else if (r < 5.8) {
                    setBlock(cx + x, BASE_Y, cz + z, defaultState(class_2246.field_10102));
                }
            }
        }
        // The dock runs along the pond's middle from z + 6 to z 0, with side blocks at 6, 3 and 0.
        // The chest sits one cell beyond its end, at z − 1, on a block of the dock's type.
        for (int z = 6; z >= 0; z--) {
            setBlock(cx, BASE_Y, cz + z, defaultState(class_2246.field_10161));
            if (z % 3 == 0) {
                setBlock(cx - 1, BASE_Y, cz + z, defaultState(class_2246.field_10431));
                setBlock(cx + 1, BASE_Y, cz + z, defaultState(class_2246.field_10431));
            }
        }
        setBlock(cx, BASE_Y + 1, cz - 1, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, class_2350.field_11035));
        setBlock(cx, BASE_Y, cz - 1, defaultState(class_2246.field_10161));
        setBlock(cx - 3, BASE_Y + 1, cz + 5, defaultState(class_2246.field_10424));
        setBlock(cx + 4, BASE_Y + 1, cz + 3, defaultState(class_2246.field_10424));
        markOccupied(cx, cz, 6);
    }

    // Ekili tarla, ortasında su; çitle çevrili
    private void buildFarm(int cx, int cz, Random rng) {
        // Builds a 7×7 field with its own centre block. The other 48 cells get a block with
        // property value 7 and a second block above it with a random value from 4 to 7.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (x == 0 && z == 0) {
                    setBlock(cx, BASE_Y, cz, defaultState(class_2246.field_10382));
                    continue;
                }
                setBlock(cx + x, BASE_Y, cz + z, defaultState(class_2246.field_10362).method_11657(class_2741.field_12510, 7));
                setBlock(cx + x, BASE_Y + 1, cz + z, defaultState(class_2246.field_10293).method_11657(class_2741.field_12550, 4 + rng.nextInt(4)));
            }
        }
        // Builds a border ring at distance 4, skipping x = 0, so the two sides on the z axis have
        // gaps in their middle.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if ((Math.abs(x) == 4 || Math.abs(z) == 4) && x != 0) {
                    setBlock(cx + x, BASE_Y + 1, cz + z, defaultState(class_2246.field_10620));
                }
            }
        }
        setBlock(cx + 6, BASE_Y + 1, cz - 2, defaultState(class_2246.field_10359));
        setBlock(cx + 6, BASE_Y + 1, cz - 1, defaultState(class_2246.field_10359));
        setBlock(cx + 6, BASE_Y + 2, cz - 2, defaultState(class_2246.field_10359));
        setBlock(cx + 6, BASE_Y + 1, cz + 1, defaultState(class_2246.field_10034).method_11657(class_2281.field_10768, class_2350.field_11039));
        setBlock(cx - 6, BASE_Y + 1, cz, defaultState(class_2246.field_17563));
        markOccupied(cx, cz, 6);
    }

    // 3x3 taş öbeği, farklı yükseklikler
    private void buildRockPile(int cx, int cz, Random rng) {
        // The centre column is 3 high, its four edge neighbours 2, and the corners 0 or 1; each
        // block is picked from three kinds.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                int height = (x == 0 && z == 0) ? 3 : (Math.abs(x) + Math.abs(z) == 1) ? 2 : rng.nextInt(2);
                for (int y = 1; y <= height; y++) {
                    setBlock(cx + x, BASE_Y + y, cz + z,
                            defaultState(rng.nextInt(3) == 0 ? class_2246.field_9989
                                    : (rng.nextBoolean() ? class_2246.field_10340 : class_2246.field_10115)));
                }
            }
        }
    }

    /**
     * Rebuilds spots and highChests from the world. Any block that is a class_2281 counts; that is
     * the class whose property every placed chest sets. The scan covers x and z from −37 to 37 and
     * y from BASE_Y − 1 to BASE_Y + 14. House, ruin, pond, farm and tree chests on the ground stay
     * tier 1.
     */
    private void scanChests() {
        spots.clear();
        highChests.clear();
        for (int x = -ARENA_HALF_SIZE - 3; x <= ARENA_HALF_SIZE + 3; x++) {
            for (int z = -ARENA_HALF_SIZE - 3; z <= ARENA_HALF_SIZE + 3; z++) {
                for (int y = BASE_Y - 1; y <= BASE_Y + 14; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (!(runner.level.method_8320(pos).method_26204() instanceof class_2281)) continue;
                    boolean rare = Math.hypot(x, z) < 4 || y >= BASE_Y + 9;
                    spots.add(new ChestSpot(pos, rare ? 2 : 1)); // merkezdeki ve yüksekteki sandıklar nadir ganimetli
                    if (y >= BASE_Y + 9) highChests.add(pos);
                }
            }
        }
        if (TEST_MODE) QuaralioMod.LOGGER.info("SONKALAN {} sandık bulundu", spots.size());
    }

    /**
     * Sixteen entries whose weights sum to 83, so an entry of weight 1 comes up about once in 83
     * rolls.
     */
    private static final LootEntry[] COMMON_LOOT = {
            new LootEntry(class_1802.field_8091, 1, 1, 10), new LootEntry(class_1802.field_8528, 1, 1, 7),
            new LootEntry(class_1802.field_8062, 1, 1, 5), new LootEntry(class_1802.field_8371, 1, 1, 1),
            new LootEntry(class_1802.field_8267, 1, 1, 6), new LootEntry(class_1802.field_8577, 1, 1, 6),
            new LootEntry(class_1802.field_8570, 1, 1, 6), new LootEntry(class_1802.field_8370, 1, 1, 6),
            new LootEntry(class_1802.field_8283, 1, 1, 2), new LootEntry(class_1802.field_8313, 1, 1, 2),
            new LootEntry(class_1802.field_8229, 1, 3, 10), new LootEntry(class_1802.field_8279, 1, 2, 8),
            new LootEntry(class_1802.field_8261, 1, 2, 4), new LootEntry(class_1802.field_8102, 1, 1, 3),
            new LootEntry(class_1802.field_8107, 3, 7, 6), new LootEntry(class_1802.field_8463, 1, 1, 1)
    };
    /**
     * Fourteen entries whose weights sum to 56. The guc gift and the lobby version of it also roll
     * from this table.
     */
    private static final LootEntry[] RARE_LOOT = {
            new LootEntry(class_1802.field_8528, 1, 1, 4), new LootEntry(class_1802.field_8371, 1, 1, 7),
            new LootEntry(class_1802.field_8475, 1, 1, 4), new LootEntry(class_1802.field_8802, 1, 1, 1),
            new LootEntry(class_1802.field_8743, 1, 1, 4), new LootEntry(class_1802.field_8523, 1, 1, 4),
            new LootEntry(class_1802.field_8396, 1, 1, 4), new LootEntry(class_1802.field_8660, 1, 1, 4),
            new LootEntry(class_1802.field_8873, 1, 1, 3), new LootEntry(class_1802.field_8058, 1, 1, 1),
            new LootEntry(class_1802.field_8102, 1, 1, 5), new LootEntry(class_1802.field_8107, 6, 12, 6),
            new LootEntry(class_1802.field_8463, 1, 1, 3), new LootEntry(class_1802.field_8176, 2, 4, 6)
    };
    /**
     * applyEquipment matches these slots by index to Contestant.armor, whose indices come from
     * armorSlot.
     */
    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    /**
     * Subtracts weights from a random pick below the total until it goes negative. With
     * COMMON_LOOT, picks 0..9 give the first entry and 10..16 the second. The count is minCount
     * plus 0..(max − min), so a 3..7 entry yields 3 to 7. The final return runs only if no entry
     * took the pick, which cannot happen while all weights are positive.
     */
    private class_1799 rollLoot(LootEntry[] table) {
        int total = 0;
        for (LootEntry e : table) total += e.weight;
        int pick = random.nextInt(total);
        for (LootEntry e : table) {
            if ((pick -= e.weight) < 0) return new class_1799(e.item, e.minCount + random.nextInt(e.maxCount - e.minCount + 1));
        }
        return new class_1799(class_1802.field_8229);
    }

    /**
     * Refills every chest that has a class_2595 block entity at the start of a round. Rolls go
     * into random slots, so a repeated slot overwrites an earlier stack and a chest can end up
     * with fewer stacks than it rolled.
     */
    private void fillChests() {
        looted.clear();
        chestOwners.clear();
        for (ChestSpot chest : spots) {
            if (!(runner.level.method_8321(chest.spot) instanceof class_2595 inv)) continue;
            inv.method_5448();
            int stacks = chest.tier == 2 ? 4 + random.nextInt(3) : 3 + random.nextInt(3);
            for (int i = 0; i < stacks; i++) {
                inv.method_5447(random.nextInt(inv.method_5439()), rollLoot(chest.tier == 2 ? RARE_LOOT : COMMON_LOOT));
            }
            inv.method_5431();
        }
    }

    // ------------------------------------------------------------------
    // SAVAŞÇILAR
    // ------------------------------------------------------------------

    final class Contestant {
        /**
         * The fields hold one fighter's state for one round; resetRound discards every Contestant,
         * and a returning viewer gets a new one.
         */
        final String id;
        final String displayName;
        final boolean isNpc;
        /**
         * Null when spawnContestant could not find the summoned entity. isAlive then reports
         * false, and the next tickGame eliminates the entry.
         */
        class_11891 entity;

        // kişilik (sabit)
        final float aggression;
        final float speed;
        final float aim;
        final int offset;

        // ekipman
        class_1792 weapon;
        /**
         * 1 is the bare-hand value. tryEquip accepts a new weapon only if its damage is strictly
         * higher.
         */
        float attackDamage = 1f;
        /**
         * Base gap between melee hits; attack adds 6 to 11 ticks to it. tryEquip sets 12 for
         * swords and 20 for axes.
         */
        int attackPeriod = 10;
        /**
         * Indexed by armorSlot: 0 helmet, 1 chestplate, 2 leggings, 3 boots.
         */
        final class_1792[] armor = new class_1792[4];
        /**
         * Bow, arrows, food and golden apples exist only as these fields; the hand shows them only
         * while the bot shoots or eats.
         */
        boolean hasBow;
        int arrows;
        int food;
        int goldenApples;

        // durum
        String mode = "bekle";
        /**
         * Counter whose meaning depends on the mode. Flight counts decisions with it. Loot counts
         * retries 1..3 with it, then uses 100 to 115 while the chest is open.
         */
        int modeTicks;
        /**
         * Ticks left before the current chase or escape path is recomputed.
         */
        int repathTicks;
        /**
         * Stall detection for walkPath: stuckTicks counts ticks in which the squared distance to
         * the next step did not beat bestDistance by 0.02.
         */
        int stuckTicks;
        int attackCooldown;
        int shootCooldown;
        int eatTicks;
        /**
         * While above zero, the name line shows a bubble instead of the health bar. tickContestant
         * counts it down and redraws the bar when it reaches zero.
         */
        int messageTicks;
        int kills;
        /**
         * Ticks spent outside the border. Every 20th tick outside deals damage, so the count never
         * needs resetting.
         */
        int outsideTicks;
        /**
         * Remaining steps planned by moveTo, consumed from the front by walkPath. An empty list
         * means the bot has arrived or no route was found.
         */
        List<class_2338> path = new ArrayList<>();
        class_2338 moveTarget;
        /**
         * The chest this bot has claimed in chestOwners; releaseChest clears it.
         */
        class_2338 chestTarget;
        double bestDistance = Double.MAX_VALUE;
        class_1309 target;
        boolean eliminated;
        /**
         * Number of hearts last drawn; −1 forces refreshHealthBar to redraw.
         */
        int lastHearts = -1;

        Contestant(String id, String displayName, boolean isNpc) {
            this.id = id;
            this.displayName = displayName;
            this.isNpc = isNpc;
            // Personality comes from the id hash, so the same viewer gets the same traits every
            // round. >>> keeps the shifted value non-negative. Ranges: aggression 0.25..0.94,
            // speed 0.115..0.139, aim 2.0..6.9, offset 0..9.
            int h = id.hashCode();
            this.aggression = 0.25f + (Math.floorMod(h >>> 3, 70) / 100f);
            this.speed = 0.115f + (Math.floorMod(h >>> 11, 25) / 1000f);
            this.aim = 2.0f + (Math.floorMod(h >>> 17, 50) / 10f);
            this.offset = Math.floorMod(h, 10);
        }

        /**
         * Entity tag derived from the id hash, so spawnContestant can find the mannequin it has
         * just summoned by command.
         */
        String tag() { return "mvsk_" + Integer.toHexString(id.hashCode()); }
        /**
         * False once eliminated, before an entity exists, or when the entity fails either check.
         */
        boolean isAlive() { return !eliminated && entity != null && entity.method_5805() && !entity.method_29504(); }
    }

    /**
     * Linear search by viewer id; returns null for viewers not in this round.
     */
    private Contestant findById(String id) {
        for (Contestant c : contestants) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * Matches each fighter's entity by identity. Returns null for giant zombies and any other
     * entity.
     */
    private Contestant findByEntity(class_1297 e) {
        for (Contestant c : contestants) if (c.entity == e) return c;
        return null;
    }

    /**
     * Counts only fighters that pass isAlive, so eliminated entries and fighters without an entity
     * are left out.
     */
    private int countAlive() {
        int n = 0;
        for (Contestant c : contestants) if (c.isAlive()) n++;
        return n;
    }

    /**
     * Summons a mannequin by command, then finds it by its tag, first among entities within 3
     * blocks of the spot and then in the whole level. If found, it joins the team, faces yaw and
     * gets a maximum-health base of 30 with health set to the maximum. The Contestant is added
     * even when no entity was found.
     */
    private Contestant spawnContestant(String id, String displayName, boolean npc, class_2338 pos, float yaw) {
        Contestant c = new Contestant(id, displayName, npc);
        // Skin and arm model both come from the id hash; a third of hashes, judged by hash / 7,
        // get the slim model.
        String skin = MANNEQUIN_SKINS[Math.abs(id.hashCode()) % MANNEQUIN_SKINS.length];
        String model = Math.abs(id.hashCode() / 7) % 3 == 0 ? "slim" : "wide";
        // Viewers get a yellow bold name, bots a grey plain one.
        String nameColor = npc ? "gray" : "yellow";
        runner.execute(String.format(java.util.Locale.ROOT,
                "summon mannequin %.2f %d %.2f {Tags:[\"mvsk\",\"%s\"],Rotation:[%.1ff,0f],CustomName:{text:\"%s\",color:\"%s\",bold:%s},CustomNameVisible:1b,description:\"\",profile:{texture:\"entity/player/%s/%s\",model:\"%s\"}}",
                pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, c.tag(), yaw,
                CommandRunner.escapeJson(CommandRunner.trimName(displayName)), nameColor, npc ? "0b" : "1b",
                model, skin, model));
        for (class_1297 e : runner.level.method_8335(null, new class_238(pos).method_1014(3.0))) {
            if (e.method_5752().contains(c.tag()) && e instanceof class_11891 m) {
                c.entity = m;
                break;
            }
        }
        // Yakında bulunamazsa tüm varlıklarda ara
        if (c.entity == null) {
            for (class_1297 e : runner.level.method_27909()) {
                if (e.method_5752().contains(c.tag()) && e instanceof class_11891 m) {
                    c.entity = m;
                    break;
                }
            }
        }
        if (c.entity != null) {
            runner.executeSilently("team join mvsk " + c.entity.method_5845());
            c.entity.method_36456(yaw);
            c.entity.method_5847(yaw);
            c.entity.field_6283 = yaw;
            class_1324 maxHealth = c.entity.method_5996(class_5134.field_23716);
            if (maxHealth != null) maxHealth.method_6192(30.0);
            c.entity.method_6033(c.entity.method_6063());
        }
        contestants.add(c);
        refreshHealthBar(c);
        return c;
    }

    // İsim etiketinde can çubuğu gösterir; konuşma balonu varken dokunmaz
    private void refreshHealthBar(Contestant c) {
        // Draws up to 10 hearts as ceil(health / max · 10), clamped to 0..10. With 17 of 30 health
        // that is ceil(5.67) = 6 filled hearts and 4 in a third colour; at 3 or fewer the filled
        // hearts change colour. Nothing is drawn while a bubble shows or when the count is
        // unchanged.
        if (c.entity == null) return;
        if (c.messageTicks > 0) return;
        int hearts = Math.max(0, Math.min(10, (int) Math.ceil(c.entity.method_6032() / c.entity.method_6063() * 10f)));
        if (hearts == c.lastHearts) return;
        c.lastHearts = hearts;
        class_5250 bar = class_2561.method_43470("❤".repeat(hearts)).method_27692(hearts <= 3 ? class_124.field_1079 : class_124.field_1061);
        if (hearts < 10) bar.method_10852(class_2561.method_43470("❤".repeat(10 - hearts)).method_27692(class_124.field_1063));
        c.entity.method_74875(bar);
    }

    /**
     * Replaces the name line with a coloured message for the given number of ticks. Resetting
     * lastHearts makes the bar redraw when the bubble expires, even if health has not changed.
     */
    private void showBubble(Contestant c, String text, class_124 color, int ticks) {
        if (c.entity == null) return;
        c.entity.method_74875(class_2561.method_43470(text).method_27692(color));
        c.messageTicks = ticks;
        c.lastHearts = -1;
    }

    // ------------------------------------------------------------------
    // EKİPMAN
    // ------------------------------------------------------------------

    private String itemId(class_1792 item) {
        // The string tests below compare ids without a namespace, such as "iron_sword", so they
        // rely on this returning the bare path.
        return class_7923.field_41178.method_10221(item).method_12832();
    }

    /**
     * Anything not listed scores 1, the bare-hand value, which tryEquip treats as not a weapon.
     * Axes outdamage swords of the same material here but get a slower attackPeriod.
     */
    private static float weaponDamage(String path) {
        return switch (path) {
            case "wooden_sword" -> 4f;
            case "stone_sword" -> 5f;
            case "iron_sword" -> 6f;
            case "diamond_sword" -> 7f;
            case "stone_axe" -> 6f;
            case "iron_axe" -> 7f;
            default -> 1f;
        };
    }

    /**
     * The id's prefix picks a material row and its suffix a column. iron_chestplate gives row 2,
     * column 1, value 6, and a full iron set totals 2 + 6 + 5 + 2 = 15; unknown materials give 0.
     * Because only prefixes are checked, tryEquip tests for weapons before armour.
     */
    private static int armorValue(String path) {
        int tier = path.startsWith("leather") ? 0 : path.startsWith("chainmail") ? 1
                : path.startsWith("iron") ? 2 : path.startsWith("diamond") ? 3 : -1;
        if (tier < 0) return 0;
        int[][] values = {{1, 3, 2, 1}, {2, 5, 4, 1}, {2, 6, 5, 2}, {3, 8, 6, 3}};
        return values[tier][armorSlot(path)];
    }

    /**
     * Any id without one of the first three suffixes falls to slot 3, the boots column.
     */
    private static int armorSlot(String path) {
        return path.endsWith("helmet") ? 0 : path.endsWith("chestplate") ? 1
                : path.endsWith("leggings") ? 2 : 3;
    }

    private int armorTotal(Contestant c) {
        int sum = 0;
        for (class_1792 a : c.armor) if (a != null) sum += armorValue(itemId(a));
        return sum;
    }

    // Savaş gücü tahmini: silah, zırh, can, ok ve yiyecek
    private double combatScore(Contestant c) {
        // Weapon damage counts 3 per point, armour 1.2 per point, health 0.8 per point, a loaded
        // bow 4, and each food or golden apple 0.5. A fresh bot at 30 health scores 3 + 24 = 27.
        // One with an iron sword, full iron armour, full health, a loaded bow and three food items
        // scores 18 + 18 + 24 + 4 + 1.5 = 65.5.
        return c.attackDamage * 3 + armorTotal(c) * 1.2
                + (c.entity == null ? 0 : c.entity.method_6032()) * 0.8
                + (c.hasBow && c.arrows > 0 ? 4 : 0) + (c.food + c.goldenApples) * 0.5;
    }

    /**
     * Entities that are not fighters get fixed scores: 30 for a class_1308, which includes the
     * giant zombies, and 18 for anything else.
     */
    private double scoreOf(class_1309 e) {
        Contestant c = findByEntity(e);
        return c != null ? combatScore(c) : (e instanceof class_1308 ? 30 : 18);
    }

    /**
     * Returns true only for a change worth showing: a stronger weapon, a better piece for its
     * slot, the first bow, or golden apples. Arrows and food are still counted but return false.
     * An equal weapon or armour piece is refused, and an empty stack returns false without effect.
     */
    private boolean tryEquip(Contestant c, class_1799 stack) {
        if (stack.method_7960()) return false;
        String path = itemId(stack.method_7909());
        float damage = weaponDamage(path);
        if (damage > 1f) {
            if (damage <= c.attackDamage) return false;
            c.weapon = stack.method_7909();
            c.attackDamage = damage;
            c.attackPeriod = path.endsWith("axe") ? 20 : 12;
            return true;
        }
        int value = armorValue(path);
        if (value > 0) {
            int slot = armorSlot(path);
            if (c.armor[slot] != null && armorValue(itemId(c.armor[slot])) >= value) return false;
            c.armor[slot] = stack.method_7909();
            return true;
        }
        switch (path) {
            case "bow" -> { boolean fresh = !c.hasBow; c.hasBow = true; return fresh; }
            case "arrow" -> { c.arrows += stack.method_7947(); return false; }
            case "golden_apple" -> { c.goldenApples += stack.method_7947(); return true; }
            default -> {
                // Food is any item whose components include class_9334.field_50075; each item in
                // the stack adds one to food.
                if (stack.method_7909().method_57347().method_57832(class_9334.field_50075)) c.food += stack.method_7947();
                return false;
            }
        }
    }

    /**
     * Copies the weapon and all four armour slots onto the entity, clearing slots that hold
     * nothing. tryEquip only changes fields, so this must follow it for a change to show.
     */
    private void applyEquipment(Contestant c) {
        if (c.entity == null) return;
        c.entity.method_5673(class_1304.field_6173, c.weapon == null ? class_1799.field_8037 : new class_1799(c.weapon));
        for (int i = 0; i < 4; i++) {
            c.entity.method_5673(ARMOR_SLOTS[i], c.armor[i] == null ? class_1799.field_8037 : new class_1799(c.armor[i]));
        }
    }

    /**
     * Writes the hand only when it holds something else, so calling this every tick while eating
     * or shooting does not keep replacing the stack.
     */
    private void setMainHand(Contestant c, class_1792 item) {
        class_1799 current = c.entity.method_6118(class_1304.field_6173);
        if (item == null ? !current.method_7960() : !current.method_31574(item)) {
            c.entity.method_5673(class_1304.field_6173, item == null ? class_1799.field_8037 : new class_1799(item));
        }
    }

    // ------------------------------------------------------------------
    // TUR AKIŞI
    // ------------------------------------------------------------------

    private int maxPlayers() { return Math.max(2, Math.min(20, getIntSetting("maks") <= 0 ? 16 : getIntSetting("maks"))); }

    /**
     * Starts a new lobby. It discards this round's fighters and zombies, removes tagged leftovers,
     * arrows and items by command, refills the chests and resets the border to 600 around the
     * origin. The lobby lasts the lobi setting in seconds, at least 5, times 20, so lobi 15 gives
     * 300 ticks.
     */
    private void resetRound() {
        for (Contestant c : contestants) {
            if (c.entity != null && c.entity.method_5805()) c.entity.method_31472();
        }
        contestants.clear();
        for (class_1308 zombie : devZombies) {
            if (zombie.method_5805()) zombie.method_31472();
        }
        devZombies.clear();
        runner.executeSilently("kill @e[tag=mvsk]");
        runner.executeSilently("kill @e[tag=mvskdev]");
        runner.executeSilently("kill @e[tag=mvskpaket]");
        runner.executeSilently("kill @e[type=arrow]");
        runner.executeSilently("kill @e[type=item]");
        fillChests();
        runner.execute("worldborder center 0 0");
        runner.execute("worldborder set 600");
        runner.execute("worldborder damage amount 1");
        runner.execute("worldborder warning distance 0");
        phase = Phase.LOBI;
        round++;
        phaseTicks = 0;
        finalShown = false;
        borderShrinking = false;
        winner = null;
        eliminations = 0;
        phaseTimer = Math.max(5, getIntSetting("lobi")) * 20;
        // Sıradakileri dize, boşluğu adsız savaşçıyla doldur
        int max = maxPlayers();
        // Seats queued viewers in arrival order until maxPlayers is reached and removes each one
        // from the queue; viewers beyond the limit stay queued. The loop walks a copy of the keys
        // because entries are removed inside it.
        for (String id : new ArrayList<>(queuedNames.keySet())) {
            if (contestants.size() >= max) break;
            addContestant(id, queuedNames.remove(id), false);
        }
        // Bots fill up to the min setting after this, so queued viewers get seats first.
        fillNpcs();
        HudState.scores.clear();
        runner.execute("scoreboard objectives setdisplay sidebar skgal");
        HudState.sidebarTitle = "Şampiyonlar";
        refreshSidebar();
        runner.showTitle("TUR " + round, "Hediye at, adınla adaya in!", "gold");
        cameraFocusId = "";
        updateBossBar();
    }

    /**
     * min defaults to 8 when it is zero or below and is clamped to 2..maxPlayers, which itself
     * defaults to 16 and is clamped to 2..20. Names are taken cyclically from a random start,
     * skipping those already seated; with min 8 and three viewers, five bots join. Once the index
     * passes 40, hitting a seated name ends the loop.
     */
    private void fillNpcs() {
        int max = maxPlayers();
        int min = Math.min(max, Math.max(2, getIntSetting("min") <= 0 ? 8 : getIntSetting("min")));
        int idx = random.nextInt(NPC_NAMES.length);
        while (contestants.size() < min) {
            String name = NPC_NAMES[(idx++) % NPC_NAMES.length];
            if (findById("npc_" + name) != null) {
                if (idx > NPC_NAMES.length * 2) break;
                continue;
            }
            addContestant("npc_" + name, name, true);
        }
    }

    /**
     * Tries the 20 ring positions in shuffled order and returns the first one that no live
     * fighter's block position matches. Returns null when all are taken.
     */
    private class_2338 pickLobbySpot() {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < SPAWN_COUNT; i++) slots.add(i);
        Collections.shuffle(slots, random);
        for (int slot : slots) {
            double angle = slot * Math.PI * 2 / SPAWN_COUNT;
            class_2338 pos = new class_2338((int) Math.round(Math.cos(angle) * RING_RADIUS),
                    BASE_Y + 1, (int) Math.round(Math.sin(angle) * RING_RADIUS));
            boolean free = true;
            for (Contestant c : contestants) {
                if (c.entity != null && c.entity.method_5805() && c.entity.method_24515().method_19455(pos) < 1) {
                    free = false;
                    break;
                }
            }
            if (free) return pos;
        }
        return null;
    }

    private Contestant addContestant(String id, String displayName, boolean npc) {
        class_2338 spot = pickLobbySpot();
        if (spot == null) return null;
        // atan2(−z, −x) − 90 degrees turns the fighter toward the centre; walkPath uses the same
        // yaw formula toward its target. At slot (11, 0) this gives 180 − 90 = 90.
        float yaw = (float) (Math.toDegrees(Math.atan2(-spot.method_10260(), -spot.method_10263())) - 90f);
        Contestant c = spawnContestant(id, displayName, npc, spot, yaw);
        runner.spawnParticles("minecraft:cloud", spot.method_10263() + 0.5, spot.method_10264() + 1, spot.method_10260() + 0.5,
                0.3, 0.6, 0.3, 0.02, 12);
        runner.playSound("minecraft:entity.chicken.egg", spot.method_10263(), spot.method_10264(), spot.method_10260(), 0.8f, 1.2f);
        return c;
    }

    /**
     * Seats a viewer and returns their fighter, or returns the existing one if they are already
     * seated. In the lobby, a full ring evicts the first bot in list order, or queues the viewer
     * if no bot is left. During play, a viewer can drop in during the first 900 ticks (45 s) while
     * fewer than maxPlayers are alive, at a random spot 4 blocks inside the border. Otherwise the
     * viewer is queued and null is returned.
     */
    private Contestant handleJoin(GiftEvent event) {
        Contestant existing = findById(event.viewerId());
        if (existing != null) return existing;
        String name = event.nick();
        if (phase == Phase.LOBI) {
            if (contestants.size() >= maxPlayers()) {
                // Gerçek oyuncu geldi: adsız savaşçılardan birini çıkarıp yerine geç
                Contestant victim = null;
                for (Contestant c : contestants) if (c.isNpc) { victim = c; break; }
                if (victim == null) {
                    queueForNextRound(event);
                    return null;
                }
                if (victim.entity != null) {
                    runner.spawnParticles("minecraft:poof", victim.entity.method_23317(), victim.entity.method_23318() + 1, victim.entity.method_23321(),
                            0.3, 0.5, 0.3, 0.02, 10);
                    victim.entity.method_31472();
                }
                contestants.remove(victim);
            }
            Contestant joined = addContestant(event.viewerId(), name, false);
            if (joined != null) {
                showBubble(joined, "Hazırım!", class_124.field_1065, 60);
                setFocus(joined, 60);
            }
            return joined;
        }
        // Oyun içi katılım: turun ilk 45 saniyesinde, yer varsa adaya iner
        if (phase == Phase.OYUN && phaseTicks < 900
                && countAlive() < maxPlayers()) {
            class_2338 spot = randomSpot(getBorderRadius() - 4);
            if (spot == null) {
                queueForNextRound(event);
                return null;
            }
            Contestant c = spawnContestant(event.viewerId(), name, false, spot, random.nextFloat() * 360f);
            // Drop-ins start in mode bos with bare hands, so their first decide call gives them
            // their first task.
            c.mode = "bos";
            c.entity.method_5673(class_1304.field_6173, class_1799.field_8037);
            runner.spawnParticles("minecraft:cloud", spot.method_10263() + 0.5, spot.method_10264() + 2, spot.method_10260() + 0.5,
                    0.6, 1.2, 0.6, 0.02, 30);
            runner.playSound("minecraft:item.elytra.flying", spot.method_10263(), spot.method_10264(), spot.method_10260(), 0.6f, 1.4f);
            showBubble(c, "Geldim!", class_124.field_1065, 60);
            // Raising the total keeps the boss bar's alive / initialCount ratio consistent for
            // late arrivals.
            initialCount++;
            setFocus(c, 60);
            return c;
        }
        queueForNextRound(event);
        return null;
    }

    /**
     * A repeat gift from a queued viewer keeps the first nickname and shows no second notice.
     */
    private void queueForNextRound(GiftEvent event) {
        if (!queuedNames.containsKey(event.viewerId())) {
            queuedNames.put(event.viewerId(), event.nick());
            runner.showActionBar(CommandRunner.trimName(event.nick()) + " · sıradaki tura yazıldı", "yellow");
        }
    }

    /**
     * Counts the lobby down one tick per call and starts play when the timer reaches zero.
     */
    private void tickLobby() {
        if (phaseTimer > 0) phaseTimer--;
        // Bekleyenler arada konuşur
        if (tick % 40 == 0) {
            // Every 40 ticks, each live fighter has a 1-in-6 chance to say a line.
            for (Contestant c : contestants) {
                if (c.isAlive() && random.nextInt(6) == 0) {
                    showBubble(c, pickLine(new String[]{"Hazırım", "Bu tur benim", "Sandıklar…",
                            "Bol şans!", "Kim gelir?"}), class_124.field_1068, 40);
                }
            }
        }
        // sec rounds up, so phaseTimer 100 gives 5. Titles show on whole seconds from 5 down to 1,
        // red from 3, and the sound's pitch climbs 0.8, 0.9 … 1.2. After baslat sets the timer to
        // 1, the next tick reaches 0 with sec 0, so no countdown shows.
        int sec = (phaseTimer + 19) / 20;
        if (phaseTimer % 20 == 0 && sec >= 1 && sec <= 5) {
            runner.showTitle(String.valueOf(sec), "", sec <= 3 ? "red" : "yellow");
            runner.playSoundForAll("minecraft:block.note_block.pling", 1f, 0.8f + (5 - sec) * 0.1f);
        }
        if (phaseTimer <= 0) startRound();
    }

    /**
     * Tops bots up to the min setting again and fixes initialCount. It sets every fighter to bos
     * so the first decide calls assign fresh tasks, and switches the sidebar to kills.
     */
    private void startRound() {
        fillNpcs();
        phase = Phase.OYUN;
        phaseTicks = 0;
        initialCount = contestants.size();
        for (Contestant c : contestants) {
            c.mode = "bos";
            if (c.isAlive() && random.nextInt(3) == 0) {
                showBubble(c, pickLine(START_LINES), class_124.field_1065, 40);
            }
        }
        HudState.scores.clear();
        runner.execute("scoreboard objectives setdisplay sidebar sktur");
        HudState.sidebarTitle = "Öldürme";
        runner.showTitle("BAŞLA!", initialCount + " savaşçı · son kalan kazanır", "green");
        runner.playSoundForAll("minecraft:entity.ender_dragon.growl", 0.6f, 1.4f);
        cameraFocusId = "";
    }

    /**
     * Converts the tur setting from minutes to ticks, using 2 when unset and at least 1; tur 2
     * gives 2400.
     */
    private int getRoundTicks() {
        return Math.max(1, getIntSetting("tur") <= 0 ? 2 : getIntSetting("tur")) * 60 * 20;
    }

    /**
     * Half of the size read from the level's border, so after worldborder set 108 it is 54. It is
     * compared with max(|x|, |z|) throughout because the border is a square centred on the origin.
     */
    private double getBorderRadius() {
        return runner.level.method_8621().method_11965() / 2.0;
    }

    /**
     * Play opens with 300 ticks in which decide looks for no threats.
     */
    private int peaceTicks() { return 20 * 15; } // açılış: kimse saldırmaz

    /**
     * One play tick. It replays held gifts and starts the timed border shrink and the final. It
     * then ticks each fighter, steers zombies and refreshes health bars. Finally it ends the round
     * once one fighter or none is left, after the first 40 ticks.
     */
    private void tickGame() {
        phaseTicks++;
        // Barış bitince bekletilen hediye etkilerini sırayla uygula
        if (phaseTicks == peaceTicks() + 40 && !pendingEvents.isEmpty()) {
            // At tick 340, 40 ticks after peace ends, the held effects are scheduled 60 ticks
            // apart, starting one tick later. Each re-checks the phase when it runs, so effects
            // still waiting when the round ends are dropped.
            List<QueuedEffect> held = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
            for (int i = 0; i < held.size(); i++) {
                QueuedEffect q = held.get(i);
                GameController.scheduleTask(1 + i * 60, () -> {
                    if (phase == Phase.OYUN) applyEffect(q.effectName(), q.gift());
                });
            }
        }

        // Sınır daralması
        if (!borderShrinking && phaseTicks >= 900) {
            // At 45 seconds the border snaps to 108 and then closes to 12 over the round time
            // left, at least 25 s. With tur 2 that is (2400 − 900) / 20 = 75 s; with tur 1, the 15
            // s left are raised to 25.
            borderShrinking = true;
            int left = Math.max(25, (getRoundTicks() - phaseTicks) / 20);
            runner.execute("worldborder set 108");
            runner.execute("worldborder set 12 " + left + "s");
            runner.showTitle("SINIR DARALIYOR", "Ortaya doğru!", "red");
            runner.playSoundForAll("minecraft:block.bell.use", 1f, 0.7f);
        }

        int alive = countAlive();
        // Fires once per round when two or three remain after peace. The border is cut to 108 if
        // it is larger, then closes to 10 over 25 s.
        if (!finalShown && alive <= 3 && alive > 1 && phaseTicks > peaceTicks()) {
            finalShown = true;
            if (getBorderRadius() > 54) runner.execute("worldborder set 108");
            runner.execute("worldborder set 10 25s");
            runner.showTitle("SON " + alive + "!", "Final: meydanda karşılaşma", "gold");
            runner.playSoundForAll("minecraft:event.raid.horn", 1f, 1.0f);
        }

        // A dead fighter that is not yet eliminated is eliminated once, because the eliminated
        // flag skips it afterwards. An exception from one bot is logged and the other bots still
        // tick.
        for (Contestant c : new ArrayList<>(contestants)) {
            if (c.eliminated) continue;
            if (!c.isAlive()) { eliminate(c); continue; }
            try { tickContestant(c); } catch (Exception e) { QuaralioMod.LOGGER.warn("Son Kalan bot: {}", e.toString()); }
        }
        // Zombies retarget every 20 ticks and health bars redraw every 10 rather than on every
        // tick.
        if (tick % 20 == 0) retargetZombies();

        if (tick % 10 == 0) {
            for (Contestant c : contestants) if (c.isAlive()) refreshHealthBar(c);
        }
        if (countAlive() <= 1 && phaseTicks > 40) finishGame();
    }

    /**
     * Records a loss. It credits the killer, found by matching the entity from method_6124 against
     * the fighters, hands over loot, posts the chat line and frees the loser's chest claim. A fall
     * below BASE_Y − 10, or a class_1308 killer that is not a fighter, is named as the cause
     * instead.
     */
    private void eliminate(Contestant c) {
        c.eliminated = true;
        eliminations++;
        class_1309 killerEntity = c.entity == null ? null : c.entity.method_6124();
        Contestant killer = killerEntity == null ? null : findByEntity(killerEntity);
        String cause = c.entity == null ? "" : (c.entity.method_23318() < BASE_Y - 10 ? "boşluğa düştü"
                : killerEntity instanceof class_1308 ? "dev zombi" : "");
        if (killer != null && killer != c) {
            killer.kills++;
            addStats(killer, 0, 1);
            // Elenenin eşyalarından işine yarayanları katil alır
            boolean gained = false;
            // The killer takes the loser's weapon, armour and bow only where they beat its own.
            // Arrows pass at half rounded down and food at half rounded up, so 7 arrows give 3 and
            // 3 food gives 2.
            if (c.weapon != null) gained |= tryEquip(killer, new class_1799(c.weapon));
            for (class_1792 a : c.armor) if (a != null) gained |= tryEquip(killer, new class_1799(a));
            if (c.hasBow) gained |= tryEquip(killer, new class_1799(class_1802.field_8102));
            killer.arrows += c.arrows / 2;
            killer.food += (c.food + 1) / 2;
            if (gained) applyEquipment(killer);
            if (killer.isAlive()) {
                showBubble(killer, pickLine(KILL_LINES), class_124.field_1065, 50);
                setFocus(killer, 50);
            }
            // Kills are mirrored into the sidebar scores, which show the kill objective during
            // play.
            HudState.scores.put(CommandRunner.trimName(killer.displayName), killer.kills);
        }
        int alive = countAlive();
        class_5250 line = CommandRunner.styledText("⚔ ", class_124.field_1061)
                .method_10852(CommandRunner.styledText(CommandRunner.trimName(c.displayName), class_124.field_1068))
                .method_10852(CommandRunner.styledText(" elendi" + (killer != null && killer != c
                        ? " · " + CommandRunner.trimName(killer.displayName) : (cause.isEmpty() ? "" : " · " + cause)), class_124.field_1080))
                .method_10852(CommandRunner.styledText(" · kalan " + alive, class_124.field_1065));
        runner.showChat(line);
        runner.playSoundForAll("minecraft:entity.generic.explode", 0.35f, 0.55f);
        if (c.entity != null) {
            runner.spawnParticles("minecraft:soul", c.entity.method_23317(), c.entity.method_23318() + 1, c.entity.method_23321(), 0.3, 0.8, 0.3, 0.02, 14);
        }
        // Titles announce an elimination only while two to five fighters remain.
        if (alive <= 5 && alive > 1) {
            runner.showTitle(CommandRunner.trimName(c.displayName) + " elendi", "Kalan " + alive, "red");
        }
        // Drops the loser's chest claim so other bots stop avoiding that chest.
        if (c.chestTarget != null) chestOwners.remove(c.chestTarget);
    }

    /**
     * The winner is the first live fighter in the list; if none lives, it is the last entry in
     * contestants, in the order they were added. Only viewers gain a win, the stats file is
     * rewritten every round, and the 180-tick ending starts.
     */
    private void finishGame() {
        phase = Phase.BITIS;
        phaseTimer = 9 * 20;
        winner = null;
        for (Contestant c : contestants) if (c.isAlive()) { winner = c; break; }
        if (winner == null && !contestants.isEmpty()) {
            Contestant lastDead = null;
            for (Contestant c : contestants) lastDead = c;
            winner = lastDead;
        }
        if (winner != null) {
            addStats(winner, 1, 0);
            runner.showTitle("🏆 " + CommandRunner.trimName(winner.displayName), "SON KALAN · " + winner.kills + " öldürme", "gold");
            runner.playSoundForAll("minecraft:ui.toast.challenge_complete", 1f, 1f);
            if (winner.isAlive()) {
                showBubble(winner, "KAZANDIM!", class_124.field_1065, 200);
                winner.entity.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8862));
                winner.entity.field_6250 = 0f;
                winner.entity.method_6125(0f);
            }
        }
        saveStats();
        runner.execute("worldborder set 600");
        cameraFocusId = "";
    }

    /**
     * Fireworks burst every 12 ticks within 3 blocks of a live winner, who also swings and hops
     * every 36 ticks. At zero the next round starts.
     */
    private void tickEnding() {
        if (phaseTimer > 0) phaseTimer--;
        if (winner != null && winner.isAlive() && phaseTimer % 12 == 0) {
            runner.spawnFirework(winner.entity.method_23317() + random.nextInt(7) - 3,
                    winner.entity.method_23318() + 1,
                    winner.entity.method_23321() + random.nextInt(7) - 3,
                    "16766720,16733525,5635925");
            if (phaseTimer % 36 == 0) {
                winner.entity.method_23667(class_1268.field_5808, true);
                winner.entity.method_18800(0, 0.42, 0);
            }
        }
        if (phaseTimer <= 0) resetRound();
    }

    // ------------------------------------------------------------------
    // BOT MOTORU
    // ------------------------------------------------------------------

    private void tickContestant(Contestant c) {
        // Per-fighter tick. A fighter more than 25 below BASE_Y takes 1000 damage and does nothing
        // else this tick. Otherwise cooldowns and bubble time count down, the border deals damage,
        // decide runs on every tenth tick, and the current mode's handler moves the body.
        class_11891 m = c.entity;
        if (m.method_23318() < BASE_Y - 25) { m.method_64397(runner.level, runner.level.method_48963().method_48829(), 1000f); return; }
        if (c.attackCooldown > 0) c.attackCooldown--;
        if (c.shootCooldown > 0) c.shootCooldown--;
        if (c.messageTicks > 0) { c.messageTicks--; if (c.messageTicks == 0) { c.lastHearts = -1; refreshHealthBar(c); } }

        // Sınır dışındaysa saniyede bir hasar al
        double radius = getBorderRadius();
        // The outside test uses max(|x|, |z|) with 0.3 of slack to match the square border, and
        // deals 1.5 damage on every 20th tick spent outside.
        if (Math.max(Math.abs(m.method_23317()), Math.abs(m.method_23321())) > radius + 0.3) {
            if (++c.outsideTicks % 20 == 0) {
                m.method_64397(runner.level, runner.level.method_48963().method_51846(), 1.5f);
                if (TEST_MODE) QuaralioMod.LOGGER.info("SONKALAN sınır hasarı {} x={} z={} sınır={}",
                        c.displayName, Math.round(m.method_23317()), Math.round(m.method_23321()), Math.round(radius));
            }
        }

        // Offsets 0..9 stagger the calls, so on each tick only bots with one offset value run
        // decide.
        if ((tick + c.offset) % 10 == 0) decide(c);

        // savas runs attack, kac flee, yagma loot and ye eat. gez, git and pusu walk, and any
        // other mode, bekle and bos included, idles.
        switch (c.mode) {
            case "savas" -> attack(c);
            case "kac" -> flee(c);
            case "yagma" -> loot(c);
            case "ye" -> eat(c);
            // Walking modes end in bos once the path is done, except pusu, which stays so an
            // archer holds its post until decide moves it.
            case "gez", "git", "pusu" -> { if (walk(c) && !"pusu".equals(c.mode)) c.mode = "bos"; }
            default -> idle(c);
        }
    }

    /**
     * Picks a mode in priority order: get back inside the border, fight or flee a threat, keep a
     * nearby fight, hold a flight, eat, keep looting, claim a new chest, wander in peace, hunt,
     * ambush with a bow, wander. Each branch returns, so only the first that applies acts.
     */
    private void decide(Contestant c) {
        class_11891 m = c.entity;
        boolean peace = phaseTicks < peaceTicks();
        double safe = getBorderRadius() - 2.5;
        // Sınırın dışına taşmışsa içeri dön; burun buruna dövüşüyorsa dövüşü bırakma
        boolean pointBlank = "savas".equals(c.mode) && c.target != null && c.target.method_5805()
                && c.target.method_5858(m) < 6.25
                && Math.max(Math.abs(m.method_23317()), Math.abs(m.method_23321())) < safe + 2.5;
        // A bot trading blows with a live target within 2.5 blocks (6.25 squared), and no more
        // than 2.5 past border − 2.5, keeps fighting. Anywhere else past border − 2.5, a bot drops
        // its chest and walks to a random spot inside border − 5.5, at least 3 from the centre.
        if ((Math.max(Math.abs(m.method_23317()), Math.abs(m.method_23321())) > safe) && !pointBlank) {
            class_2338 back = randomSpot(Math.max(3, safe - 3));
            if (back != null) { releaseChest(c); moveTo(c, back); c.mode = "git"; }
            return;
        }
        float hp = m.method_6032();
        // Looting comes first for 75 seconds while fewer than 80% of chests are looted. During
        // that time threats register only within 2.5 blocks, or 4 for aggression above 0.75,
        // instead of 13.
        boolean wantLoot = phaseTicks < 20 * 75 && looted.size() < spots.size() * 0.8;
        class_1309 threat = peace ? null : findTarget(c, wantLoot ? (c.aggression > 0.75f ? 4 : 2.5) : 13);
        class_1309 attacker = m.method_6065();
        // The entity from method_6065 replaces the nearest threat when it is alive, within 20
        // blocks (400 squared), and the tick difference tested is under 60.
        if (!peace && attacker != null && attacker.method_5805() && m.field_6012 - m.method_6117() < 60
                && attacker.method_5858(m) < 400) {
            threat = attacker;
        }
        double threatDistance = threat == null ? 99 : Math.sqrt(threat.method_5858(m));
        int alive = countAlive();

        // Tehdit varsa güç karşılaştırmasına göre kaç ya da saldır
        if (threat != null) {
            // The flee threshold is 0.55 + 0.45·(1 − aggression) of the rival's score: 0.89 at
            // aggression 0.25 and 0.58 at 0.94. A fresh bot at 27 against a rival at 65.5
            // withdraws either way, since 27 is below both 58.1 and 37.8. Health under 9 always
            // counts as withdraw.
            double mine = combatScore(c);
            double theirs = scoreOf(threat);
            // saldırganlığı düşük bot daha erken kaçar
            boolean withdraw = hp < 9 || mine < theirs * (0.55 + 0.45 * (1 - c.aggression));
            // With only two fighters alive, or the threat within 2.2 blocks, a bot that wants to
            // withdraw fights instead.
            if (withdraw && alive > 2 && threatDistance > 2.2) {
                if (!"kac".equals(c.mode)) {
                    releaseChest(c);
                    c.mode = "kac";
                    c.target = threat;
                    c.repathTicks = 0;
                    // Zeroed on entering flight; the flight check further down then holds flight
                    // for five more decisions, about 50 ticks, before other tasks are considered.
                    c.modeTicks = 0;
                    if (random.nextInt(2) == 0) showBubble(c, pickLine(FLEE_LINES), class_124.field_1061, 40);
                }
                return;
            }
            // A bot already fighting a live target within 4 blocks (16 squared) does not switch to
            // a different threat.
            if (!"savas".equals(c.mode) || c.target != threat) {
                // yakındaki hedefini bırakıp başkasına geçme
                if ("savas".equals(c.mode) && c.target != null && c.target.method_5805() && c.target.method_5858(m) < 16) return;
                releaseChest(c);
                c.mode = "savas";
                c.target = threat;
                c.repathTicks = 0;
                if (random.nextInt(3) == 0) showBubble(c, pickLine(ATTACK_LINES), class_124.field_1065, 40);
            }
            return;
        }

        // Hedef hâlâ yakındaysa savaşa devam
        if ("savas".equals(c.mode) && c.target != null && c.target.method_5805() && !peace && c.target.method_5858(m) < 900) return;
        // Kaçış birkaç karar turu sürsün
        if ("kac".equals(c.mode) && ++c.modeTicks < 6) return;

        // Canı azsa ve yiyeceği varsa ye
        if (hp < 22 && (c.food > 0 || c.goldenApples > 0) && !"ye".equals(c.mode)) {
            // A bot eats when below 22 of its 30 health and holding food; the idle call stops its
            // body at once.
            releaseChest(c);
            c.mode = "ye";
            c.eatTicks = 0;
            idle(c);
            return;
        }
        // A bot that is already eating finishes its 32 ticks unless a threat, checked earlier in
        // decide, interrupts it.
        if ("ye".equals(c.mode)) return;

        // Yağma: önce atanmış hedefi bitir
        if ("yagma".equals(c.mode) && c.chestTarget != null && !looted.contains(c.chestTarget)) return;

        // A chest is chosen only when findAccessSpot returns a side cell for it. The claim is
        // entered into chestOwners before the bot starts walking.
        ChestSpot target = pickChestTarget(c);
        if (target != null) {
            class_2338 approach = findAccessSpot(target.spot, m.method_24515());
            if (approach != null) {
                releaseChest(c);
                c.chestTarget = target.spot;
                chestOwners.put(target.spot, c);
                moveTo(c, approach);
                c.mode = "yagma";
                c.modeTicks = 0;
                return;
            }
        }
        // During peace, bots wander within 20 of the centre and never hunt.
        if (peace) {
            // Barışta rastgele dolaş
            if (!"gez".equals(c.mode) || c.path.isEmpty()) {
                class_2338 spot = randomSpot(Math.min(safe, 20));
                if (spot != null) { moveTo(c, spot); c.mode = "gez"; }
            }
            return;
        }
        // Yeterince güçlüyse ya da final yaklaştıysa rakibe saldır
        class_1309 prey = findTarget(c, 60);
        // Hunting looks 60 blocks out. It attacks when the bot's score is at least 0.8 of the
        // prey's, when three or fewer are alive, or once the final has begun.
        if (prey != null && (combatScore(c) >= scoreOf(prey) * 0.8 || alive <= 3 || finalShown)) {
            c.mode = "savas";
            c.target = prey;
            c.repathTicks = 0;
            return;
        }
        // Yayı ve oku varsa yüksek bir sandığın yanında pusuya yat
        if (c.hasBow && c.arrows > 3 && !highChests.isEmpty() && !"pusu".equals(c.mode)) {
            // An archer with more than 3 arrows heads for the side cell of a random high chest,
            // provided that cell lies more than 2 inside border − 2.5. Once such a cell is found,
            // the mode is pusu whether or not a path exists.
            class_2338 high = highChests.get(random.nextInt(highChests.size()));
            class_2338 vantage = findAccessSpot(high, high);
            if (vantage != null
                    && Math.max(Math.abs(vantage.method_10263()), Math.abs(vantage.method_10260())) < safe - 2) {
                moveTo(c, vantage);
                c.mode = "pusu";
                if (!c.path.isEmpty()) return;
            }
        }
        // Pusudaysa yerinde bekle
        if ("pusu".equals(c.mode)) return;
        // Yapacak iş yoksa dolaş
        if (!"gez".equals(c.mode) || c.path.isEmpty()) {
            // Wandering keeps its current path and picks a new spot within 18 only when it has no
            // path or is not already wandering.
            class_2338 spot = randomSpot(Math.min(safe, 18));
            if (spot != null) { moveTo(c, spot); c.mode = "gez"; }
        }
    }

    /**
     * Removes the claim only while this bot still owns it, so a chest another bot has since
     * claimed stays claimed.
     */
    private void releaseChest(Contestant c) {
        if (c.chestTarget != null && chestOwners.get(c.chestTarget) == c) chestOwners.remove(c.chestTarget);
        c.chestTarget = null;
    }

    /**
     * The lowest score wins: distance plus 0.8 per block above BASE_Y, minus 10·aggression for
     * tier 2. Centre chests add 25 − 10·a for aggression under 0.4 and subtract 10·a + 4
     * otherwise. Another live bot's claim adds 30, noise adds 0..4, and chests beyond border − 2
     * are skipped. A centre chest 5 away at BASE_Y + 1 scores 27.8 at aggression 0.3 but −7.2 at
     * 0.9, before noise.
     */
    private ChestSpot pickChestTarget(Contestant c) {
        ChestSpot best = null;
        double bestScore = 1e9;
        double limit = getBorderRadius() - 2;
        for (ChestSpot chest : spots) {
            if (looted.contains(chest.spot)) continue;
            if (Math.max(Math.abs(chest.spot.method_10263()), Math.abs(chest.spot.method_10260())) > limit) continue;
            double distance = Math.sqrt(chest.spot.method_10262(c.entity.method_24515()));
            double heightPenalty = (chest.spot.method_10264() - BASE_Y) * 0.8;
            double score = distance + heightPenalty;
            // Saldırgan bot nadir sandığa yönelir; temkinli bot merkezden uzak durur
            if (chest.tier == 2) {
                score -= 10f * c.aggression
                        + (Math.hypot(chest.spot.method_10263(), chest.spot.method_10260()) < 4 ? (c.aggression < 0.4f ? -25 : 4) : 0);
            }
            Contestant owner = chestOwners.get(chest.spot);
            if (owner != null && owner != c && owner.isAlive()) score += 30;
            score += random.nextDouble() * 4;
            if (score < bestScore) { bestScore = score; best = chest; }
        }
        return best;
    }

    /**
     * Tries each side of the chest, in the direction set findPath steps through, at the chest's
     * level and one above and below. Returns the cell nearest to from by squared distance that
     * passes isSafeSpot, or null if none does.
     */
    private class_2338 findAccessSpot(class_2338 chest, class_2338 from) {
        class_2338 best = null;
        double bestDistance = 1e9;
        for (class_2350 side : class_2350.class_2353.field_11062) {
            for (int dy = -1; dy <= 1; dy++) {
                class_2338 spot = chest.method_10093(side).method_10086(dy);
                if (!isSafeSpot(spot)) continue;
                double distance = spot.method_10262(from);
                if (distance < bestDistance) { bestDistance = distance; best = spot; }
            }
        }
        return best;
    }

    /**
     * Walks until within 3.3 blocks of the chest (10.89 squared), or within 2.4 (5.76) while path
     * steps remain. When a path ends still too far away, it retries from a new side cell up to
     * three times, then marks the chest looted so no bot tries it again. On arrival it opens the
     * lid, waits, runs every stack through tryEquip, empties the chest and closes it.
     */
    private void loot(Contestant c) {
        class_11891 m = c.entity;
        if (c.chestTarget == null || looted.contains(c.chestTarget)) { c.mode = "bos"; releaseChest(c); return; }
        double distance = m.method_5707(class_243.method_24953(c.chestTarget));
        if (distance > 3.3 * 3.3 || !c.path.isEmpty() && distance > 5.76) {
            if (walk(c) && distance > 3.3 * 3.3) {
                class_2338 retry = findAccessSpot(c.chestTarget, m.method_24515());
                if (retry == null || ++c.modeTicks > 3) { looted.add(c.chestTarget); releaseChest(c); c.mode = "bos"; return; }
                moveTo(c, retry);
            }
            return;
        }
        idle(c);
        faceTarget(c, c.chestTarget);
        // The first arrival tick jumps modeTicks to 100, past any retry count, and sends the
        // chest's open event. The items are taken when the counter reaches 115, fifteen ticks
        // later.
        if (c.modeTicks < 100) {
            c.modeTicks = 100;
            runner.level.method_8427(c.chestTarget, runner.level.method_8320(c.chestTarget).method_26204(), 1, 1);
            runner.playSound("minecraft:block.chest.open", c.chestTarget.method_10263(), c.chestTarget.method_10264(), c.chestTarget.method_10260(), 0.7f, 1f);
            m.method_23667(class_1268.field_5808, true);
            return;
        }
        c.modeTicks++;
        if (c.modeTicks < 115) return;
        class_2338 chest = c.chestTarget;
        // The chest is marked before its items are taken, so other bots drop it from their choices
        // at once.
        looted.add(chest);
        releaseChest(c);
        boolean gained = false;
        if (runner.level.method_8321(chest) instanceof class_2595 inv) {
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 stack = inv.method_5438(i);
                if (stack.method_7960()) continue;
                gained |= tryEquip(c, stack.method_7972());
                inv.method_5447(i, class_1799.field_8037);
            }
            inv.method_5431();
        }
        runner.level.method_8427(chest, runner.level.method_8320(chest).method_26204(), 1, 0);
        runner.playSound("minecraft:block.chest.close", chest.method_10263(), chest.method_10264(), chest.method_10260(), 0.6f, 1f);
        applyEquipment(c);
        if (gained) {
            String line = c.attackDamage >= 7 ? "Elmas kılıç!" : c.attackDamage >= 6 ? "Demir silah!"
                    : armorTotal(c) >= 10 ? "Zırh tamam!" : pickLine(FOUND_LINES);
            showBubble(c, line, class_124.field_1075, 40);
            runner.spawnParticles("minecraft:happy_villager", m.method_23317(), m.method_23318() + 2, m.method_23321(), 0.3, 0.3, 0.3, 0, 6);
        }
        c.mode = "bos";
    }

    /**
     * Eating lasts 32 ticks, with a sound and particles every 6. A golden apple is used when
     * health is under 12 or no plain food remains; it heals 9 and adds two effects for 120 s and 5
     * s. Plain food heals 6. Afterwards the weapon returns to the hand and the mode goes back to
     * bos.
     */
    private void eat(Contestant c) {
        class_11891 m = c.entity;
        idle(c);
        boolean golden = c.goldenApples > 0 && (m.method_6032() < 12 || c.food <= 0);
        setMainHand(c, golden ? class_1802.field_8463 : class_1802.field_8229);
        c.eatTicks++;
        if (c.eatTicks % 6 == 0) {
            runner.playSound("minecraft:entity.generic.eat", m.method_23317(), m.method_23318(), m.method_23321(), 0.6f, 0.9f + random.nextFloat() * 0.3f);
            runner.spawnParticles("minecraft:item{item:\"" + (golden ? "golden_apple" : "bread") + "\"}",
                    m.method_23317(), m.method_23318() + 1.5, m.method_23321(), 0.15, 0.1, 0.15, 0.05, 4);
        }
        if (c.eatTicks >= 32) {
            if (golden) {
                c.goldenApples--;
                m.method_6025(9f);
                m.method_6092(new class_1293(class_1294.field_5898, 20 * 120, 0));
                m.method_6092(new class_1293(class_1294.field_5924, 20 * 5, 1));
            } else {
                c.food--;
                m.method_6025(6f);
            }
            setMainHand(c, c.weapon);
            c.mode = "bos";
            c.eatTicks = 0;
        }
    }

    /**
     * Zeroes the entity's movement inputs and sprint so it stands still. Code that runs later in
     * the same tick may set them again.
     */
    private void idle(Contestant c) {
        c.entity.field_6212 = 0;
        c.entity.field_6250 = 0;
        c.entity.method_6125(0);
        c.entity.method_5728(false);
    }

    // Tehditten uzağa, sınırın içinde bir noktaya koş
    private void flee(Contestant c) {
        // Runs while the threat lives: within 2.4 blocks the bot turns to fight, and past 18 it
        // stops fleeing. Every 25 ticks, or once out of path, it aims 12 blocks away from the
        // threat with up to ±0.7 rad of jitter. It tries 8 times for a surface spot inside border
        // − 3, then falls back to a random spot.
        class_11891 m = c.entity;
        class_1309 threat = c.target;
        if (threat == null || !threat.method_5805()) {
            c.mode = "bos";
            return;
        }
        double distance = Math.sqrt(threat.method_5858(m));
        if (distance < 2.4) {
            attack(c);
            return;
        }
        if (distance > 18) {
            // By operator precedence this reads (no food and no apples) or health ≥ 22, which
            // gives bos; otherwise the bot eats.
            c.mode = c.food <= 0 && c.goldenApples <= 0 || m.method_6032() >= 22 ? "bos" : "ye";
            c.eatTicks = 0;
            return;
        }
        if (--c.repathTicks <= 0 || c.path.isEmpty()) {
            // Horizontal vector from the threat to this bot. When the two stand on the same spot,
            // the direction falls back to +x.
            class_243 away = m.method_73189().method_1020(threat.method_73189()).method_18805(1.0, 0.0, 1.0);
            if (away.method_1027() < 0.01) away = new class_243(1.0, 0.0, 0.0);
            class_243 dir = away.method_1029();
            double limit = getBorderRadius() - 3;
            class_2338 escape = null;
            for (int i = 0; i < 8 && escape == null; i++) {
                double angle = Math.atan2(dir.field_1350, dir.field_1352) + (random.nextDouble() - 0.5) * 1.4;
                double x = m.method_23317() + Math.cos(angle) * 12;
                double z = m.method_23321() + Math.sin(angle) * 12;
                if (Math.max(Math.abs(x), Math.abs(z)) <= limit) {
                    escape = findSurfaceSpot((int) Math.floor(x), (int) Math.floor(z));
                }
            }
            if (escape == null) escape = randomSpot(limit);
            if (escape != null) moveTo(c, escape);
            c.repathTicks = 25;
        }
        m.method_5728(true);
        // Sprints at speed + 0.05 and turns its head back toward the threat for 8 ticks out of
        // every 30.
        walkPath(c, c.speed + 0.05f);
        // arada bir omzunun üstünden geriye bak
        if ((tick + c.offset) % 30 < 8) m.method_5847(yawTo(m, threat.method_73189()));
    }

    /**
     * Drops the target when it is gone, dying, or an eliminated fighter, then chooses between bow
     * and melee. Archers shoot at a visible target 6 to 22 blocks away when it is beyond 9 or
     * their melee damage is 5 or less. So at 8 blocks an iron sword (6) closes in, while a stone
     * sword (5) shoots.
     */
    private void attack(Contestant c) {
        class_11891 m = c.entity;
        class_1309 target = c.target;
        if (target == null || !target.method_5805() || target.method_29504()
                || (target instanceof class_11891 tm)
                && (findByEntity(tm) != null && !findByEntity(tm).isAlive())) {
            c.mode = "bos";
            c.target = null;
            setMainHand(c, c.weapon);
            return;
        }
        double distance = Math.sqrt(target.method_5858(m));
        boolean los = hasLineOfSight(m, target);
        if (c.hasBow && c.arrows > 0 && los && distance > 6 && distance < 22
                && (distance > 9 || c.attackDamage <= 5)) {
            idle(c);
            c.path.clear();
            setMainHand(c, class_1802.field_8102);
            faceVector(c, target.method_33571());
            if (c.shootCooldown <= 0) {
                shootArrow(c, target);
                // 22 to 33 ticks between arrows.
                c.shootCooldown = 22 + random.nextInt(12);
            }
            return;
        }
        setMainHand(c, c.weapon);
        // Beyond 2.7 blocks the bot chases, repathing every 8 ticks and sprinting beyond 4. With
        // no path and the target under 6 blocks away, it walks straight at the target.
        if (distance > 2.7) {
            if (--c.repathTicks <= 0 || c.path.isEmpty()) {
                moveTo(c, target.method_24515());
                c.repathTicks = 8;
            }
            boolean far = distance > 4;
            m.method_5728(far);
            if (!walkPath(c, c.speed + 0.035f) || c.path.isEmpty()) {
                if (c.path.isEmpty() && distance < 6) {
                    // yol bulunamadıysa hedefe doğrudan yürü
                    faceVector(c, target.method_73189());
                    m.field_6250 = 1f;
                    m.method_6125(c.speed + 0.03f);
                }
            }
            return;
        }
        // Menzilde: etrafında dön ve vur
        c.path.clear();
        m.method_5728(false);
        faceVector(c, target.method_73189());
        m.method_6125(c.speed * 0.8f);
        m.field_6250 = distance > 2.2 ? 0.6f : 0f;
        // Strafes left or right, switching every 25 ticks, with the phase shifted per bot by
        // offset.
        m.field_6212 = (tick / 25 + c.offset) % 2 == 0 ? 0.5f : -0.5f;
        if (c.attackCooldown > 0) return;
        // A hit has a 25% crit chance when method_24828 holds. Damage is attackDamage · 0.7 · 1.5
        // on a crit · 0.85..1.15, so an iron sword (6) deals 3.57 to 4.83, or 5.36 to 7.25 on a
        // crit. The next hit waits attackPeriod + 6..11 ticks, which is 18 to 23 for a sword.
        boolean crit = m.method_24828() && random.nextFloat() < 0.25f;
        float damage = c.attackDamage * 0.7f * (crit ? 1.5f : 1f) * (0.85f + random.nextFloat() * 0.3f);
        m.method_23667(class_1268.field_5808, true);
        target.method_64397(runner.level, runner.level.method_48963().method_48812(m), damage);
        target.method_6005(0.35, m.method_23317() - target.method_23317(), m.method_23321() - target.method_23321());
        runner.playSound(crit ? "minecraft:entity.player.attack.crit" : "minecraft:entity.player.attack.strong",
                target.method_23317(), target.method_23318(), target.method_23321(), 0.9f, 0.9f + random.nextFloat() * 0.2f);
        if (crit) runner.spawnParticles("minecraft:crit", target.method_23317(), target.method_23318() + 1.2, target.method_23321(), 0.3, 0.3, 0.3, 0.2, 10);
        c.attackCooldown = c.attackPeriod + 6 + random.nextInt(6);
        if (crit) {
            m.method_18799(m.method_18798().method_1031(0, 0.3, 0));
        }
        if (random.nextInt(6) == 0) showBubble(c, pickLine(ATTACK_LINES), class_124.field_1065, 30);
    }

    /**
     * Starts 0.6 along the look vector from the eye point and aims at the target's
     * method_23323(0.5) height. Gaussian error on x and z is scaled by spread, horizontal distance
     * and 0.1. The aim is raised by 0.12 per block of horizontal distance, 1.2 at 10 blocks, and
     * the vector is scaled to speed 2.2.
     */
    private void shootArrow(Contestant c, class_1309 target) {
        class_11891 m = c.entity;
        m.method_23667(class_1268.field_5808, true);
        class_243 eye = m.method_33571().method_1019(m.method_5720().method_1021(0.6));
        double dx = target.method_23317() - eye.field_1352;
        double dy = target.method_23323(0.5) - eye.field_1351;
        double dz = target.method_23321() - eye.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Spread shrinks with aim. Aim 2.0 gives 0.29, so at 10 blocks the aim error has a
        // 0.29-block deviation per axis. Near the top of the aim range it is about zero.
        double spread = 0.05 + (6f - c.aim) * 0.06;
        dx += random.nextGaussian() * spread * horizontal * 0.1;
        dz += random.nextGaussian() * spread * horizontal * 0.1;
        double speed = 2.2;
        double gravityComp = horizontal * 0.12;
        dy += gravityComp;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double vx = dx / len * speed, vy = dy / len * speed, vz = dz / len * speed;
        // Oku komutla çağır, etiketinden bulup sahibini ata
        String arrowTag = "mvskok" + random.nextInt(1_000_000);
        // The arrow is summoned by command with a random tag, then found within 2 blocks, given
        // this bot as owner and stripped of the tag; pickup:0b keeps it from being picked up.
        runner.execute(String.format(java.util.Locale.ROOT,
                "summon arrow %.2f %.2f %.2f {Tags:[\"%s\"],Motion:[%.3f,%.3f,%.3f],pickup:0b,damage:2.2d}",
                eye.field_1352, eye.field_1351, eye.field_1350, arrowTag, vx, vy, vz));
        for (class_1297 e : runner.level.method_8335(null, new class_238(class_2338.method_49638(eye)).method_1014(2.0))) {
            if (e.method_5752().contains(arrowTag) && e instanceof class_1676 proj) {
                proj.method_7432(m);
                e.method_5738(arrowTag);
            }
        }
        runner.playSound("minecraft:entity.arrow.shoot", m.method_23317(), m.method_23318(), m.method_23321(), 0.8f, 1f);
        c.arrows--;
    }

    // ------------------------------------------------------------------
    // HEDEF ARAMA / GÖRÜŞ / YOL
    // ------------------------------------------------------------------

    private class_1309 findTarget(Contestant c, double range) {
        // Returns the nearest live fighter within range. Fighters under 6 blocks (36 squared) need
        // no sight check; farther ones need line of sight unless range exceeds 30, so long hunts
        // see through walls. A live giant zombie wins if it is nearer and within 10 blocks.
        class_1309 best = null;
        double bestDistance = range * range;
        for (Contestant other : contestants) {
            if (other == c || !other.isAlive()) continue;
            double distance = other.entity.method_5858(c.entity);
            if (distance >= bestDistance) continue;
            if (distance < 36 || hasLineOfSight(c.entity, other.entity) || range > 30) {
                bestDistance = distance;
                best = other.entity;
            }
        }
        // Dev zombiler de hedef
        for (class_1308 z : devZombies) {
            if (!z.method_5805()) continue;
            double distance = z.method_5858(c.entity);
            if (distance < bestDistance && distance < 100) { bestDistance = distance; best = z; }
        }
        return best;
    }

    private boolean hasLineOfSight(class_1309 from, class_1309 to) {
        return runner.level.method_17742(new class_3959(
                from.method_33571(), to.method_33571(), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, from)).method_17783() == class_239.class_240.field_1333;
    }

    // Üstünde durulabilecek katı, sıvısız blok
    private boolean isStandable(class_2338 pos) {
        class_2680 state = runner.level.method_8320(pos);
        return !state.method_26215()
                && !state.method_26220(runner.level, pos).method_1110()
                && state.method_26227().method_15769();
    }

    // İçinden geçilebilen boş alan (örümcek ağı hariç)
    private boolean isFreeSpace(class_2338 pos) {
        class_2680 state = runner.level.method_8320(pos);
        return state.method_26220(runner.level, pos).method_1110() && state.method_26227().method_15769()
                && !state.method_27852(class_2246.field_10343);
    }

    // Çit ve duvar üstü sayılmaz
    private boolean isSafeSpot(class_2338 feet) {
        // A cell can be stood in when the block under it is standable, the cell and the one above
        // are free space, and the floor is neither class_2354 nor class_2544, so paths also avoid
        // those two floor types.
        return isStandable(feet.method_10074()) && isFreeSpace(feet) && isFreeSpace(feet.method_10084())
                && !(runner.level.method_8320(feet.method_10074()).method_26204() instanceof class_2354)
                && !(runner.level.method_8320(feet.method_10074()).method_26204() instanceof class_2544);
    }

    /**
     * Scans down from BASE_Y + 12 to BASE_Y − 1 and returns the highest cell that passes, which
     * can be a roof rather than the ground.
     */
    private class_2338 findSurfaceSpot(int x, int z) {
        for (int y = BASE_Y + 12; y >= BASE_Y - 1; y--) {
            class_2338 feet = new class_2338(x, y, z);
            if (isSafeSpot(feet)) return feet;
        }
        return null;
    }

    /**
     * Samples 40 points spread evenly over a disk, where the square root spreads them by area,
     * with a radius of at least 2, always at ground height BASE_Y + 1. It then falls back to (3,
     * BASE_Y + 1, 0) on the centre paving, and returns null if even that fails.
     */
    private class_2338 randomSpot(double radius) {
        for (int i = 0; i < 40; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double r = Math.sqrt(random.nextDouble()) * Math.max(2, radius);
            int x = (int) Math.floor(Math.cos(angle) * r);
            int z = (int) Math.floor(Math.sin(angle) * r);
            class_2338 feet = new class_2338(x, BASE_Y + 1, z);
            if (isSafeSpot(feet)) return feet;
        }
        class_2338 fallback = new class_2338(3, BASE_Y + 1, 0);
        return isSafeSpot(fallback) ? fallback : null;
    }

    // A* arama; hedefe ulaşılamazsa en yakın noktaya giden yol döner
    private List<class_2338> findPath(class_2338 start, class_2338 goal) {
        // A* over cells that pass isSafeSpot, moving one cell sideways with an optional step up or
        // down. Queue entries hold {priority, index into nodes}. A cell can be queued again at a
        // lower cost, and stale entries are still expanded when polled. The search stops after
        // 3500 expansions.
        PriorityQueue<long[]> open = new PriorityQueue<>(Comparator.comparingLong(n -> n[0]));
        Map<class_2338, class_2338> parents = new HashMap<>();
        Map<class_2338, Integer> cost = new HashMap<>();
        List<class_2338> nodes = new ArrayList<>();
        cost.put(start, 0);
        nodes.add(start);
        open.add(new long[]{0, 0});
        class_2338 closest = start;
        int bestHeuristic = Integer.MAX_VALUE;
        int explored = 0;
        while (!open.isEmpty() && explored++ < 3500) {
            long[] entry = open.poll();
            class_2338 current = nodes.get((int) entry[1]);
            int distance = current.method_19455(goal);
            if (distance < bestHeuristic) { bestHeuristic = distance; closest = current; }
            if (distance <= 1 || (Math.abs(current.method_10263() - goal.method_10263()) <= 1
                    && Math.abs(current.method_10260() - goal.method_10260()) <= 1 && Math.abs(current.method_10264() - goal.method_10264()) <= 1)) {
                return buildPath(parents, current);
            }
            for (class_2350 dir : class_2350.class_2353.field_11062) {
                for (int dy = -1; dy <= 1; dy++) {
                    class_2338 next = current.method_10069(dir.method_10148(), dy, dir.method_10165());
                    // Steps outside BASE_Y − 2 .. BASE_Y + 13 are never considered.
                    if (next.method_10264() < BASE_Y - 2 || next.method_10264() > BASE_Y + 13) continue;
                    if (!isSafeSpot(next)) continue;
                    // tırmanırken ve inerken baş hizası boş olmalı
                    if (dy == 1 && !isFreeSpace(current.method_10086(2))) continue;
                    if (dy == -1 && !isFreeSpace(next.method_10086(2))) continue;
                    // Flat steps cost 10 and climbs or drops 14, so the route prefers level
                    // ground.
                    int newCost = cost.get(current) + 10 + (dy == 0 ? 0 : 4);
                    if (newCost >= cost.getOrDefault(next, Integer.MAX_VALUE)) continue;
                    cost.put(next, newCost);
                    parents.put(next, current);
                    nodes.add(next);
                    // The estimate adds 10 per unit of method_19455 distance to the goal, the same
                    // scale as one flat step.
                    open.add(new long[]{newCost + 10L * next.method_19455(goal), nodes.size() - 1});
                }
            }
        }
        // When the goal was not reached, returns the path to the cell with the best estimate, or
        // null when that cell is still the start.
        return closest.equals(start) ? null : buildPath(parents, closest);
    }

    /**
     * Follows parent links from the end back to the start, inserting each cell at the front, then
     * drops the start itself, so start → A → B yields [A, B].
     */
    private static List<class_2338> buildPath(Map<class_2338, class_2338> parents, class_2338 end) {
        List<class_2338> result = new ArrayList<>();
        for (class_2338 cursor = end; cursor != null; cursor = parents.get(cursor)) result.add(0, cursor);
        if (!result.isEmpty()) result.remove(0);
        return result;
    }

    /**
     * Plans from the block 0.2 above the feet. If that cell fails isSafeSpot, the first neighbour
     * in the direction set that passes is used instead. A failed search leaves an empty path,
     * which walkPath reports as arrived.
     */
    private void moveTo(Contestant c, class_2338 target) {
        c.moveTarget = target;
        // Ayağın altı güvenli değilse komşu güvenli bloktan başla
        class_2338 from = class_2338.method_49637(c.entity.method_23317(), c.entity.method_23318() + 0.2, c.entity.method_23321());
        if (!isSafeSpot(from)) {
            for (class_2350 d : class_2350.class_2353.field_11062) {
                if (isSafeSpot(from.method_10093(d))) { from = from.method_10093(d); break; }
            }
        }
        List<class_2338> route = findPath(from, target);
        c.path = route == null ? new ArrayList<>() : route;
        c.stuckTicks = 0;
        c.bestDistance = Double.MAX_VALUE;
    }

    private boolean walk(Contestant c) {
        return walkPath(c, c.speed);
    }

    // Yol bittiğinde true döner
    private boolean walkPath(Contestant c, float speed) {
        // Steers toward the first path cell and pops it once within about 0.39 blocks horizontally
        // (0.15 squared) and 1.2 vertically. Jumps when field_5976 is set or the step is more than
        // 0.4 above the feet. If 50 ticks pass without the squared distance improving by 0.02, the
        // step is dropped; if the bot was within 2 blocks of it and the cell passes isSafeSpot,
        // the bot is placed on it.
        class_11891 m = c.entity;
        m.field_6212 = 0;
        if (c.path.isEmpty()) {
            m.field_6250 = 0;
            m.method_6125(0);
            return true;
        }
        class_2338 step = c.path.get(0);
        double tx = step.method_10263() + 0.5, tz = step.method_10260() + 0.5;
        double dx = tx - m.method_23317(), dz = tz - m.method_23321();
        double distance = dx * dx + dz * dz;
        if (distance < 0.15 && Math.abs(step.method_10264() - m.method_23318()) < 1.2) {
            c.path.remove(0);
            c.stuckTicks = 0;
            c.bestDistance = Double.MAX_VALUE;
            if (c.path.isEmpty()) { m.field_6250 = 0; m.method_6125(0); return true; }
            return false;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        m.method_36456(yaw);
        m.method_5847(yaw);
        m.field_6283 = yaw;
        m.method_6125(speed);
        m.field_6250 = 1f;
        m.method_6100(m.field_5976 || step.method_10264() > m.method_23318() + 0.4);
        // Takılırsa adımı atla; adım yakınsa oraya ışınlan
        if (distance < c.bestDistance - 0.02) { c.bestDistance = distance; c.stuckTicks = 0; }
        else if (++c.stuckTicks > 50) {
            c.stuckTicks = 0;
            c.bestDistance = Double.MAX_VALUE;
            c.path.remove(0);
            if (distance < 4 && isSafeSpot(step)) {
                m.method_5859(step.method_10263() + 0.5, step.method_10264(), step.method_10260() + 0.5);
                m.field_6017 = 0.0;
            }
            if (c.path.isEmpty()) { m.field_6250 = 0; m.method_6125(0); return true; }
        }
        return false;
    }

    /**
     * Turns the body and head toward the block's centre and pitches toward it from an eye height
     * of 1.6.
     */
    private void faceTarget(Contestant c, class_2338 target) {
        double dx = target.method_10263() + 0.5 - c.entity.method_23317();
        double dz = target.method_10260() + 0.5 - c.entity.method_23321();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        c.entity.method_36456(yaw);
        c.entity.method_5847(yaw);
        c.entity.field_6283 = yaw;
        double dy = target.method_10264() + 0.5 - (c.entity.method_23318() + 1.6);
        double flat = Math.hypot(dx, dz);
        c.entity.method_36457((float) -Math.toDegrees(Math.atan2(dy, flat)));
    }

    /**
     * The yaw formula used throughout: atan2(dz, dx) in degrees, minus 90.
     */
    private static float yawTo(class_1297 entity, class_243 point) {
        return (float) (Math.toDegrees(Math.atan2(point.field_1350 - entity.method_23321(), point.field_1352 - entity.method_23317())) - 90f);
    }

    private void faceVector(Contestant c, class_243 point) {
        float yaw = yawTo(c.entity, point);
        c.entity.method_36456(yaw);
        c.entity.method_5847(yaw);
        c.entity.field_6283 = yaw;
    }

    private String pickLine(String[] lines) { return lines[random.nextInt(lines.length)]; }

    // ------------------------------------------------------------------
    // HEDİYE EFEKTLERİ
    // ------------------------------------------------------------------

    @Override
    protected void applyEffect(String effectId, GiftEvent event) {
        // Routes a gift; yildiz, sok and meteor are the big effects. Outside play, big effects are
        // held in pendingEvents, after seating an unknown sender. A live fighter's gift, or any
        // big effect during play, applies at once. A seated sender who is dead is queued for the
        // next round. An unknown sender is seated first: katil stops there, and any other gift
        // applies to the new fighter, the lobby version during the lobby.
        boolean bigEffect = effectId.equals("yildiz") || effectId.equals("sok") || effectId.equals("meteor");
        Contestant c = findById(event.viewerId());
        // Tur dışında gelen büyük etkiler bekletilir, barış bitince uygulanır
        if (bigEffect && phase != Phase.OYUN) {
            if (c == null) handleJoin(event);
            pendingEvents.add(new QueuedEffect(effectId, event));
            return;
        }
        if (bigEffect || c != null && c.isAlive()) {
            applyPerk(effectId, event, c);
        } else {
            if (c != null) { queueForNextRound(event); return; }
            c = handleJoin(event);
            if (effectId.equals("katil")) return;
            if (c == null || !c.isAlive()) return;
            if (phase == Phase.LOBI) applyLobbyPerk(c, effectId);
            else applyPerk(effectId, event, c);
        }
    }

    /**
     * During play, katil adds one food and heals 3, and guc and vurus arrive by airdrop. kalkan
     * refills health and adds an effect for 200 ticks at amplifier 1. The big three act on other
     * fighters rather than on c, which may be null for them.
     */
    private void applyPerk(String effectId, GiftEvent event, Contestant c) {
        switch (effectId) {
            case "katil" -> {
                if (!c.isAlive()) return;
                if (phase == Phase.LOBI) {
                    showBubble(c, "Hazırım!", class_124.field_1065, 30);
                    return;
                }
                c.food++;
                c.entity.method_6025(3f);
                runner.spawnParticles("minecraft:heart", c.entity.method_23317(), c.entity.method_23318() + 2, c.entity.method_23321(),
                        0.3, 0.2, 0.3, 0, 3);
            }
            case "guc" -> deliverGift(c, () -> {
                class_1799 loot = rollLoot(RARE_LOOT);
                int i = 0;
                // Rolls rare loot up to five times until one roll is a visible upgrade. Rolls of
                // arrows or food still add to the counters, even though tryEquip returns false for
                // them.
                while (i < 4 && !tryEquip(c, loot.method_7972())) { loot = rollLoot(RARE_LOOT); i++; }
                applyEquipment(c);
                showBubble(c, "Sponsor geldi!", class_124.field_1075, 40);
            });
            case "kalkan" -> {
                c.entity.method_6033(c.entity.method_6063());
                c.entity.method_6092(new class_1293(class_1294.field_5907, 200, 1));
                runner.spawnParticles("minecraft:totem_of_undying", c.entity.method_23317(), c.entity.method_23318() + 1, c.entity.method_23321(),
                        0.4, 0.6, 0.4, 0.3, 30);
                runner.playSound("minecraft:item.totem.use", c.entity.method_23317(), c.entity.method_23318(), c.entity.method_23321(), 0.5f, 1.3f);
                showBubble(c, "Can doldu!", class_124.field_1060, 40);
                setFocus(c, 60);
            }
            case "vurus" -> deliverGift(c, () -> {
                // A bot that already has a bow gets a weapon, applied only if it is stronger, plus
                // 6 arrows; one without a bow gets a bow and 12 arrows.
                if (c.hasBow) {
                    tryEquip(c, new class_1799(class_1802.field_8802));
                    c.arrows += 6;
                    showBubble(c, "Elmas kılıç!", class_124.field_1075, 50);
                } else {
                    c.hasBow = true;
                    c.arrows += 12;
                    showBubble(c, "Yay ve ok!", class_124.field_1075, 50);
                }
                applyEquipment(c);
            });
            case "yildiz" -> strike(event);
            case "sok" -> spawnDevZombie(event);
            case "meteor" -> meteorShower(event);
            default -> { }
        }
    }

    /**
     * Lobby gifts apply gear at once, with no airdrop. kalkan here only fills an empty chestplate
     * slot.
     */
    private void applyLobbyPerk(Contestant c, String effectId) {
        switch (effectId) {
            case "guc" -> { class_1799 loot = rollLoot(RARE_LOOT); int i = 0; while (i < 4 && !tryEquip(c, loot.method_7972())) { loot = rollLoot(RARE_LOOT); i++; } }
            case "vurus" -> { c.hasBow = true; c.arrows += 12; }
            case "kalkan" -> { if (c.armor[1] == null) c.armor[1] = class_1802.field_8873; }
        }
        applyEquipment(c);
        showBubble(c, "Hazırım!", class_124.field_1075, 40);
    }

    // Hediye sandığı havadan yere düşer, açılır
    private void deliverGift(Contestant c, Runnable onOpen) {
        // Summons a display crate 16 blocks above the fighter's position at send time. After 2
        // ticks it is moved to 1.2 above, gliding over the 25-tick teleport duration. At tick 28
        // it is removed and onOpen runs if the fighter still lives, wherever it has moved since.
        if (!c.isAlive()) return;
        class_243 at = c.entity.method_73189();
        String tag = "mvskp" + random.nextInt(1_000_000);
        runner.execute(String.format(java.util.Locale.ROOT,
                "summon block_display %.2f %.2f %.2f {Tags:[\"mvskpaket\",\"%s\"],block_state:{Name:\"minecraft:chest\"},teleport_duration:25,transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f],translation:[-0.5f,0f,-0.5f],scale:[1f,1f,1f]}}",
                at.field_1352, at.field_1351 + 16, at.field_1350, tag));
        GameController.scheduleTask(2, () -> runner.executeSilently(
                String.format(java.util.Locale.ROOT, "tp @e[tag=%s] %.2f %.2f %.2f", tag, at.field_1352, at.field_1351 + 1.2, at.field_1350)));
        setFocus(c, 70);
        GameController.scheduleTask(28, () -> {
            runner.executeSilently("kill @e[tag=" + tag + "]");
            runner.spawnParticles("minecraft:firework", at.field_1352, at.field_1351 + 1.5, at.field_1350, 0.3, 0.3, 0.3, 0.1, 20);
            runner.playSound("minecraft:block.chest.open", at.field_1352, at.field_1351, at.field_1350, 0.8f, 1.2f);
            if (c.isAlive()) onOpen.run();
        });
    }

    /**
     * Returns the live fighter with the highest combatScore other than the sender; on a tie the
     * earlier one stays.
     */
    private Contestant strongestRival(String exceptId) {
        Contestant best = null;
        double bestScore = -1;
        for (Contestant c : contestants) {
            if (!c.isAlive() || c.id.equals(exceptId)) continue;
            double score = combatScore(c);
            if (score > bestScore) { bestScore = score; best = c; }
        }
        return best;
    }

    /**
     * Summons a lightning bolt at the strongest rival, and the rival also takes 5 damage directly.
     */
    private void strike(GiftEvent event) {
        if (phase != Phase.OYUN) return;
        Contestant target = strongestRival(event.viewerId());
        if (target == null) return;
        class_243 at = target.entity.method_73189();
        runner.execute(String.format(java.util.Locale.ROOT, "summon lightning_bolt %.2f %.2f %.2f", at.field_1352, at.field_1351, at.field_1350));
        // yıldırımdan bağımsız ek hasar
        target.entity.method_64397(runner.level, runner.level.method_48963().method_48831(), 5f);
        showBubble(target, "Ah!", class_124.field_1061, 30);
        runner.showChat(CommandRunner.styledText("⚡ " + CommandRunner.trimName(event.nick()) + " · yıldırım → " + CommandRunner.trimName(target.displayName),
                class_124.field_1054));
        setFocus(target, 50);
    }

    /**
     * Tries the surface at a random angle on radius min(border − 3, 28), then any random ground
     * spot. The summoned husk is scaled 2×, has 60 health and 6 attack damage, and is tracked once
     * found by its tag within 3 blocks.
     */
    private void spawnDevZombie(GiftEvent event) {
        if (phase != Phase.OYUN) return;
        // Adanın dış kısmında rastgele bir noktaya
        double angle = random.nextDouble() * Math.PI * 2;
        double r = Math.min(getBorderRadius() - 3, 28);
        class_2338 spot = findSurfaceSpot((int) (Math.cos(angle) * r), (int) (Math.sin(angle) * r));
        if (spot == null) spot = randomSpot(getBorderRadius() - 3);
        if (spot == null) return;
        String label = "Dev · " + CommandRunner.trimName(event.nick());
        runner.execute(String.format(java.util.Locale.ROOT,
                "summon husk %d.5 %d %d.5 {Tags:[\"mvskdev\"],PersistenceRequired:1b,CustomName:{text:\"%s\",color:\"dark_green\",bold:1b},CustomNameVisible:1b,attributes:[{id:\"minecraft:scale\",base:2.0d},{id:\"minecraft:max_health\",base:60d},{id:\"minecraft:attack_damage\",base:6d},{id:\"minecraft:movement_speed\",base:0.27d},{id:\"minecraft:follow_range\",base:40d},{id:\"minecraft:knockback_resistance\",base:0.8d}],Health:60f}",
                spot.method_10263(), spot.method_10264(), spot.method_10260(), CommandRunner.escapeJson(label)));
        for (class_1297 e : runner.level.method_8335(null, new class_238(spot).method_1014(3.0))) {
            if (e instanceof class_1308 z && e.method_5752().contains("mvskdev") && !devZombies.contains(z)) {
                devZombies.add(z);
            }
        }
        runner.spawnParticles("minecraft:large_smoke", spot.method_10263() + 0.5, spot.method_10264() + 1, spot.method_10260() + 0.5,
                0.6, 1.0, 0.6, 0.02, 30);
        runner.showTitle("DEV ZOMBİ!", CommandRunner.trimName(event.nick()) + " gönderdi", "dark_green");
        runner.playSoundForAll("minecraft:entity.zombie.ambient", 1f, 0.5f);
    }

    /**
     * Removes dead zombies and points each live one at the nearest live fighter by squared
     * distance. A zombie beyond border + 1 takes 3 damage on each call, which is every 20 ticks.
     */
    private void retargetZombies() {
        devZombies.removeIf(z -> !z.method_5805());
        for (class_1308 zombie : devZombies) {
            Contestant nearest = null;
            double best = 1e9;
            for (Contestant c : contestants) {
                if (!c.isAlive()) continue;
                double d = c.entity.method_5858(zombie);
                if (d < best) { best = d; nearest = c; }
            }
            if (nearest != null && zombie.method_5968() != nearest.entity) zombie.method_5980(nearest.entity);
            if (Math.max(Math.abs(zombie.method_23317()), Math.abs(zombie.method_23321())) > getBorderRadius() + 1) {
                zombie.method_64397(runner.level, runner.level.method_48963().method_51846(), 3f);
            }
        }
    }

    // Gönderene güçlü teçhizat, rastgele rakiplere ateş topu
    private void meteorShower(GiftEvent event) {
        // The sender gets an airdrop: a weapon and armour tried through tryEquip, a bow, 16
        // arrows, 2 golden apples and full health. Up to five other live fighters, in shuffled
        // order, each get a fireball dropped from 22 above with a Gaussian scatter of 1.5, at
        // ticks 10, 24, 38, 52 and 66.
        if (phase != Phase.OYUN) return;
        // The sender's own contestant gets the gear and is never a fireball target.
        Contestant sender = findById(event.viewerId());
        if (sender != null && sender.isAlive()) {
            deliverGift(sender, () -> {
                tryEquip(sender, new class_1799(class_1802.field_8802));
                tryEquip(sender, new class_1799(class_1802.field_8058));
                for (class_1792 item : new class_1792[]{class_1802.field_8743, class_1802.field_8396, class_1802.field_8660}) {
                    tryEquip(sender, new class_1799(item));
                }
                sender.hasBow = true;
                sender.arrows += 16;
                sender.goldenApples += 2;
                sender.entity.method_6033(sender.entity.method_6063());
                applyEquipment(sender);
                showBubble(sender, "Efsane teçhizat!", class_124.field_1076, 60);
            });
        }
        runner.showTitle("METEOR YAĞMURU!", CommandRunner.trimName(event.nick()), "light_purple");
        List<Contestant> targets = new ArrayList<>();
        for (Contestant c : contestants) if (c.isAlive() && c != sender) targets.add(c);
        Collections.shuffle(targets, random);
        for (int i = 0; i < Math.min(5, targets.size()); i++) {
            Contestant target = targets.get(i);
            GameController.scheduleTask(10 + i * 14, () -> {
                if (!target.isAlive()) return;
                class_243 at = target.entity.method_73189();
                runner.execute(String.format(java.util.Locale.ROOT,
                        "summon fireball %.2f %.2f %.2f {ExplosionPower:1b,Motion:[0.0,-1.6,0.0],acceleration_power:0.1d}",
                        at.field_1352 + random.nextGaussian() * 1.5, at.field_1351 + 22, at.field_1350 + random.nextGaussian() * 1.5));
            });
        }
    }

    // ------------------------------------------------------------------
    // KAMERA
    // ------------------------------------------------------------------

    private String cameraFocusId = "";
    /**
     * cameraFocusId is "genel" while the overview shows, a fighter's id while following that
     * fighter, and empty to force the next update to re-apply its choice; cameraFocus is the
     * fighter being followed.
     */
    private Contestant cameraFocus;
    /**
     * focusTicks is how long the current subject is kept and cameraHold how long a wide shot is
     * held. updateCamera lowers both by 5 because it runs every fifth tick.
     */
    private int focusTicks;
    private int cameraHold;
    /**
     * Tick of the last scheduled wide shot; another is taken only after more than 800 ticks.
     */
    private int lastWideShot;

    /**
     * Keeps the longer of the current and the requested focus time and cancels any wide-shot hold,
     * so gift and kill moments cut in at once.
     */
    private void setFocus(Contestant c, int ticks) {
        if (c == null || !c.isAlive()) {
            return;
        }
        cameraFocus = c;
        focusTicks = Math.max(focusTicks, ticks);
        cameraHold = 0;
    }

    /**
     * Chooses what the first player watches. In the lobby, or with kamera set to genel, that is
     * the overview; during the ending it is the winner. Otherwise a fighter from pickCameraTarget
     * is followed for 120 ticks, or an 80-tick wide shot runs when more than 800 ticks have passed
     * since the last. A covered subject is replaced at once with a 60-tick focus.
     */
    private void updateCamera() {
        // Kamera her 5 tikte bir güncellenir
        if (tick % 5 != 0) return;
        class_3222 admin = runner.getFirstPlayer();
        if (admin == null || !admin.method_7325()) return;
        if (focusTicks > 0) focusTicks -= 5;
        if (cameraHold > 0) cameraHold -= 5;
        if ("genel".equals(getSetting("kamera")) || phase == Phase.LOBI) {
            if (!"genel".equals(cameraFocusId)) showOverview(admin);
            return;
        }
        if (phase == Phase.BITIS) {
            if (winner != null && winner.isAlive()) moveCameraTo(admin, winner);
            else if (!"genel".equals(cameraFocusId)) showOverview(admin);
            return;
        }
        if (cameraHold > 0) {
            if (!"genel".equals(cameraFocusId)) showOverview(admin);
            return;
        }
        if (cameraFocus == null || !cameraFocus.isAlive() || focusTicks <= 0) {
            // Arada bir geniş kuşbakış plan
            if (tick - lastWideShot > 800 && focusTicks <= 0) {
                lastWideShot = tick;
                cameraHold = 80;
                showOverview(admin);
                return;
            }
            cameraFocus = pickCameraTarget();
            focusTicks = 120;
        }
        if (cameraFocus != null && isUnderCover(cameraFocus)) {
            cameraFocus = pickCameraTarget();
            focusTicks = 60;
        }
        if (cameraFocus != null && !isUnderCover(cameraFocus)) moveCameraTo(admin, cameraFocus);
        else if (!"genel".equals(cameraFocusId)) showOverview(admin);
    }

    // Üstü kapalıysa (ağaç, çatı) kamera için uygun değil
    private boolean isUnderCover(Contestant c) {
        // A fighter counts as covered when any of the four blocks 2 to 5 above its block position
        // fails method_26215.
        class_2338 head = c.entity.method_24515();
        for (int dy = 2; dy <= 5; dy++) {
            if (!runner.level.method_8320(head.method_10086(dy)).method_26215()) return true;
        }
        return false;
    }

    /**
     * The lowest score wins, from a base of 50. Close fights, under 8 blocks, score the two
     * healths summed, so 10 and 12 health give 22; distant fights score 30, fleeing 35 and looting
     * 45. Each kill subtracts 3, viewers get 6 off, and noise takes off up to 6 more. The current
     * subject gets +15 and covered fighters +1000.
     */
    private Contestant pickCameraTarget() {
        Contestant best = null;
        double bestScore = 1e9;
        for (Contestant c : contestants) {
            if (!c.isAlive()) continue;
            double score = 50;
            if ("savas".equals(c.mode) && c.target != null && c.target.method_5805()) {
                score = c.target.method_5858(c.entity) < 64 ? (c.entity.method_6032() + c.target.method_6032()) : 30;
            } else if ("kac".equals(c.mode)) score = 35;
            else if ("yagma".equals(c.mode)) score = 45;
            score -= c.kills * 3 + (c.isNpc ? 0 : 6);
            score -= random.nextDouble() * 6;
            if (c == cameraFocus) score += 15;
            // üstü kapalı olanı seçme
            if (isUnderCover(c)) score += 1000;
            if (score < bestScore) { bestScore = score; best = c; }
        }
        return best;
    }

    /**
     * Does nothing when the camera is already on this fighter, so calls every fifth tick do not
     * re-send the change.
     */
    private void moveCameraTo(class_3222 admin, Contestant c) {
        if (c.id.equals(cameraFocusId) && admin.method_14242() == c.entity) return;
        admin.method_14224(c.entity);
        cameraFocusId = c.id;
    }

    /**
     * view is min(40.5, border radius − 1.5). Border 600 gives view 40.5, height BASE_Y + 34 = 134
     * and pitch 42. Border 12 gives view 4.5, height 152 and pitch 85.2, capped at 80. The camera
     * sits at (0.5, height, view) with yaw 180, looking back over the centre.
     */
    private void showOverview(class_3222 admin) {
        admin.method_14224(admin);
        // Sınır daraldıkça kamera yaklaşır, yükselir ve daha dik bakar
        double half = ARENA_HALF_SIZE + 6.5;
        double view = Math.min(half, getBorderRadius() - 1.5);
        double height = BASE_Y + 34 + (half - view) * 0.5;
        double pitch = Math.min(80, 42 + (half - view) * 1.2);
        runner.teleportAndFly(admin, 0.5, height, view, 180f, (float) pitch);
        cameraFocusId = "genel";
    }

    // ------------------------------------------------------------------
    // GÖRSEL DURUM
    // ------------------------------------------------------------------

    private void updateBossBar() {
        // In the lobby the bar shows seconds left and drains from lobi·20. In play it shows alive
        // over initialCount with the peace countdown, then the shrink notice. In the ending it is
        // full and shows the winner. The queue count is appended whenever someone is waiting.
        String name;
        int value, max;
        switch (phase) {
            case LOBI -> {
                int sec = (phaseTimer + 19) / 20;
                name = "Tur " + round + " · " + sec + " sn sonra başlıyor · " + contestants.size() + " savaşçı"
                        + (queuedNames.isEmpty() ? "" : " · sırada " + queuedNames.size());
                value = Math.max(0, phaseTimer);
                max = Math.max(1, Math.max(5, getIntSetting("lobi")) * 20);
            }
            case OYUN -> {
                int alive = countAlive();
                name = "Kalan " + alive + " / " + initialCount
                        + (phaseTicks < peaceTicks() ? " · " + ((peaceTicks() - phaseTicks + 19) / 20) + " sn barış"
                        : (borderShrinking ? " · sınır daralıyor" : ""))
                        + (queuedNames.isEmpty() ? "" : " · sırada " + queuedNames.size());
                value = alive;
                max = Math.max(1, initialCount);
            }
            default -> {
                name = winner == null ? "Tur bitti" : "🏆 " + CommandRunner.trimName(winner.displayName) + " kazandı";
                value = 1;
                max = 1;
            }
        }
        runner.executeSilently("bossbar set quaralio:sk name " + CommandRunner.jsonText(name, "white"));
        runner.executeSilently("bossbar set quaralio:sk max " + max);
        runner.executeSilently("bossbar set quaralio:sk value " + value);
    }

    // ------------------------------------------------------------------
    // KALICI SIRALAMA
    // ------------------------------------------------------------------

    private void addStats(Contestant c, int wins, int kills) {
        // Bots never enter stats. A viewer's entry is created on their first credit, and their
        // latest name is stored with it.
        if (c.isNpc) return;
        int[] s = stats.computeIfAbsent(c.id, key -> new int[2]);
        s[0] += wins;
        s[1] += kills;
        displayNames.put(c.id, c.displayName);
    }

    /**
     * The sidebar shows the top six viewers by wins, counting only those with at least one win.
     */
    private void refreshSidebar() {
        HudState.scores.clear();
        stats.entrySet().stream()
                .filter(e -> e.getValue()[0] > 0)
                .sorted((a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]))
                .limit(6)
                .forEach(e -> HudState.scores.put(CommandRunner.trimName(displayNames.getOrDefault(e.getKey(), "?")), e.getValue()[0]));
    }

    private Path statsFile() {
        return runner.server.method_27050(class_5218.field_24188).resolve("quaralio-sonkalan.txt");
    }

    /**
     * The file starts with a line tur=<round>, then one id|name|wins|kills line per viewer. Any |
     * in an id or name, and newlines in names, become spaces. Write failures are ignored.
     */
    private void saveStats() {
        StringBuilder out = new StringBuilder("tur=" + round + "\n");
        stats.forEach((id, s) -> out.append(id.replace('|', ' ')).append('|')
                .append(displayNames.getOrDefault(id, "?").replace('|', ' ').replace('\n', ' '))
                .append('|').append(s[0]).append('|').append(s[1]).append('\n'));
        try {
            Files.writeString(statsFile(), out.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the same format. Lines with fewer than four fields are skipped, but a number that
     * fails to parse ends the whole read and keeps whatever was loaded before it. A missing file
     * leaves the defaults.
     */
    private void loadStats() {
        try {
            for (String line : Files.readAllLines(statsFile())) {
                if (line.startsWith("tur=")) {
                    round = Integer.parseInt(line.substring(4).trim());
                    continue;
                }
                String[] p = line.split("\\|");
                if (p.length < 4) continue;
                stats.put(p[0], new int[]{Integer.parseInt(p[2]), Integer.parseInt(p[3])});
                displayNames.put(p[0], p[1]);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTick() {
        // Order within a tick: the phase handler, then the camera, the boss bar every 10 ticks,
        // and item cleanup every 200.
        tick++;
        switch (phase) {
            case LOBI -> tickLobby();
            case OYUN -> tickGame();
            case BITIS -> tickEnding();
        }
        updateCamera();
        if (tick % 10 == 0) updateBossBar();
        if (tick % 200 == 0) runner.executeSilently("kill @e[type=item]");
    }

    @Override
    public void onCommand(String subCommand, String[] args, class_3222 admin) {
        switch (subCommand) {
            // Setting the timer to 1 lets the next lobby tick reach 0 and start play.
            case "baslat" -> { if (phase == Phase.LOBI) phaseTimer = 1; }
            // During play this crowns the current leader; in any other phase it starts a new
            // lobby.
            case "bitir" -> { if (phase == Phase.OYUN) finishGame(); else resetRound(); }
            // Works like the timed shrink but over 30 s, and setting borderShrinking keeps the
            // timed shrink from firing later.
            case "sinir" -> {
                if (phase == Phase.OYUN) {
                    borderShrinking = true;
                    if (getBorderRadius() > 54) runner.execute("worldborder set 108");
                    runner.execute("worldborder set 12 30s");
                }
            }
            case "npc" -> {
                // The count defaults to 4, and a non-numeric argument makes Integer.parseInt
                // throw. Names get a 10..99 suffix, so these ids differ from the plain ones
                // fillNpcs uses.
                int n = args.length > 0 ? Integer.parseInt(args[0].trim()) : 4;
                for (int i = 0; i < n && phase == Phase.LOBI && contestants.size() < maxPlayers(); i++) {
                    String name = NPC_NAMES[random.nextInt(NPC_NAMES.length)] + (random.nextInt(90) + 10);
                    addContestant("npc_" + name, name, true);
                }
            }
            // Rebuilds the terrain, rescans the chests into spots, then starts a new round, which
            // refills them.
            case "harita" -> {
                buildMap();
                scanChests();
                resetRound();
            }
            // Clearing the id makes the next updateCamera re-apply its current view.
            case "kamera" -> cameraFocusId = "";
        }
    }
}
