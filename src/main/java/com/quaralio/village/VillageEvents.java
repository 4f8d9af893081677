/*
 * Runs a floating-island village game. onLoad sets gamerules and the spawn, rebuilds the island
 * when the plaza marker block is missing, and creates a boss bar sized to the house count. Gift
 * effects arrive through applyEffect, which bumps and saves the event counter, picks a random
 * target house, and then spawns lightning, fire, zombies or TNT, launches the first player, or
 * calls rebuild. Terrain, houses and doors all derive from BASE_Y, RADIUS, the seeded noise and
 * the HOUSES table. Villagers, zombies and TNT carry TAG so rebuild can remove them, and their own
 * tags feed the boss bar counts, refreshed every 20 ticks in onTick.
 */
package com.quaralio.village;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Kaos Adası: boşlukta yüzen bir adada küçük bir köy. İzleyicilerin hediyeleri köye şimşek,
 * yangın, zombi baskını ve TNT gönderir; "onar" adayı ve evleri yeniden kurar.
 */
public class VillageEvents extends EffectHandler {

    static final int BASE_Y = 100;                 // ada yüzeyinin yüksekliği
    static final int RADIUS = 26;                  // kıyı çizgisinin ortalama yarıçapı
    static final String TAG = "mvkaos";            // oyunun bütün varlıkları
    /**
     * Second tag on each villager; its live count is the boss bar value and picks the bar colour.
     */
    static final String VILLAGER_TAG = "mvkaoskoylu";
    /**
     * Second tag on gift zombies; counted only for the boss bar name and getStatus.
     */
    static final String ZOMBIE_TAG = "mvkaoszombi";
    /** Evlerin merkezleri (5 × 5 taban); kapılar meydana bakar. */
    static final int[][] HOUSES = {{-10, -9}, {9, -10}, {-10, 9}, {10, 8}};
    /**
     * Read in parallel with HOUSES by index in rebuild, so it needs at least as many entries as
     * HOUSES.
     */
    private static final String[] VILLAGER_NAMES = {"Ayşe", "Mehmet", "Fatma", "Hasan"};

    private final Random random = new Random();
    /**
     * Built with a fixed seed; the coastline, island depth, plaza edge and flowers are all sampled
     * from this one instance.
     */
    private final PerlinNoise noise = new PerlinNoise(2024L);
    /**
     * Restored from the kaos_olay setting in onLoad and written back on every applyEffect call.
     */
    private int events;                            // şimdiye kadarki olay sayısı
    /**
     * Counts every tick; onTick does its work only on multiples of 20.
     */
    private int tickCounter;

    @Override
    public String getId() {
        return "kaos";
    }

    @Override
    public String getDisplayName() {
        return "Kaos Adası";
    }

    @Override
    public LinkedHashMap<String, String> getOptions() {
        return new LinkedHashMap<>(mapOf(
                "simsek", "Şimşek · bir eve yıldırım",
                "yangin", "Yangın · bir evin çatısı tutuşur",
                "zombi", "Zombi baskını · 5 zombi",
                "tnt", "TNT · adaya 3 TNT",
                "firlat", "Fırlat · yayıncı havaya uçar",
                "onar", "Onar · ada ve evler yeniden kurulur"
        ));
    }

    @Override
    protected int getCooldownTicks(String effect) {
        // Cooldown in ticks per effect key; keys not listed, such as simsek, get 10.
        return switch (effect) {
            case "onar" -> 60;
            case "firlat" -> 40;
            case "zombi", "tnt", "yangin" -> 20;
            default -> 10;
        };
    }

    @Override
    protected void onLoad(boolean firstLoad) {
        runner.applyDefaultGamerules();
        // With fall damage off, landing after the firlat launch does no harm.
        runner.setGamerule("fall_damage", false);
        runner.execute("time set 6000");
        runner.execute("difficulty normal");
        // One block above the surface at x 0, z 4, the same column teleportToSpawn uses with
        // block-centre offsets.
        runner.execute("setworldspawn 0 " + (BASE_Y + 1) + " 4");
        // The event counter is loaded here so it survives reloads; on first load the island is
        // always rebuilt, and otherwise it is rebuilt only when the block at (0, BASE_Y, 0) is not
        // lodestone.
        events = getIntSetting("kaos_olay");
        // Ada ilk yüklemede ya da meydandaki işaret bloğu yok olmuşsa kurulur.
        if (firstLoad || !runner.getBlock(0, BASE_Y, 0).method_27852(blockType("lodestone"))) rebuild();
        runner.executeSilently("bossbar add quaralio:kaos {\"text\":\"Kaos Adası\"}");
        // The maximum equals the house count (4) because the bar value is the number of living
        // villagers, one per house.
        runner.executeSilently("bossbar set quaralio:kaos max " + HOUSES.length);
        runner.executeSilently("bossbar set quaralio:kaos players @a");
        updateBossBar();
    }

    private static class_2248 blockType(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id));
    }

    private static class_2680 block(String id) {
        return blockType(id).method_9564();
    }

    /** Kıyı çizgisi: açıya göre dalgalanır, Perlin ile düzensizleşir. */
    private double coastline(int x, int z) {
        // The radius varies with the angle: a 3-lobe wave of amplitude 2, a 7-lobe wave of
        // amplitude 1, and noise scaled by 2.5. For example, at angle 0 with zero noise the coast
        // is 26 + 0 + sin(1.3) ≈ 26.96.
        double angle = Math.atan2(z, x);
        return RADIUS + Math.sin(angle * 3) * 2.0 + Math.sin(angle * 7 + 1.3) * 1.0
                + noise.noise(x * 0.08, z * 0.08) * 2.5;
    }

    private boolean onIsland(int x, int z) {
        // A column is on the island when its distance from the origin is within the coastline at
        // its own angle.
        return Math.hypot(x, z) <= coastline(x, z);
    }

    /** Adayı, evleri, çitleri ve köylüleri baştan kurar; oyunun varlıklarını kaldırır. */
    void rebuild() {
        // Tagged villagers, zombies and TNT are removed first, so repeated rebuilds do not pile up
        // duplicate villagers.
        runner.executeSilently("kill @e[tag=" + TAG + "]");
        buildIsland();
        // Houses come after the island because buildIsland overwrites the surface and clears
        // BASE_Y+1 to BASE_Y+8.
        for (int[] h : HOUSES) buildHouse(h[0], h[1]);
        for (int i = 0; i < HOUSES.length; i++) {
            // Villager i is placed on the path cell outside house i's door, and its name uses the
            // same index.
            int[] door = doorOf(HOUSES[i]);
            summon("villager", door[0] + 0.5, BASE_Y + 1, door[1] + 0.5, VILLAGER_TAG, VILLAGER_NAMES[i]);
        }
        updateBossBar();
    }

    private void buildIsland() {
        // The scan square reaches four blocks beyond RADIUS on each side to take in the coastline
        // bulges.
        for (int x = -RADIUS - 4; x <= RADIUS + 4; x++) {
            for (int z = -RADIUS - 4; z <= RADIUS + 4; z++) {
                double coast = coastline(x, z);
                double d = Math.hypot(x, z);
                if (d > coast) continue;
                double t = d / coast;                                  // 0 merkez, 1 kıyı
                // The underside rises toward the coast, starting (1 - t^1.4)*12 + 2 blocks below
                // the surface, with up to 4 more from positive noise that fade as t grows. At the
                // centre with non-positive noise, bottom = 100 - 14 = 86. At t = 1, bottom = 98,
                // so no stone is placed there and only the two dirt layers remain.
                int bottom = BASE_Y - (int) Math.round((1.0 - Math.pow(t, 1.4)) * 12 + 2
                        + Math.max(0, noise.noise(x * 0.3, z * 0.3)) * 4 * (1 - t));
                for (int y = bottom; y < BASE_Y - 2; y++) runner.setBlockAt(x, y, z, block("stone"));
                runner.setBlockAt(x, BASE_Y - 2, z, block("dirt"));
                runner.setBlockAt(x, BASE_Y - 1, z, block("dirt"));
                // Meydan toprak yol, kalanı çim; yüzeyin üstü boşaltılır (yangın, enkaz).
                boolean plaza = d < 4.5 + noise.noise(x * 0.5, z * 0.5);
                runner.setBlockAt(x, BASE_Y, z, block(plaza ? "dirt_path" : "grass_block"));
                for (int y = BASE_Y + 1; y <= BASE_Y + 8; y++) runner.setBlockAt(x, y, z, block("air"));
                // Kıyıda çit: köylüler ve zombiler boşluğa düşmesin.
                if (!onIsland(x + 1, z) || !onIsland(x - 1, z) || !onIsland(x, z + 1) || !onIsland(x, z - 1)) {
                    // A column is coast when any of its four neighbours is off the island, which
                    // makes the fence a one-block ring along the noisy outline.
                    runner.setBlockAt(x, BASE_Y + 1, z, block("oak_fence"));
                } else if (!plaza && noise.noise(x * 0.45 + 7, z * 0.45) > 0.55) {
                    // Flowers grow only off the plaza and the fence ring, where an offset noise
                    // field exceeds 0.55; the sign of the full-scale noise picks poppy or
                    // dandelion.
                    runner.setBlockAt(x, BASE_Y + 1, z, block(noise.noise(x, z) > 0 ? "poppy" : "dandelion"));
                }
            }
        }
        // Meydanın ortasında işaret bloğu ve fener.
        runner.setBlockAt(0, BASE_Y, 0, block("lodestone"));
        // The lodestone under this lantern is the marker that onLoad checks to decide whether to
        // rebuild.
        runner.setBlockAt(0, BASE_Y + 1, 0, block("lantern"));
    }

    /** Kapının konumu: evin meydana bakan z duvarının ortası. */
    private static int[] doorOf(int[] house) {
        // The door sits three blocks from the centre toward z = 0, one block past the 5×5 wall.
        // House (-10, -9) gets door (-10, -6); house (-10, 9) gets (-10, 6). A house centred on z
        // = 0 would get a signum of 0 and a door at its own centre.
        return new int[]{house[0], house[1] - Integer.signum(house[1]) * 3};
    }

    /** 5 × 5 tabanlı, 3 blok duvarlı, basamaklı çatılı basit bir ev. */
    private void buildHouse(int cx, int cz) {
        int[] door = doorOf(new int[]{cx, cz});
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int x = cx + dx, z = cz + dz;
                runner.setBlockAt(x, BASE_Y, z, block("oak_planks"));
                boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                for (int y = BASE_Y + 1; y <= BASE_Y + 3; y++) {
                    // On the outer ring, corners get logs, the middle of each side gets a pane at
                    // BASE_Y+2, and the rest is cobblestone; interior cells are cleared to air up
                    // to BASE_Y+3.
                    String s = !wall ? "air" : corner ? "oak_log"
                            : (y == BASE_Y + 2 && (dx == 0 || dz == 0)) ? "glass_pane" : "cobblestone";
                    runner.setBlockAt(x, y, z, block(s));
                }
                // Basamaklı çatı: kenardan ortaya doğru yükselir, tepe BASE_Y + 6.
                int top = roofTop(dx, dz);
                // The edge ring gets one roof layer at BASE_Y+4, the next ring two, and the centre
                // three, up to BASE_Y+6.
                for (int y = BASE_Y + 4; y <= top; y++) runner.setBlockAt(x, y, z, block("spruce_planks"));
            }
        }
        // Kapı boşluğu meydana bakan duvarda.
        int wallZ = door[1] + Integer.signum(cz);
        // wallZ steps back from the door onto the wall row. For house (-10, -9): door z = -6,
        // wallZ = -7 = -9 + 2. The two air blocks replace that side's cobblestone and its middle
        // pane.
        runner.setBlockAt(cx, BASE_Y + 1, wallZ, block("air"));
        runner.setBlockAt(cx, BASE_Y + 2, wallZ, block("air"));
        runner.setBlockAt(cx, BASE_Y + 1, door[1], block("dirt_path"));
    }

    private static int roofTop(int dx, int dz) {
        // The height drops one per ring outward: offset (0, 0) gives 106 and corner (2, 2) gives
        // 104; yangin places fire one block above this.
        return BASE_Y + 6 - Math.max(Math.abs(dx), Math.abs(dz));
    }

    /** Etiketli ve adlı bir varlık çağırır. */
    private void summon(String type, double x, double y, double z, String tag, String name) {
        // Every summoned entity gets TAG, its own tag, and a visible custom name. Locale.ROOT
        // keeps the decimal separator a dot in coordinates formatted to one decimal place.
        runner.execute(String.format(Locale.ROOT,
                "summon %s %.1f %.1f %.1f {PersistenceRequired:1b,Tags:[\"%s\",\"%s\"],CustomName:\"%s\",CustomNameVisible:1b%s}",
                type, x, y, z, TAG, tag, CommandRunner.escapeJson(name),
                // Balkabağı kafadaki zombi gündüz yanmaz.
                "zombie".equals(type) ? ",equipment:{head:{id:\"minecraft:carved_pumpkin\",count:1}}" : ""));
    }

    /** Etiketi taşıyan canlı varlık sayısı. */
    int count(String tag) {
        int n = 0;
        // Each call scans every entity in the level; updateBossBar makes two such scans, one per
        // tag.
        for (class_1297 e : runner.level.method_27909()) {
            if (e.method_5805() && e.method_5752().contains(tag)) n++;
        }
        return n;
    }

    @Override
    protected void applyEffect(String effect, GiftEvent gift) {
        String name = CommandRunner.trimName(gift.nick());
        // The multiplier is clamped to at least 1, so zero or negative multipliers act as 1.
        double mult = Math.max(1, gift.multiplier());
        int[] house = HOUSES[random.nextInt(HOUSES.length)];
        // The counter rises and is saved for every effect key, including unknown keys that fall
        // into the empty default branch.
        events++;
        setSetting("kaos_olay", String.valueOf(events));
        switch (effect) {
            case "simsek" -> {
                announce(name, "bir eve yıldırım düşürdü", class_124.field_1054);
                // The bolt count is round(mult). The first bolt hits the chosen house and the
                // others pick houses at random, possibly repeating. Each spawns at BASE_Y+7, one
                // block above the roof peak, centred on the block.
                for (int i = 0; i < (int) Math.round(mult); i++) {
                    int[] h = i == 0 ? house : HOUSES[random.nextInt(HOUSES.length)];
                    runner.execute(String.format(Locale.ROOT, "summon lightning_bolt %d.5 %d %d.5", h[0], BASE_Y + 7, h[1]));
                }
            }
            case "yangin" -> {
                announce(name, "bir evin çatısını tutuşturdu", class_124.field_1065);
                // Çatının en üst bloklarının üstüne ateş; çarpan ateş sayısını artırır.
                int fires = Math.min(25, (int) Math.round(6 * mult));
                for (int i = 0; i < fires; i++) {
                    int dx = random.nextInt(5) - 2, dz = random.nextInt(5) - 2;
                    runner.setBlockAt(house[0] + dx, roofTop(dx, dz) + 1, house[1] + dz, block("fire"));
                }
                runner.playSound("minecraft:item.firecharge.use", house[0], BASE_Y + 6, house[1], 1, 1);
            }
            case "zombi" -> {
                // n = round(5 * mult); a multiplier of 1.5 gives round(7.5) = 8 zombies.
                int n = (int) Math.round(5 * mult);
                announce(name, n + " zombi gönderdi", class_124.field_1077);
                for (int i = 0; i < n; i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    // Zombies appear at a random angle on a circle of radius 18.5, beyond the
                    // houses (about 13 blocks out) and inside the roughly 26-block coast.
                    summon("zombie", Math.cos(angle) * 18.5, BASE_Y + 1, Math.sin(angle) * 18.5, ZOMBIE_TAG, name + " · zombi");
                }
            }
            case "tnt" -> {
                int n = (int) Math.round(3 * mult);
                announce(name, "adaya " + n + " TNT attı", class_124.field_1061);
                for (int i = 0; i < n; i++) {
                    // Each TNT falls from BASE_Y+12 at a random angle and a radius up to 15, with
                    // a fuse of 60 to 84 ticks.
                    double angle = random.nextDouble() * Math.PI * 2, r = random.nextDouble() * 15;
                    runner.execute(String.format(Locale.ROOT,
                            "summon tnt %.2f %d %.2f {fuse:%d,Tags:[\"%s\"],CustomName:\"%s\",CustomNameVisible:1b}",
                            Math.cos(angle) * r, BASE_Y + 12, Math.sin(angle) * r, 60 + random.nextInt(25),
                            TAG, CommandRunner.escapeJson(name)));
                }
            }
            case "firlat" -> {
                announce(name, "yayıncıyı havaya fırlattı", class_124.field_1075);
                class_3222 player = runner.getFirstPlayer();
                // With no player the method returns here, after the counter is saved but before
                // updateBossBar runs.
                if (player == null) return;
                runner.showTitle("FIRLATILDIN!", name, "aqua");
                // The upward push scales with the multiplier, 1.5 per unit.
                player.method_5762(0, 1.5 * mult, 0);
                player.field_6037 = true;
                runner.playSound("minecraft:entity.breeze.wind_burst",
                        player.method_23317(), player.method_23318(), player.method_23321(), 1, 1);
            }
            case "onar" -> {
                announce(name, "adayı onardı", class_124.field_1060);
                // rebuild also removes all tagged zombies and TNT and restores one villager per
                // house.
                rebuild();
                runner.showTitle("ADA ONARILDI", name + " sayesinde", "green");
                runner.spawnFirework(0.5, BASE_Y + 3, 0.5, "5635925,16777215");
            }
            default -> {
            }
        }
        // The bar is refreshed at once instead of waiting for the next 20-tick pass.
        updateBossBar();
    }

    /** İzleyicinin adını sohbete ve aksiyon çubuğuna yazar. */
    private void announce(String name, String text, class_124 color) {
        // Every effect is shown in chat in its own colour and in gold on the action bar.
        runner.broadcast(name, text, color);
        runner.showActionBar(name + " " + text, "gold");
    }

    private void updateBossBar() {
        int villagers = count(VILLAGER_TAG);
        runner.executeSilently("bossbar set quaralio:kaos value " + villagers);
        // Green when every house has a villager, yellow for 1 to 3, red for none.
        runner.executeSilently("bossbar set quaralio:kaos color " + (villagers >= HOUSES.length ? "green" : villagers > 0 ? "yellow" : "red"));
        runner.executeSilently("bossbar set quaralio:kaos name {\"text\":\"Köylü " + villagers + "/" + HOUSES.length
                + " · Zombi " + count(ZOMBIE_TAG) + " · Olay " + events + "\"}");
    }

    @Override
    public void onJoin(class_3222 player) {
        runner.execute("gamemode adventure " + player.method_5820());
        teleportToSpawn(player);
        // Re-sent on join, because onLoad's earlier call covered only the players present at that
        // time.
        runner.executeSilently("bossbar set quaralio:kaos players @a");
        runner.showChat(CommandRunner.styledText(
                "Kaos Adası: köyü ayakta tut! İzleyiciler şimşek, yangın, zombi ve TNT gönderir; onar her şeyi yeniden kurar.",
                class_124.field_1065));
    }

    private void teleportToSpawn(class_3222 player) {
        runner.teleport(player, 0.5, BASE_Y + 1, 4.5, 180f, 10f);
    }

    @Override
    public void onTick() {
        // Pre-increment means the first full pass happens on the 20th call.
        if (++tickCounter % 20 != 0) return;
        // Adadan düşen yayıncı meydana geri döner.
        class_3222 player = runner.getFirstPlayer();
        // A player more than 40 blocks below the surface (y < 60) counts as fallen and is sent
        // back to spawn.
        if (player != null && player.method_23318() < BASE_Y - 40) {
            teleportToSpawn(player);
            runner.showActionBar("Adaya geri döndün", "green");
        }
        updateBossBar();
    }

    /** Kayıtlı olay sayısı yalnızca saklanır; uygulanacak ayar yok. */
    @Override
    protected void applySetting(String key, String value) {
    }

    @Override
    public List<String[]> getStatusLines() {
        return List.<String[]>of(new String[]{"onar", "adayı, evleri ve köylüleri yeniden kur"});
    }

    @Override
    public void onCommand(String command, String[] args, class_3222 player) {
        if ("onar".equals(command)) {
            rebuild();
            runner.showChat(CommandRunner.styledText("Ada onarıldı", class_124.field_1060));
        } else {
            // Any command other than onar prints this usage line.
            runner.sendMessage("Komutlar: onar");
        }
    }

    @Override
    public String getStatus() {
        // Status is a single key=value line built from two entity scans, the event counter and the
        // queue size.
        return String.format(Locale.ROOT, "koylu=%d zombi=%d olay=%d kuyruk=%d",
                count(VILLAGER_TAG), count(ZOMBIE_TAG), events, getQueueSize());
    }
}
