/*
 * Exercises the last-one-standing game on a server. The lobby fills with NPC contestants on a ring
 * of pedestals, viewer gifts replace NPCs or wait in a queue, and a round runs until one
 * contestant is left. Helpers find contestants by tag and custom name and read the boss bar name
 * and HUD title. smallLobby must run before startRound so a round begins with exactly two
 * fighters.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11891;
import net.minecraft.class_1297;
import net.minecraft.class_5218;
import org.junit.jupiter.api.Test;

class SonKalanGameTest {

    /**
     * Only living class_11891 entities tagged mvsk count, so eliminated contestants drop out of
     * the list.
     */
    private static List<class_11891> contestants() {
        List<class_11891> found = new ArrayList<>();
        for (class_1297 e : TestHost.world().method_27909()) {
            if (e instanceof class_11891 m && m.method_5805() && e.method_5752().contains("mvsk")) found.add(m);
        }
        return found;
    }

    private static class_11891 named(String name) {
        // Returns the first contestant with that custom name, or null when the viewer is not on
        // the field, for example while queued.
        for (class_11891 m : contestants()) if (m.customName().getString().equals(name)) return m;
        return null;
    }

    private static String bar() {
        TestHost.tick(10); // boss bar 10 tikte bir yazılır
        return HudState.bossBars.get("quaralio:sk").name;
    }

    private static boolean onPedestal(class_11891 m) {
        // On a pedestal means a horizontal distance from 0.5, 0.5 within 0.8 blocks of RING_RADIUS
        // and standing exactly one block above BASE_Y.
        double r = Math.hypot(m.method_23317() - 0.5, m.method_23321() - 0.5);
        return Math.abs(r - SonKalanGame.RING_RADIUS) < 0.8 && m.method_23318() == SonKalanGame.BASE_Y + 1;
    }

    /** Lobide yalnız iki adsız savaşçıyla yeni bir tur. */
    private static void smallLobby(int max) {
        TestHost.game().setSetting("min", "2");
        TestHost.game().setSetting("maks", String.valueOf(max));
        // bitir ends the current round, so the lobby is refilled under the new min and max.
        TestHost.run("quaralio ayar bitir");
        assertEquals(2, contestants().size());
    }

    private static void startRound() {
        TestHost.run("quaralio ayar baslat");
        TestHost.tick(1);
        assertEquals("BAŞLA!", HudState.titleText);
    }

    @Test
    void lobbyFillsWithNpcsAndAViewersGiftTakesAPedestal() throws Exception {
        TestHost.start("son-kalan");
        // The streamer only watches as a spectator; the default lobby holds eight NPCs.
        assertEquals("spectator", TestHost.player().field_13974.method_14257().method_8381());
        assertEquals(8, contestants().size());
        assertTrue(contestants().stream().allMatch(SonKalanGameTest::onPedestal));

        TestHost.gift("Ali", "katil", 1);

        class_11891 ali = named("Ali");
        assertNotNull(ali);
        assertTrue(onPedestal(ali));
        // A viewer's fighter starts with 30 health, the value the border test counts down from.
        assertEquals(30f, ali.method_6032());
        assertTrue(bar().endsWith("9 savaşçı"), HudState.bossBars.get("quaralio:sk").name);
        startRound();
        assertEquals("Kalan 9 / 9 · 15 sn barış", bar());
    }

    @Test
    void aFullLobbyTradesNpcsForViewersThenQueuesThemForTheNextRound() throws Exception {
        TestHost.start("son-kalan");
        smallLobby(2);
        TestHost.gift("Ali", "katil", 1);
        TestHost.gift("Veli", "katil", 1);
        assertEquals(2, contestants().size());
        assertNotNull(named("Ali"));
        assertNotNull(named("Veli"));

        TestHost.gift("Can", "katil", 1);
        // With max 2 already filled by viewers, a third has no NPC left to replace and is queued.
        assertNull(named("Can"));
        assertTrue(bar().endsWith("· sırada 1"), HudState.bossBars.get("quaralio:sk").name);

        // Ending the round moves the queued viewer onto a pedestal, and Ali, who fought in that
        // round, is no longer in the lobby.
        TestHost.run("quaralio ayar bitir");
        assertTrue(onPedestal(named("Can")));
        assertNull(named("Ali"));
    }

    @Test
    void aViewerJoiningInPlayLandsOnTheIslandWhileThereIsRoom() throws Exception {
        TestHost.start("son-kalan");
        smallLobby(3);
        startRound();

        // During play with max 3 and two fighters there is room, so Ali lands on the island within
        // 54 blocks of the centre on both axes.
        TestHost.gift("Ali", "katil", 1);
        class_11891 ali = named("Ali");
        assertNotNull(ali);
        assertTrue(Math.max(Math.abs(ali.method_23317()), Math.abs(ali.method_23321())) < 54);
        assertTrue(bar().startsWith("Kalan 3 / 3"), HudState.bossBars.get("quaralio:sk").name);

        TestHost.gift("Veli", "katil", 1);
        assertNull(named("Veli"));
        assertTrue(bar().startsWith("Kalan 3 / 3") && HudState.bossBars.get("quaralio:sk").name.endsWith("sırada 1"));
    }

    @Test
    void aKillIsCreditedToTheKillerAndTheLastOneStandingWins() throws Exception {
        TestHost.start("son-kalan");
        smallLobby(2);
        TestHost.gift("Ali", "katil", 1);
        startRound();
        TestHost.tick(50);
        class_11891 ali = named("Ali");
        class_11891 npc = contestants().stream().filter(m -> m != ali).findFirst().orElseThrow();
        String npcName = npc.customName().getString();

        // 100 damage from a source built from Ali kills the NPC and credits the kill to him.
        npc.method_64397(TestHost.world(), TestHost.world().method_48963().method_48812(ali), 100f);
        TestHost.tick(1);

        assertEquals(1, HudState.scores.get("Ali"));
        assertTrue(HudState.chatMessages.stream().anyMatch(c -> c.message().getString()
                .startsWith("⚔ " + npcName + " elendi · Ali · kalan 1")));
        assertEquals("🏆 Ali", HudState.titleText);
        assertEquals("SON KALAN · 1 öldürme", HudState.subtitle);
        String stats = Files.readString(TestHost.server().method_27050(class_5218.field_24188).resolve("quaralio-sonkalan.txt"));
        // Ali's stats line ends in 1 here and in 0 in the border test, where he wins without a
        // kill.
        assertTrue(stats.contains("id-Ali|Ali|1|1"), stats);

        // After 180 ticks a new round is announced with a fresh two-fighter lobby; Ali is not in
        // it, but his score stays on the champions board.
        TestHost.tick(180);
        assertEquals("TUR 3", HudState.titleText);
        assertEquals(2, contestants().size());
        assertFalse(contestants().contains(ali));
        assertEquals(1, HudState.scores.get("Ali"), "şampiyonlar tablosu");
    }

    @Test
    void outsideTheBorderAContestantLosesHealthEverySecondUntilEliminated() throws Exception {
        TestHost.start("son-kalan");
        smallLobby(2);
        TestHost.gift("Ali", "katil", 1);
        startRound();
        class_11891 ali = named("Ali");
        class_11891 npc = contestants().stream().filter(m -> m != ali).findFirst().orElseThrow();
        npc.method_5814(400.5, SonKalanGame.BASE_Y + 1, 0.5); // sınır 600: yarıçap 300

        // Border damage comes once per 20 ticks: none after 19 ticks, 1.5 at tick 20, and Ali
        // inside the border stays untouched.
        TestHost.tick(19);
        assertEquals(30f, npc.method_6032());
        TestHost.tick(1);
        assertEquals(28.5f, npc.method_6032());
        assertEquals(30f, ali.method_6032());

        // 380 more ticks make 400 in total, 20 hits of 1.5 = 30, exactly the starting health, so
        // the NPC dies and Ali wins with 0 kills.
        TestHost.tick(380);
        assertFalse(npc.method_5805());
        assertEquals("🏆 Ali", HudState.titleText);
        assertTrue(Files.readString(TestHost.server().method_27050(class_5218.field_24188)
                .resolve("quaralio-sonkalan.txt")).contains("id-Ali|Ali|1|0"));
    }
}
