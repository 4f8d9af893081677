/*
 * Plays the siege game on a bare server through TestHost: gifts spawn tagged attackers outside the
 * wall or defenders inside it, and server ticks advance the siege one step at a time. Each test
 * compares the game's intact block count with the boss bar, whose max stands for the full wall,
 * and with counts of tagged entities.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import org.junit.jupiter.api.Test;

class SiegeGameTest {

    /**
     * Collects entities whose method_5805 is true and whose tag set contains the tag; these tests
     * use mvsaldiran for attackers and mvsavunan for defenders.
     */
    private static List<class_1297> tagged(String tag) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : TestHost.world().method_27909()) {
            if (e.method_5805() && e.method_5752().contains(tag)) found.add(e);
        }
        return found;
    }

    private static SiegeGame game() {
        return (SiegeGame) TestHost.game();
    }

    private static int wallTotal() {
        // The first test checks this max equals intactCount on a fresh wall.
        return HudState.bossBars.get("quaralio:kusatma").max;
    }

    @Test
    void askerGiftSendsANamedAttackerRegisteredForItsViewer() throws Exception {
        TestHost.start("kusatma");
        double px = TestHost.player().method_23317(), pz = TestHost.player().method_23321();
        assertTrue(Math.abs(px) < SiegeGame.RADIUS && Math.abs(pz) < SiegeGame.RADIUS, "oyuncu kalenin içinde");
        assertEquals(wallTotal(), game().intactCount());

        TestHost.gift("Ali", "asker", 1);

        List<class_1297> attackers = tagged("mvsaldiran");
        assertEquals(1, attackers.size());
        class_1297 zombie = attackers.get(0);
        assertEquals("zombie", zombie.typeName);
        assertEquals("Ali", zombie.customName().getString());
        assertTrue(Math.max(Math.abs(zombie.method_23317()), Math.abs(zombie.method_23321())) > SiegeGame.RADIUS, "duvarın dışında");
        // TestHost.gift builds the viewer id as id- plus the nick, so the entry keyed by the
        // zombie's method_5667 must carry id-Ali.
        AvatarRegistry.AvatarEntry entry = AvatarRegistry.entries.get(zombie.method_5667());
        assertEquals("id-Ali", entry.viewerId());
        assertEquals("Ali", entry.adText());
        assertEquals(1, HudState.scores.get("Ali"));
    }

    @Test
    void eachAttackerBreaksOneWallBlockPerStepAndTheRavagerFive() throws Exception {
        TestHost.start("kusatma");
        TestHost.gift("Ali", "asker", 2);
        TestHost.gift("Veli", "dev", 1);
        assertEquals(3, tagged("mvsaldiran").size());
        int before = game().intactCount();

        TestHost.tick(SiegeGame.STEP_TICKS);

        // Two asker gifts break one block each and the dev five, so one step costs 2 + 5 = 7
        // blocks.
        assertEquals(before - 7, game().intactCount());
        assertEquals(game().intactCount(), HudState.bossBars.get("quaralio:kusatma").value);
    }

    @Test
    void eachGolemRemovesOneAttackerBeforeTheRestStrike() throws Exception {
        TestHost.start("kusatma");
        TestHost.gift("Gul", "golem", 1);
        TestHost.gift("Ali", "asker", 3);
        class_1297 golem = tagged("mvsavunan").get(0);
        assertTrue(Math.abs(golem.method_23317()) < SiegeGame.RADIUS && Math.abs(golem.method_23321()) < SiegeGame.RADIUS);
        int attackers = tagged("mvsaldiran").size(), before = game().intactCount();

        TestHost.tick(SiegeGame.STEP_TICKS);

        assertEquals(attackers - 1, tagged("mvsaldiran").size());
        // The golem removes one of the three attackers first, so only two strike: 3 - 1 = 2 blocks
        // lost.
        assertEquals(before - (attackers - 1), game().intactCount());
    }

    @Test
    void fallenWallIsCountedAndRebuiltWithoutAttackers() throws Exception {
        TestHost.start("kusatma");
        TestHost.gift("Dev", "dev", 10);
        // Ten dev attackers break five blocks each per step; the loop stops as soon as the wall is
        // gone, capped at 2000 ticks.
        for (int i = 0; i < 2000 && game().intactCount() > 0; i++) TestHost.tick(1);

        assertEquals(0, game().intactCount());
        assertEquals("KALE DÜŞTÜ!", HudState.titleText);
        assertEquals(1, game().getIntSetting("kusatma_dusus"));
        assertEquals(10, tagged("mvsaldiran").size());

        // After REBUILD_TICKS with no attackers left standing, the wall is back to full size and
        // all ten attackers are gone.
        TestHost.tick(SiegeGame.REBUILD_TICKS);

        assertEquals(wallTotal(), game().intactCount());
        assertEquals(0, tagged("mvsaldiran").size());
    }

    @Test
    void manciniksDamageIsRepairedByOnarAndTemizleRemovesAttackers() throws Exception {
        TestHost.start("kusatma");
        TestHost.gift("Tas", "mancinik", 1);
        // A single mancinik gift costs 8 wall blocks as soon as it is applied.
        assertEquals(wallTotal() - 8, game().intactCount());

        TestHost.run("quaralio ayar onar");
        assertEquals(wallTotal(), game().intactCount());

        TestHost.gift("Ali", "asker", 2);
        TestHost.run("quaralio ayar temizle");
        assertEquals(0, tagged("mvsaldiran").size());
    }
}
