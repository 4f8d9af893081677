/*
 * Server-side tests for the block stacking game. They cover the glass-framed box on a bedrock
 * floor, helper villagers filling the lowest cells, the fill percentage on the boss bar, a
 * countdown that records a win that survives a restart, cancellation by a gap, TNT clearing,
 * placement and break limits, the jail cage, and quick placement. The helpers read blocks and the
 * game mode through TestHost, put stone directly into the world, and simulate main-hand clicks on
 * a block's top face. Each test starts its own blok-dizme game before acting.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1533;
import net.minecraft.class_1541;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;

class BlockStackGameTest {
    /**
     * Bedrock floor level; playable cells run from Y0+1 up to Y0+height.
     */
    private static final int Y0 = BlockStackGame.BASE_Y;
    private static final class_2680 STONE = class_2246.field_10340.method_9564();

    private static BlockStackGame game() {
        return (BlockStackGame) TestHost.game();
    }

    private static class_2680 at(int x, int y, int z) {
        return TestHost.world().method_8320(new class_2338(x, y, z));
    }

    private static class_2248 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id));
    }

    private static String mode() {
        return TestHost.player().field_13974.method_14257().method_8381();
    }

    private static void put(class_2338 pos) {
        // Writes stone straight into the world rather than through playerUseBlock, so the game's
        // placement checks do not apply.
        TestHost.world().method_8652(pos, STONE, 3);
    }

    private static HudState.BossBar bar() {
        return HudState.bossBars.get("quaralio:blok");
    }

    /** Kutunun bütün hücrelerini doğrudan doldurur (biri hariç tutulabilir). */
    private static void fillBox(class_2338 except) {
        // listBlocks(false) is used as every cell of the box, and listBlocks(true) as the filled
        // cells.
        for (class_2338 p : game().listBlocks(false)) if (!p.equals(except)) put(p);
    }

    private static class_1269 use(class_2338 pos) {
        // Clicks the top face at the block's centre with the main hand; the result shows whether
        // the game allowed it.
        return TestHost.server().playerUseBlock(TestHost.player(), class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), class_2350.UP, pos, false));
    }

    @Test
    void helperGiftSendsTwoVillagersThatFillTheLowestCellsAndShowsTheDonor() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        assertEquals(block("light_blue_stained_glass"), at(g.minX - 1, Y0 + 1, g.minZ).method_26204(), "cam çerçeve");
        assertEquals(class_2246.field_9987, at(g.minX, Y0, g.minZ).method_26204(), "bedrock taban");
        // The player starts centred over the box, one block above the floor.
        assertEquals(new class_243(g.minX + g.width / 2.0, Y0 + 1.0, g.minZ + g.width / 2.0), TestHost.player().method_73189());
        assertEquals("creative", mode());

        // A yardim gift with multiplier 1 must send exactly two villagers tagged mvgorevli, named
        // after the donor.
        TestHost.gift("Ali", "yardim", 1);
        List<class_1297> villagers = new ArrayList<>();
        for (class_1297 e : TestHost.world().method_27909()) {
            if (e.method_5752().contains("mvgorevli")) villagers.add(e);
        }
        assertEquals(2, villagers.size());
        assertEquals("Ali · yardım", villagers.get(0).customName().getString());
        // The first 20 cells of the list are the lowest ones; after 101 ticks exactly those 20
        // must hold the checked block.
        List<class_2338> lowest = g.listBlocks(false).subList(0, 20);

        TestHost.tick(101);

        for (class_2338 p : lowest) assertEquals(class_2246.field_10359, TestHost.world().method_8320(p).method_26204());
        assertEquals(20, g.listBlocks(true).size());
        int portraits = 0;
        for (class_1297 e : TestHost.world().method_27909()) {
            if (e instanceof class_1533 frame && !frame.method_6940().method_7960()) portraits++;
        }
        // After the fill, exactly four item frames hold an item.
        assertEquals(4, portraits, "YARDIMCILAR panosunun ilk paneli Ali'nin portresi");
    }

    @Test
    void fillPercentStaysBelowHundredUntilTheLastCellAndOnlyThenCountsDown() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        class_2338 last = new class_2338(g.minX, Y0 + g.height, g.minZ);
        fillBox(last);
        TestHost.tick(1);
        // With one of 729 cells empty, 728/729 ≈ 99.86% must show as 99, not a rounded 100, and
        // the bar stays yellow with no countdown title.
        assertEquals(99, bar().value);
        assertEquals("yellow", bar().color);
        assertTrue(bar().name.endsWith("728 / 729"), bar().name);
        assertNotEquals("20", HudState.titleText);

        put(last);
        TestHost.tick(1);
        assertEquals(100, bar().value);
        assertEquals("green", bar().color);
        // Only filling the final cell starts the countdown at 20.
        assertEquals("20", HudState.titleText);
    }

    @Test
    void fullBoxWinsAfterTheSlowingCountdownAndTheWinSurvivesARestart() throws Exception {
        TestHost.start("blok-dizme");
        fillBox(null);
        TestHost.tick(1);
        assertEquals("20", HudState.titleText);

        TestHost.tick(300);
        // After 301 ticks the title reads 5, and 191 ticks later it reads 1, so later numbers last
        // longer.
        assertEquals("5", HudState.titleText);
        TestHost.tick(191);
        assertEquals("1", HudState.titleText);
        assertEquals(0, game().getIntSetting("galibiyet_kayit"));
        TestHost.tick(1);
        assertEquals("KAZANDIN!", HudState.titleText);
        // The win is saved in galibiyet_kayit only on the tick that shows KAZANDIN!.
        assertEquals(1, game().getIntSetting("galibiyet_kayit"));
        TestHost.tick(60);
        assertEquals(0, game().listBlocks(true).size(), "kutlamadan sonra kutu boşalır");

        TestHost.restart();
        // After a restart the boss bar name still starts with the saved win count.
        assertTrue(bar().name.startsWith("Galibiyet 1 "), bar().name);
    }

    @Test
    void aGapDuringTheCountdownCancelsIt() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        fillBox(null);
        TestHost.tick(100);
        // Breaking a box cell 100 ticks into the countdown must show İPTAL! on the next tick, and
        // no win is saved even 500 ticks later.
        assertTrue(TestHost.server().playerBreakBlock(TestHost.player(), new class_2338(g.minX, Y0 + 1, g.minZ)));
        TestHost.tick(1);
        assertEquals("İPTAL!", HudState.titleText);
        TestHost.tick(500);
        assertEquals(0, game().getIntSetting("galibiyet_kayit"));
    }

    @Test
    void tntClearsTheInteriorCellsWithinItsRadiusAndNothingElse() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        fillBox(null);
        TestHost.run("summon tnt 0.5 115 0.5 {fuse:30}");
        TestHost.tick(30);
        // After 30 ticks no TNT entity may remain in the 100×200×100 search box.
        assertTrue(TestHost.world().method_18467(class_1541.class, new class_238(-50, 0, -50, 50, 200, 50)).isEmpty());

        double ty = Y0 + g.height + 1; // TNT tavana düşüp orada durur
        for (int x = g.minX; x < g.minX + g.width; x++)
            for (int z = g.minZ; z < g.minZ + g.width; z++)
                for (int y = Y0 + 1; y <= Y0 + g.height; y++) {
                    // Distance from each cell centre to the TNT's resting point (0.5, ty, 0.5).
                    // The top centre cell (0, Y0+height, 0) is 0.5 away and must be cleared. Cells
                    // between 2.3 and 2.9 are left unchecked as a tolerance band.
                    double d = Math.sqrt(Math.pow(x + 0.5 - 0.5, 2) + Math.pow(y + 0.5 - ty, 2) + Math.pow(z + 0.5 - 0.5, 2));
                    if (d <= 2.3) assertTrue(at(x, y, z).method_26215(), "silinmeli " + x + "," + y + "," + z);
                    if (d > 2.9) assertFalse(at(x, y, z).method_26215(), "kalmalı " + x + "," + y + "," + z);
                }
        // The frame column at minX-1 beside the top row must survive the blast.
        assertFalse(at(g.minX - 1, Y0 + g.height, 0).method_26215(), "çerçeveye dokunmaz");
    }

    @Test
    void blocksGoOnlyIntoTheBoxAndBreakingIsLimitedToIt() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        class_3222 p = TestHost.player();
        p.method_5673(class_1304.field_6173, new class_1799(class_2246.field_10340));
        class_2338 floor = new class_2338(g.minX + 2, Y0, g.minZ + 2);
        class_2338 roofRing = new class_2338(g.minX - 1, Y0 + g.height + 1, g.minZ + 2);
        class_2338 plaza = new class_2338(g.minX - 3, Y0, g.minZ);

        // Clicking the floor puts the held stone into the cell above it.
        assertNotEquals(class_1269.field_5814, use(floor));
        assertEquals(class_2246.field_10340, at(g.minX + 2, Y0 + 1, g.minZ + 2).method_26204());
        // Clicks on the frame rim above the box and on the plaza outside it are both refused with
        // the same result.
        assertEquals(class_1269.field_5814, use(roofRing), "blok kutunun üstüne gidecekti");
        assertEquals(class_1269.field_5814, use(plaza));
        p.method_5673(class_1304.field_6173, class_1799.field_8037);
        // With an empty hand the rim can be used, so the refusal applies only to placement.
        assertEquals(class_1269.field_5811, use(roofRing), "boş el çerçeveyi kullanabilir");

        // Only box cells can be broken; the glass wall, the bedrock floor and the plaza cannot.
        assertTrue(TestHost.server().playerBreakBlock(p, floor.method_10084()));
        assertFalse(TestHost.server().playerBreakBlock(p, new class_2338(g.minX - 1, Y0 + 3, g.minZ + 2)), "duvar");
        assertFalse(TestHost.server().playerBreakBlock(p, floor), "taban");
        assertFalse(TestHost.server().playerBreakBlock(p, plaza));
        class_2338 aboveRim = roofRing.method_10086(2);
        put(aboveRim);
        // A block two above the rim is outside the guarded area and can be broken.
        assertTrue(TestHost.server().playerBreakBlock(p, aboveRim), "çerçeve sütununun üstü serbest");
    }

    @Test
    void jailLocksThePlayerInTheCageAndReleasesThemOnTime() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        class_3222 p = TestHost.player();
        class_2338 cell = new class_2338(g.minX + 1, Y0 + 1, g.minZ + 1);
        put(cell);

        TestHost.run("quaralio ayar hapis 1");
        // Jail setting 1 teleports the player to (0.5, Y0+1, 23.5) in adventure mode, where box
        // cells can be neither broken nor used.
        assertEquals(new class_243(0.5, Y0 + 1, 23.5), p.method_73189());
        assertEquals("adventure", mode());
        assertFalse(TestHost.server().playerBreakBlock(p, cell));
        assertEquals(class_1269.field_5814, use(cell));

        TestHost.tick(19);
        assertEquals("adventure", mode());
        TestHost.tick(1);
        // Release comes after exactly 20 ticks: creative mode returns and the player is set at
        // Y0+height+1.2, above the box.
        assertEquals("creative", mode());
        assertEquals(Y0 + g.height + 1.2, p.method_23318(), 1e-9);
        assertTrue(TestHost.server().playerBreakBlock(p, cell));
    }

    @Test
    void quickPlacementFillsTheNearestColumnFromBelowAndLiftsThePlayer() throws Exception {
        TestHost.start("blok-dizme");
        BlockStackGame g = game();
        class_3222 p = TestHost.player();
        double above = Y0 + g.height + 1.2;

        p.method_5814(2.5, above, 3.5);
        // A player hovering above column (2, 3) gets the block at that column's bottom cell.
        g.onBlockPlaced(p, STONE);
        assertFalse(at(2, Y0 + 1, 3).method_26215());
        for (int y = Y0 + 2; y <= Y0 + g.height; y++) put(new class_2338(2, y, 3));
        g.onBlockPlaced(p, STONE);
        // Once column (2, 3) is full, the next block goes to its nearest neighbour (1, 3).
        assertFalse(at(1, Y0 + 1, 3).method_26215(), "dolu sütunun en yakın komşusu");

        p.method_5814(g.minX + 0.5, Y0 + 1, g.minZ + 0.5);
        g.onBlockPlaced(p, STONE);
        assertFalse(at(g.minX, Y0 + 1, g.minZ).method_26215());
        // A player standing in the target cell is lifted onto the new block, to Y0 + 2.05.
        assertEquals(Y0 + 2.05, p.method_23318(), 1e-9, "hücredeki oyuncu bloğun üstüne çıkar");

        int filled = g.listBlocks(true).size();
        p.method_5814(g.minX + g.width + 2, above, 0.5);
        g.onBlockPlaced(p, STONE);
        p.method_5814(2.5, above, 3.5);
        TestHost.run("quaralio ayar hizliblok pasif");
        g.onBlockPlaced(p, STONE);
        // A placement from outside the box, and any after hizliblok is set to pasif, must leave
        // the filled count unchanged.
        assertEquals(filled, g.listBlocks(true).size());
    }
}
