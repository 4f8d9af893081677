/*
 * Builds a stepped pyramid block by block on a sandstone plate at the origin, driven by gift
 * effects and commands. The order list fixes the placement sequence layer by layer, and placed
 * counts how much of it is built. setPlaced adds or removes blocks, saves the count and triggers
 * completion when the list is full. resize rebuilds order and layerStarts from the base setting
 * and re-places what was built. After completion, a 100-tick celebration blocks gift effects, and
 * onTick empties the pyramid when it ends.
 */
package com.quaralio.village;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Piramit İnşaat: izleyicilerin hediyeleri kat kat, sıra sıra basamaklı bir piramit kurar.
 * En üst blok altındır; piramit tamamlanınca kutlama yapılır ve baştan başlanır.
 */
public class PyramidGame extends EffectHandler {

    /** Kumtaşı plakanın yarı genişliği: en büyük taban (25) + her yandan 2 blok. */
    static final int PLATE = 14;

    /**
     * Used only for firework positions during the celebration.
     */
    private final Random random = new Random();
    /** Blokların koyulma sırası: kat kat, sıra sıra. */
    private final List<class_2338> order = new ArrayList<>();
    /** Katların başladığı sıra numaraları; son eleman toplam blok sayısıdır. */
    private int[] layerStarts = {0};
    /**
     * Plate surface y; pyramid blocks start one above it.
     */
    private int groundY;
    /**
     * Current base width, always odd; the layer count is (taban + 1) / 2.
     */
    private int taban;
    /**
     * Number of entries in order that are built, persisted as piramit_blok.
     */
    private int placed;
    /**
     * Completed pyramids, persisted as piramit_sayisi.
     */
    private int completed;
    private int celebrateTicks;     // >0 iken kutlama sürüyor, etkiler piramide dokunmaz

    @Override
    public String getId() {
        return "piramit-insaat";
    }

    @Override
    public String getDisplayName() {
        return "Piramit İnşaat";
    }

    @Override
    public LinkedHashMap<String, String> getOptions() {
        return new LinkedHashMap<>(mapOf(
                "blok", "Blok · piramide 1 blok",
                "blok10", "10 blok",
                "kat", "Kat · bulunulan kat tamamlanır",
                "tnt", "TNT · en üstten 10 blok söker",
                "deprem", "Deprem · en üst kat yıkılır",
                "bitir", "Piramidi bitir"
        ));
    }

    @Override
    public List<EffectDefinition> getEffectDefinitions() {
        return List.of(new EffectDefinition("taban", "Taban genişliği", "sayi", 5, 25, "15"));
    }

    @Override
    protected int getCooldownTicks(String effectName) {
        // Cooldowns in ticks; at 20 ticks a second, bitir and deprem wait 2 s and kat and tnt wait
        // 1 s.
        return switch (effectName) {
            case "bitir", "deprem" -> 40;
            case "kat", "tnt" -> 20;
            default -> 4;
        };
    }

    @Override
    protected void applySetting(String key, String value) {
        // Yalnız taban genişliği bir şey değiştirir; kayıtlı sayaçlar burada uygulanmaz.
        if ("taban".equals(key) && sizeSetting() != taban) resize();
    }

    @Override
    protected void onLoad(boolean firstLoad) {
        runner.applyDefaultGamerules();
        // Time 6000 is noon.
        runner.execute("time set 6000");
        // Zemin yüksekliği ilk yüklemede 0,0'dan okunur ve saklanır; sonra ayardan gelir.
        String savedGroundY = getSetting("piramit_zemin");
        // Reusing the saved height keeps the plate and pyramid in place even if the terrain at 0,0
        // changes.
        if (firstLoad || !savedGroundY.matches("-?\\d+")) {
            // The chunk is fetched before the heightmap read, so the height comes from a loaded
            // chunk.
            runner.level.method_8497(0, 0);
            groundY = runner.level.method_8624(class_2902.class_2903.field_13197, 0, 0);
            setSetting("piramit_zemin", String.valueOf(groundY));
        } else {
            groundY = Integer.parseInt(savedGroundY);
        }
        // Only the first load clears the space above the plate, 14 layers high, above the 13
        // layers the largest pyramid uses; later loads keep whatever is there.
        if (firstLoad) runner.fillBlocks(-PLATE, groundY + 1, -PLATE, PLATE, groundY + 14, PLATE, block("air"));
        runner.fillBlocks(-PLATE, groundY, -PLATE, PLATE, groundY, PLATE, block("sandstone"));
        // Spawn is on the plate's north edge at z −14, facing the pyramid.
        runner.execute("setworldspawn 0 " + (groundY + 1) + " " + (-PLATE));
        completed = getIntSetting("piramit_sayisi");
        // placed is read before resize, which clamps it to the new order size and re-places that
        // many blocks.
        placed = getIntSetting("piramit_blok");
        runner.executeSilently("bossbar add quaralio:piramit {\"text\":\"Piramit İnşaat\"}");
        runner.executeSilently("bossbar set quaralio:piramit color yellow");
        runner.executeSilently("bossbar set quaralio:piramit players @a");
        resize();
    }

    private static class_2680 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
    }

    /** Ayardaki taban genişliği: 5–25 arası tek sayı. */
    private int sizeSetting() {
        // 0 means unset and gives the default 15. The value is clamped to 5..25, and even values
        // drop by one, e.g. 30 → 25, 12 → 11, 4 → 5.
        int size = getIntSetting("taban") == 0 ? 15 : getIntSetting("taban");
        size = Math.max(5, Math.min(25, size));
        return size % 2 == 0 ? size - 1 : size;
    }

    /** Eski piramidi siler, yeni boyutta sırayı kurar ve şimdiye kadarki blokları yeniden koyar. */
    private void resize() {
        // Old positions are cleared first, because the new order may not cover them when the base
        // shrinks.
        for (class_2338 pos : order) runner.setBlock(pos, block("air"));
        taban = sizeSetting();
        order.clear();
        // Each layer is 2 narrower: base 15 gives 8 layers of widths 15, 13, …, 1, totalling 225 +
        // 169 + … + 1 = 680 blocks.
        int layers = (taban + 1) / 2;
        layerStarts = new int[layers + 1];
        for (int k = 0; k < layers; k++) {
            layerStarts[k] = order.size();
            // half shrinks by one per layer, so the top layer k = layers − 1 has half 0, a single
            // block.
            int half = taban / 2 - k;
            for (int z = -half; z <= half; z++)
                for (int x = -half; x <= half; x++)
                    order.add(new class_2338(x, groundY + 1 + k, z));
        }
        // Sentinel: the last entry equals the block count, so layer k spans layerStarts[k] up to
        // layerStarts[k + 1].
        layerStarts[layers] = order.size();
        placed = Math.max(0, Math.min(placed, order.size()));
        // Every slot is rewritten, either built or air, so the world matches placed even if blocks
        // were changed by hand.
        for (int i = 0; i < order.size(); i++) runner.setBlock(order.get(i), i < placed ? stateAt(i) : block("air"));
        runner.executeSilently("bossbar set quaralio:piramit max " + order.size());
        save();
    }

    /** Sıradaki yerin bloğu: en üst blok altın, gerisi kumtaşı. */
    private class_2680 stateAt(int index) {
        // Only the last entry, the single top block, is gold.
        return block(index == order.size() - 1 ? "gold_block" : "smooth_sandstone");
    }

    /** Sıra numarasının bulunduğu kat. */
    private int layerOf(int index) {
        int k = 0;
        while (k < layerStarts.length - 2 && index >= layerStarts[k + 1]) k++;
        return k;
    }

    /** Piramidi verilen blok sayısına getirir (koyar ya da en üstten söker). */
    private void setPlaced(int target) {
        // Clamped to 0..size; at most one of the two loops below does any work.
        target = Math.max(0, Math.min(order.size(), target));
        for (int i = placed; i < target; i++) runner.setBlock(order.get(i), stateAt(i));
        // Removal runs down from the highest index, so blocks come off the top layer first.
        for (int i = placed - 1; i >= target; i--) runner.setBlock(order.get(i), block("air"));
        placed = target;
        save();
        // Dolu piramide gelen her ekleme de tamamlar (yeniden başlatma sonrası takılı kalmasın).
        if (placed >= order.size()) complete();
    }

    private void save() {
        setSetting("piramit_blok", String.valueOf(placed));
        runner.executeSilently("bossbar set quaralio:piramit value " + placed);
        // The bossbar name shows both progress and the completed count, so it is rewritten on
        // every save.
        runner.executeSilently("bossbar set quaralio:piramit name {\"text\":\"Piramit · " + placed + " / " + order.size()
                + " blok  ·  Tamamlanan " + completed + "\"}");
    }

    private void complete() {
        completed++;
        setSetting("piramit_sayisi", String.valueOf(completed));
        save();
        celebrateTicks = 100; // ~5 sn kutlama
        runner.showTitle("PİRAMİT TAMAM!", "Tamamlanan piramit: " + completed, "gold");
        runner.playSoundForAll("minecraft:ui.toast.challenge_complete", 1, 1);
        // The top layer sits at groundY + 1 + taban / 2; fireworks spawn 3 above it.
        int top = groundY + 1 + taban / 2;
        for (int i = 0; i < 8; i++) {
            final int n = i;
            // nextInt(taban) − taban / 2 gives −7..7 for base 15, keeping fireworks over the base.
            GameController.scheduleTask(1 + i * 6, () -> runner.spawnFirework(random.nextInt(taban) - taban / 2,
                    top + 3, random.nextInt(taban) - taban / 2, n % 2 == 0 ? "16766720,16777215" : "16744448,5636095"));
        }
        runner.showChat(CommandRunner.styledText("🏆 Piramit tamamlandı! Toplam: " + completed, class_124.field_1065));
    }

    @Override
    public void onTick() {
        // Kutlama bitince piramit silinir ve baştan başlar.
        if (celebrateTicks > 0 && --celebrateTicks == 0) setPlaced(0);
    }

    @Override
    public void onJoin(class_3222 player) {
        runner.execute("gamemode creative " + player.method_5820());
        // Players start at the spawn point on the plate's north edge.
        runner.teleport(player, 0.5, groundY + 1, -PLATE + 0.5, 0f, 10f);
        runner.executeSilently("bossbar set quaralio:piramit players @a");
    }

    @Override
    protected void applyEffect(String effect, GiftEvent gift) {
        String name = CommandRunner.trimName(gift.nick());
        // Kutlama sırasında piramit değişmez.
        if (celebrateTicks > 0) return;
        // The multiplier is rounded to a whole count of at least 1; e.g. 2.6 gives 3.
        int mult = (int) Math.round(Math.max(1, gift.multiplier()));
        String streakNote = gift.bonus() > 0 ? " · 🔥 seri x" + gift.series() : "";
        switch (effect) {
            case "blok" -> {
                runner.broadcast(name, mult + " blok koydu" + streakNote, class_124.field_1060);
                setPlaced(placed + mult);
            }
            case "blok10" -> {
                runner.broadcast(name, 10 * mult + " blok koydu" + streakNote, class_124.field_1060);
                setPlaced(placed + 10 * mult);
            }
            case "kat" -> {
                runner.broadcast(name, "katı tamamladı" + streakNote, class_124.field_1060);
                // Jumps to the start of the layer mult above the current one, capped at the
                // sentinel. With base 15 and placed 100 (layer 0), mult 1 gives layerStarts[1] =
                // 225.
                setPlaced(layerStarts[Math.min(layerStarts.length - 1, layerOf(placed) + mult)]);
            }
            case "tnt" -> {
                runner.broadcast(name, "TNT attı · en üstten " + 10 * mult + " blok" + streakNote, class_124.field_1061);
                runner.playSoundForAll("minecraft:entity.generic.explode", 0.8f, 1.0f);
                // setPlaced clamps the result at 0.
                setPlaced(placed - 10 * mult);
            }
            case "deprem" -> {
                runner.broadcast(name, "deprem çıkardı" + streakNote, class_124.field_1061);
                runner.showTitle("DEPREM!", name + " en üst katı yıktı", "red");
                // placed − 1 is the last built block, so its layer is the top one, and mult layers
                // come off. With base 15 and placed 300, that block is in layer 1, and mult 1
                // returns to 225.
                setPlaced(placed == 0 ? 0 : layerStarts[Math.max(0, layerOf(placed - 1) - mult + 1)]);
            }
            case "bitir" -> {
                runner.broadcast(name, "piramidi bitirdi" + streakNote, class_124.field_1065);
                setPlaced(order.size());
            }
            default -> {
            }
        }
    }

    @Override
    public List<String[]> getStatusLines() {
        return List.of(
                new String[]{"sifirla", "piramidi boşalt"},
                new String[]{"bitir", "piramidi tamamla"},
                new String[]{"taban <5-25>", "taban genişliği"});
    }

    @Override
    public void onCommand(String command, String[] args, class_3222 player) {
        String arg = args.length > 0 ? args[0] : "";
        switch (command) {
            case "sifirla" -> {
                // Clearing celebrateTicks stops onTick from emptying the pyramid later.
                celebrateTicks = 0;
                setPlaced(0);
            }
            case "bitir" -> {
                // Ignored during a celebration, matching the gift path.
                if (celebrateTicks == 0) setPlaced(order.size());
            }
            default -> {
                for (EffectDefinition d : getEffectDefinitions()) {
                    // The argument is stored as given; sizeSetting clamps it whenever it is read.
                    if (d.key().equals(command)) { setSetting(command, arg); return; }
                }
                runner.sendMessage("Komutlar: sifirla, bitir, taban <5-25>");
            }
        }
    }

    @Override
    public String getStatus() {
        // Locale.ROOT keeps the numbers free of locale-specific digits and separators.
        return String.format(Locale.ROOT, "blok=%d/%d tamamlanan=%d taban=%d kutlama=%d kuyruk=%d",
                placed, order.size(), completed, taban, celebrateTicks, getQueueSize());
    }
}
