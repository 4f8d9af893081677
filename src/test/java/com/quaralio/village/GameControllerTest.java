/*
 * Tests GameController against the server that TestHost provides. JSON events put on
 * LauncherBridge.events reach the game queue and the HUD gift cards on the next tick. /quaralio
 * subcommands return 1 or 0 and reply through the player's received list. A server started without
 * a licence leaves getGame null and warns the player. Block breaking, block use and attacks follow
 * the game's rules unless interventionMode is on. interventionMode is static, so the tests that
 * turn it on turn it off again before they end.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1304;

import org.junit.jupiter.api.Test;

/** GameController: launcher olayları, /quaralio komutları, lisans ve blok/saldırı kuralları. */
class GameControllerTest {

    private static String last(class_3222 player) {
        // Newest message sent to the player; this throws if the player has received nothing.
        return player.received.get(player.received.size() - 1);
    }

    @Test
    void giftFromLauncherQueueReachesGameWithItsEffect() throws Exception {
        TestHost.start("blok-dizme");
        EffectHandler game = TestHost.game();
        LauncherBridge.events.add(JsonParser.parseString("""
                {"tip":"olay","olay":{"tur":"hediye","kisi":{"ad":"Ali","id":"7"},
                 "hediye":{"ad":"rose","jeton":1,"adet":3},"etki":{"blok-dizme":"tnt5"}}}""").getAsJsonObject());
        // A yorum event whose effect is reset; the queue count below shows it added nothing.
        LauncherBridge.events.add(JsonParser.parseString("""
                {"tip":"olay","olay":{"tur":"yorum","kisi":{"ad":"Veli"},"etki":{"blok-dizme":"reset"}}}""")
                .getAsJsonObject());
        // A single tick both reads the events and applies one queued effect.
        TestHost.tick(1);
        HudState.TitleEntry card = HudState.giftCards.peekFirst();
        assertEquals("Ali", card.title());
        // The card label is the option text that getOptions maps to "tnt5".
        assertEquals(game.getOptions().get("tnt5"), card.effectLabel());
        // üç adet kuyruğa girdi, biri aynı tikte uygulandı; yorum hiçbir şey eklemedi
        assertEquals(2, game.getQueueSize());
    }

    @Test
    void ayarReachesOnCommandWithAndWithoutValue() throws Exception {
        TestHost.start("blok-dizme");
        EffectHandler game = TestHost.game();
        assertEquals(1, TestHost.run("quaralio ayar galibiyet 5"));
        // The "galibiyet" value is stored under the key "galibiyet_kayit".
        assertEquals(5, game.getIntSetting("galibiyet_kayit"));
        assertEquals(1, TestHost.run("quaralio ayar doldur"));
        // 130 ticks are given for "doldur" to finish before the status must report 729/729.
        TestHost.tick(130);
        assertTrue(game.getStatus().startsWith("dolu=729/729"), game.getStatus());
        // değersiz "git" oyunun varsayılanına (platform 0) gider
        TestHost.start("parkur");
        class_3222 player = TestHost.player();
        var start = player.method_73189();
        TestHost.run("quaralio ayar git 60");
        assertEquals(1, TestHost.run("quaralio ayar git"));
        // After "git 60", "git" with no value must return the player to the position recorded
        // before it.
        assertEquals(start, player.method_73189());
        assertEquals(0, TestHost.run("quaralio ayar git abc"));
        // A non-numeric value returns 0 and is explained in the last chat line.
        assertTrue(last(player).contains("Geçersiz değer"), last(player));
    }

    @Test
    void licenceRefusedKeepsGamePendingAndWarns() throws Exception {
        Path dir = TestHost.root().resolve("saves").resolve("lisans").resolve("quaralio-parkur");
        Files.createDirectories(dir);
        // The shared host is stopped and a separate server is started on a fresh world under
        // saves/lisans, so no licence is in place.
        TestHost.stop();
        class_1132 server = new class_1132(dir);
        server.startServer();
        class_3222 player = server.joinPlayer("Yayinci", UUID.randomUUID());
        // 200 ticks give the controller time to try to start the game; getGame must still be null
        // afterwards.
        for (int i = 0; i < 200; i++) {
            server.tickServer();
        }
        assertNull(GameController.getGame());
        assertTrue(player.received.contains(
                "[aksiyon] Quaralio lisansı doğrulanamadı · oyunu Quaralio Launcher'dan aç"), player.received.toString());
        server.runCommand(player, "quaralio durum");
        // "durum" still answers, reporting no game.
        assertTrue(last(player).startsWith("[sohbet] Quaralio: oyun yok · launcher "), last(player));
        server.stopServer();
    }

    @Test
    void quaralioCommands() throws Exception {
        TestHost.start("blok-dizme");
        class_3222 player = TestHost.player();
        assertEquals(1, TestHost.run("quaralio"));
        assertTrue(player.received.stream().anyMatch(l -> l.contains("━━ Quaralio · Blok Dizme ━━")));
        TestHost.run("quaralio yardim");
        assertTrue(player.received.stream().anyMatch(l -> l.contains("Oyuna özel (/quaralio ayar …):")));
        TestHost.run("quaralio durum");
        assertTrue(last(player).contains("Quaralio: Blok Dizme · launcher ") && last(player).contains("kuyruk 0"));
        int before = player.received.size();
        TestHost.run("quaralio etkiler");
        // "etkiler" sends exactly one line per option.
        assertEquals(TestHost.game().getOptions().size(), player.received.size() - before);
        assertEquals(0, TestHost.run("quaralio dene yok"));
        // An unknown effect returns 0, and the reply lists the effects, starting with yardim, tnt.
        assertTrue(last(player).contains("Etkiler: yardim, tnt"), last(player));
        assertEquals(1, TestHost.run("quaralio dene reset"));
        assertEquals(1, TestHost.game().getQueueSize());
        assertEquals(0, TestHost.run("quaralio gamemode 9"));
        assertEquals(1, TestHost.run("quaralio gamemode 1"));
        // "gamemode 1" applies field_9220 and also turns on interventionMode; "gamemode 2" turns
        // it off again.
        assertEquals(class_1934.field_9220, player.field_13974.method_14257());
        assertTrue(GameController.interventionMode);
        TestHost.run("quaralio gamemode 2");
        assertFalse(GameController.interventionMode);
        TestHost.run("quaralio mudahale");
        assertTrue(GameController.interventionMode);
        assertTrue(last(player).contains("Müdahale modu AÇIK"));
        TestHost.run("quaralio mudahale");
        assertFalse(GameController.interventionMode);
        // Yetkisiz bir oyuncu oyun modunu ve müdahaleyi açamaz.
        class_3222 guest = TestHost.server().joinPlayer("Misafir", UUID.randomUUID());
        assertEquals(0, TestHost.server().runCommand(guest, "quaralio gamemode 1"));
        assertEquals(0, TestHost.server().runCommand(guest, "quaralio mudahale"));
        assertFalse(GameController.interventionMode);
        assertEquals(1, TestHost.server().runCommand(guest, "quaralio durum"));
    }

    @Test
    void blockAndAttackRulesFollowGameUnlessIntervention() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame game = (BlockStackGame) TestHost.game();
        class_1132 server = TestHost.server();
        class_3222 player = TestHost.player();
        class_2338 outside = new class_2338(game.minX - 6, BlockStackGame.BASE_Y, game.minZ - 6);
        // outside lies 6 blocks past minX and minZ at BASE_Y; inside lies one block in and one
        // block above BASE_Y.
        class_2338 inside = new class_2338(game.minX + 1, BlockStackGame.BASE_Y + 1, game.minZ + 1);
        TestHost.world().method_8652(outside, class_2246.field_10340.method_9564(), 3);
        TestHost.world().method_8652(inside, class_2246.field_10340.method_9564(), 3);
        // Breaking outside is refused and breaking inside is allowed while intervention is off.
        assertFalse(server.playerBreakBlock(player, outside));
        assertTrue(server.playerBreakBlock(player, inside));
        player.method_5673(class_1304.field_6173, new class_1799(class_2246.field_10340));
        class_3965 farHit = new class_3965(class_243.method_24953(outside), class_2350.UP, outside, false);
        // With a block in the main hand, use aimed at outside returns field_5814.
        assertEquals(class_1269.field_5814, server.playerUseBlock(player, class_1268.field_5808, farHit));
        TestHost.run("quaralio mudahale");
        assertTrue(server.playerBreakBlock(player, outside));
        // With mudahale on, both the outside break and the use go through.
        assertTrue(server.playerUseBlock(player, class_1268.field_5808, farHit) != class_1269.field_5814);
        TestHost.run("quaralio mudahale");
        TestHost.run("summon villager 0 101 0 {Tags:[\"hedef\"]}");
        class_1297 target = TestHost.world().entityList().stream()
                .filter(e -> e.method_5752().contains("hedef")).findFirst().orElseThrow();
        // The attack on the villager tagged "hedef" returns field_5814 with intervention off and
        // field_5811 once it is on.
        assertEquals(class_1269.field_5814, server.playerAttack(player, target));
        TestHost.run("quaralio mudahale");
        assertEquals(class_1269.field_5811, server.playerAttack(player, target));
        TestHost.run("quaralio mudahale");
    }
}
