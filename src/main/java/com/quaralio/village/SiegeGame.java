/*
 * Runs a keep defence: a 17 × 17 stone-brick wall around the origin loses blocks to summoned
 * attackers and is shielded by summoned golems. onTick calls siegeStep every 40 ticks. Each step
 * first removes one attacker per living golem, then lets each remaining attacker break as many
 * wall blocks as its damage value, nearest first. The wall list is built in onLoad and checked
 * against the world each time, so air at a listed position counts as broken. When the last block
 * falls, fall pauses steps and schedules a rebuild.
 */
package com.quaralio.village;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Kuşatma: yayıncı küçük bir kaleyi tutar. İzleyicilerin hediyeleri duvara saldıran askerler,
 * devler ve mancınık gönderir ya da kaleyi savunan golemler ve onarım getirir. Duvar düşerse
 * kale birkaç saniye sonra yeniden kurulur.
 */
public class SiegeGame extends EffectHandler {

    static final int RADIUS = 8;          // duvar 17 × 17 (−8..8)
    static final int WALL_HEIGHT = 4;
    static final int STEP_TICKS = 40;     // kuşatma adımı: 2 sn
    static final int REBUILD_TICKS = 100; // düşüşten sonra yeniden kurma: 5 sn

    /**
     * Drives attacker spawn angles, golem positions, catapult targets and summon tags.
     */
    private final Random random = new Random();
    /** Duvarın blok konumları; üst kattan alta sıralı. */
    private final List<class_2338> wall = new ArrayList<>();
    /** Yaşayan saldırganlar ve duvara verdikleri hasar (dev 5). */
    private final Map<class_1297, Integer> attackers = new LinkedHashMap<>();
    /**
     * Living golems; each removes one attacker per siege step.
     */
    private final List<class_1297> defenders = new ArrayList<>();
    /** İzleyici adı → gönderdiği saldırgan sayısı (kenar çubuğu). */
    private final Map<String, Integer> sent = new LinkedHashMap<>();
    /**
     * Floor level of the keep; the wall stands from here up.
     */
    private int groundY;
    /**
     * Counts every tick; siegeStep runs when it reaches a multiple of STEP_TICKS.
     */
    private int tickCounter;
    /**
     * True from fall until the scheduled rebuild; while set, siege steps are skipped and catapults
     * cannot start another fall.
     */
    private boolean fallen;

    @Override
    public String getId() {
        return "kusatma";
    }

    @Override
    public String getDisplayName() {
        return "Kuşatma";
    }

    @Override
    public LinkedHashMap<String, String> getOptions() {
        return new LinkedHashMap<>(mapOf(
                "asker", "Asker · adınla bir zombi saldırır",
                "asker5", "5 asker",
                "golem", "Golem · kaleyi savunur",
                "onar", "Onar · duvar yenilenir",
                "mancinik", "Mancınık · duvardan 8 blok yıkılır",
                "dev", "Dev · ravager saldırır"
        ));
    }

    /** Kayıtlı değerler (zemin, düşüş sayısı) yalnızca saklanır; uygulanacak ayar yok. */
    @Override
    protected void applySetting(String key, String value) {
    }

    @Override
    protected void onLoad(boolean firstLoad) {
        runner.applyDefaultGamerules();
        runner.execute("difficulty easy");
        // Gece: zombiler güneşte yanmasın.
        runner.execute("time set 14000");
        // The ground is measured once at 0,0 and kept, so the keep stays where it was built.
        String savedGroundY = getSetting("kusatma_zemin");
        if (firstLoad || !savedGroundY.matches("-?\\d+")) {
            runner.level.method_8497(0, 0);
            groundY = runner.level.method_8624(class_2902.class_2903.field_13197, 0, 0);
            setSetting("kusatma_zemin", String.valueOf(groundY));
        } else {
            groundY = Integer.parseInt(savedGroundY);
        }
        runner.execute("setworldspawn 0 " + groundY + " 0");
        // Mobs left from an earlier load carry the mvkusatma tag and are removed here.
        runner.executeSilently("kill @e[tag=mvkusatma]");
        // Kale zemini ve içi
        runner.fillBlocks(-RADIUS, groundY - 1, -RADIUS, RADIUS, groundY - 1, RADIUS, block("stone_bricks"));
        runner.fillBlocks(-RADIUS + 1, groundY, -RADIUS + 1, RADIUS - 1, groundY + WALL_HEIGHT, RADIUS - 1, block("air"));
        wall.clear();
        // y is the outer loop, top first, so within a column the higher block comes first.
        for (int y = groundY + WALL_HEIGHT - 1; y >= groundY; y--) {
            for (int x = -RADIUS; x <= RADIUS; x++) {
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    // Only the outer ring counts: 64 positions per layer, so 4 layers minus the 9
                    // gate blocks give 247 wall blocks, the bossbar maximum.
                    boolean ring = Math.abs(x) == RADIUS || Math.abs(z) == RADIUS;
                    // Kapı: kuzey duvarında 3 geniş, 3 yüksek açıklık
                    boolean gate = z == -RADIUS && Math.abs(x) <= 1 && y < groundY + 3;
                    if (ring && !gate) wall.add(new class_2338(x, y, z));
                }
            }
        }
        // repairWall puts stone bricks at every listed position, which also closes gaps left from
        // before a reload.
        repairWall();
        runner.executeSilently("bossbar add quaralio:kusatma {\"text\":\"Kuşatma\"}");
        runner.executeSilently("bossbar set quaralio:kusatma max " + wall.size());
        runner.executeSilently("bossbar set quaralio:kusatma players @a");
        runner.execute("scoreboard objectives add kusatma dummy {\"text\":\"Saldırganlar\"}");
        runner.execute("scoreboard objectives setdisplay sidebar kusatma");
        updateBossBar();
    }

    private static class_2680 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
    }

    @Override
    public void onJoin(class_3222 player) {
        runner.execute("gamemode creative " + player.method_5820());
        // Players start in the centre of the yard.
        runner.teleport(player, 0.5, groundY, 0.5, 0f, 0f);
        runner.executeSilently("bossbar set quaralio:kusatma players @a");
        runner.showChat(CommandRunner.styledText(
                "Kuşatma: kaleni koru! İzleyiciler adlarıyla asker gönderir ya da golemle savunur.",
                class_124.field_1075));
    }

    @Override
    public void onTick() {
        // The pre-increment makes the first step run at tick 40. Ticks keep counting while fallen,
        // so steps resume at the next multiple of 40 after the rebuild.
        if (++tickCounter % STEP_TICKS == 0 && !fallen) siegeStep();
    }

    /** Bir kuşatma adımı: önce her golem bir saldırganı kaldırır, kalanlar duvardan blok yıkar. */
    void siegeStep() {
        // Dead mobs are dropped first, so golems do not spend a kill on them and the counts stay
        // right.
        attackers.keySet().removeIf(e -> !e.method_5805());
        defenders.removeIf(e -> !e.method_5805());
        // One kill per golem per step, oldest attacker first, since the LinkedHashMap iterates in
        // summon order. Three golems against two attackers remove both, and the loop ends.
        for (int i = 0; i < defenders.size() && !attackers.isEmpty(); i++) {
            Iterator<class_1297> it = attackers.keySet().iterator();
            class_1297 victim = it.next();
            it.remove();
            runner.spawnParticles("minecraft:poof", victim.method_23317(), victim.method_23318() + 1, victim.method_23321(), 0.3, 0.5, 0.3, 0.02, 20);
            victim.method_31472();
        }
        int broken = 0;
        for (Map.Entry<class_1297, Integer> a : attackers.entrySet()) {
            // A zombie has damage 1 and a ravager 5, so a ravager breaks up to five blocks per
            // step.
            for (int i = 0; i < a.getValue(); i++) {
                class_2338 target = nearestIntact(a.getKey().method_23317(), a.getKey().method_23321());
                // null means no intact block is left; the inner loop stops, and later attackers
                // also find none.
                if (target == null) break;
                runner.setBlock(target, block("air"));
                broken++;
            }
        }
        if (broken > 0) runner.playSoundForAll("minecraft:entity.zombie.break_wooden_door", 0.8f, 0.8f);
        updateBossBar();
        // A fall is declared only when this step broke at least one block and none remain.
        if (broken > 0 && intactCount() == 0) fall();
    }

    /** Saldırgana en yakın sağlam duvar bloğu; aynı sütunda üstteki önce gelir. */
    private class_2338 nearestIntact(double x, double z) {
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_2338 p : wall) {
            // A position whose state is air counts as broken and is skipped.
            if (runner.level.method_8320(p).method_26215()) continue;
            // Distance is measured horizontally from block centres, so all blocks in one column
            // tie. Strict < keeps the first, which is the top block because wall lists the top
            // layer first.
            double dx = p.method_10263() + 0.5 - x, dz = p.method_10260() + 0.5 - z;
            if (dx * dx + dz * dz < bestDist) {
                bestDist = dx * dx + dz * dz;
                best = p;
            }
        }
        return best;
    }

    int intactCount() {
        int intact = 0;
        // Reads the world on every call, so blocks broken or placed by players also count.
        for (class_2338 p : wall) if (!runner.level.method_8320(p).method_26215()) intact++;
        return intact;
    }

    private void repairWall() {
        for (class_2338 p : wall) runner.setBlock(p, block("stone_bricks"));
        updateBossBar();
    }

    private void removeAttackers() {
        // Mapped entities are removed one by one, then any other mob tagged as an attacker is
        // killed by command.
        attackers.keySet().forEach(class_1297::method_31472);
        attackers.clear();
        runner.executeSilently("kill @e[tag=mvsaldiran]");
    }

    private void updateBossBar() {
        int intact = intactCount();
        // Integer percent: e.g. 120 of 247 intact gives 48 %, which shows yellow (above 20, not
        // above 50).
        int percent = wall.isEmpty() ? 0 : 100 * intact / wall.size();
        runner.executeSilently("bossbar set quaralio:kusatma value " + intact);
        runner.executeSilently("bossbar set quaralio:kusatma color " + (percent > 50 ? "green" : percent > 20 ? "yellow" : "red"));
        runner.executeSilently("bossbar set quaralio:kusatma name {\"text\":\"Kale duvarı %" + percent + " · saldıran "
                + attackers.size() + " · savunan " + defenders.size() + "\"}");
    }

    private void fall() {
        fallen = true;
        // The fall count exists only in settings and is read and incremented on each fall.
        int falls = getIntSetting("kusatma_dusus") + 1;
        setSetting("kusatma_dusus", String.valueOf(falls));
        runner.showTitle("KALE DÜŞTÜ!", "Düşüş " + falls + " · kale yeniden kuruluyor", "dark_red");
        runner.playSoundForAll("minecraft:entity.wither.death", 0.6f, 1.0f);
        // After REBUILD_TICKS, attackers are cleared before the wall is repaired, and fallen is
        // reset last so steps resume on a whole wall.
        GameController.scheduleTask(REBUILD_TICKS, () -> {
            removeAttackers();
            repairWall();
            fallen = false;
        });
    }

    @Override
    protected void applyEffect(String effect, GiftEvent gift) {
        String name = CommandRunner.trimName(gift.nick());
        // Multiplier of at least 1, with counts rounded: asker5 at 1.5 sends Math.round(7.5) = 8
        // zombies.
        double mult = Math.max(1, gift.multiplier());
        String streakNote = gift.bonus() > 0 ? " · 🔥 seri x" + gift.series() : "";
        switch (effect) {
            case "asker" -> sendAttackers(gift, name, "zombie", (int) Math.round(mult), 1, "bir asker gönderdi" + streakNote);
            case "asker5" -> sendAttackers(gift, name, "zombie", (int) Math.round(5 * mult), 1, "5 asker gönderdi" + streakNote);
            case "dev" -> {
                runner.showTitle("DEV GELİYOR", name + " ravager gönderdi", "red");
                sendAttackers(gift, name, "ravager", (int) Math.round(mult), 5, "dev gönderdi" + streakNote);
            }
            case "golem" -> {
                runner.broadcast(name, "golem gönderdi" + streakNote, class_124.field_1060);
                for (int i = 0; i < (int) Math.round(mult); i++) {
                    // Golems spawn at a random block centre from −4.5 to 5.5 on each axis, inside
                    // the walls at ±8.
                    class_1297 golem = summon("iron_golem", random.nextInt(11) - 5 + 0.5, random.nextInt(11) - 5 + 0.5, "mvsavunan", gift, name);
                    // A failed lookup returns null, and the golem is not counted.
                    if (golem != null) defenders.add(golem);
                }
            }
            case "onar" -> {
                runner.broadcast(name, "duvarı onardı" + streakNote, class_124.field_1060);
                repairWall();
            }
            case "mancinik" -> {
                runner.broadcast(name, "mancınıkla vurdu" + streakNote, class_124.field_1061);
                List<class_2338> intact = new ArrayList<>();
                for (class_2338 p : wall) if (!runner.level.method_8320(p).method_26215()) intact.add(p);
                Collections.shuffle(intact, random);
                // Up to 8 × mult random intact blocks become air; the shuffle spreads the hits
                // over the wall.
                for (class_2338 p : intact.subList(0, Math.min(intact.size(), (int) Math.round(8 * mult)))) {
                    runner.setBlock(p, block("air"));
                }
                runner.playSoundForAll("minecraft:entity.generic.explode", 0.8f, 1.0f);
                // An empty intact list means the wall was already down, so no new fall; fallen
                // blocks a second fall while a rebuild is pending.
                if (!intact.isEmpty() && intactCount() == 0 && !fallen) fall();
            }
            default -> {
            }
        }
        updateBossBar();
    }

    private void sendAttackers(GiftEvent gift, String name, String type, int count, int damage, String text) {
        runner.broadcast(name, text, class_124.field_1061);
        for (int i = 0; i < count; i++) {
            // Saldırganlar duvarın 4–6 blok dışında, rastgele bir yönde doğar.
            double angle = random.nextDouble() * Math.PI * 2, r = RADIUS + 4 + random.nextInt(3);
            // Spawned at groundY, with x = cos · r and z = sin · r around the origin.
            class_1297 e = summon(type, Math.cos(angle) * r, Math.sin(angle) * r, "mvsaldiran", gift, name);
            if (e != null) attackers.put(e, damage);
        }
        // The total counts requested mobs, including any whose summon lookup returned null.
        sent.merge(name, count, Integer::sum);
        // Spaces become underscores in the score holder name. The score is the running total, so
        // two asker5 gifts from one viewer show 10.
        runner.execute("scoreboard players set " + name.replace(' ', '_') + " kusatma " + sent.get(name));
    }

    /** Mobu izleyicinin adıyla çağırır, benzersiz etiketinden bulur ve avatarını kaydeder. */
    private class_1297 summon(String type, double x, double z, String role, GiftEvent gift, String name) {
        // A random hex tag marks this summon so the new entity can be found among all loaded ones.
        String uniqueTag = "mv" + Integer.toHexString(random.nextInt());
        // Locale.ROOT keeps a dot as the decimal point in the command; x and z are rounded to one
        // decimal.
        runner.execute(String.format(Locale.ROOT,
                "summon %s %.1f %d %.1f {PersistenceRequired:1b,Tags:[\"mvkusatma\",\"%s\",\"%s\"],CustomName:\"%s\",CustomNameVisible:1b}",
                type, x, groundY, z, role, uniqueTag, CommandRunner.escapeJson(name)));
        // Scans every entity in the level for the unique tag.
        for (class_1297 e : runner.level.method_27909()) {
            if (e.method_5752().contains(uniqueTag)) {
                // Links the entity's UUID with the viewer id, name and avatar.
                AvatarRegistry.register(e.method_5667(), gift.viewerId(), name, gift.avatar());
                return e;
            }
        }
        // Returned when no entity carries the tag, for example when the summon command failed.
        return null;
    }

    @Override
    public List<String[]> getStatusLines() {
        return List.of(
                new String[]{"onar", "duvarı yeniden kur"},
                new String[]{"temizle", "saldırganları kaldır"});
    }

    @Override
    public void onCommand(String command, String[] args, class_3222 player) {
        switch (command) {
            case "onar" -> {
                repairWall();
                runner.showChat(CommandRunner.styledText("Duvar onarıldı", class_124.field_1060));
            }
            case "temizle" -> {
                // Clears attackers only; golems, the wall and the fallen flag are left as they
                // are.
                removeAttackers();
                updateBossBar();
                runner.showChat(CommandRunner.styledText("Saldırganlar kaldırıldı", class_124.field_1060));
            }
            default -> runner.sendMessage("Komutlar: onar, temizle");
        }
    }

    @Override
    public String getStatus() {
        // Dead entries are pruned first, so the counts reflect living mobs.
        attackers.keySet().removeIf(e -> !e.method_5805());
        defenders.removeIf(e -> !e.method_5805());
        return String.format(Locale.ROOT, "duvar=%d/%d saldiran=%d savunan=%d dusus=%d kuyruk=%d",
                intactCount(), wall.size(), attackers.size(), defenders.size(), getIntSetting("kusatma_dusus"), getQueueSize());
    }
}
