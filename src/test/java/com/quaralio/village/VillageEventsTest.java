/*
 * Integration tests for VillageEvents: each test starts the game through TestHost with "kaos",
 * then reads or changes blocks, tagged entities and chat, and checks the results and the status
 * line. The helpers at, set and block address block states in TestHost.world() by registry id, and
 * roofOnFire scans one house's roof area. The tests cover the loaded island and when init rebuilds
 * it, the "yangin" and "zombi" gifts, and onar repairing a damaged house.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class VillageEventsTest {
    private static final int Y = VillageEvents.BASE_Y;
    /**
     * Element 0 is the house's x and element 1 its z; walls start at Y + 1 and the roof centre
     * plank sits at Y + 6.
     */
    private static final int[] HOUSE = VillageEvents.HOUSES[0];

    @AfterAll
    static void stop() {
        TestHost.stop();
    }

    private static VillageEvents game() {
        return (VillageEvents) TestHost.game();
    }

    private static class_2680 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
    }

    private static class_2680 at(int x, int y, int z) {
        return TestHost.world().method_8320(new class_2338(x, y, z));
    }

    private static void set(int x, int y, int z, String id) {
        TestHost.world().method_8652(new class_2338(x, y, z), block(id), 3);
    }

    /** Evin çatısının üstünde ateş var mı? */
    private static boolean roofOnFire(int[] house) {
        // Checks 5 by 5 columns around the house centre at heights Y + 5 to Y + 7, 75 positions in
        // all.
        for (int x = house[0] - 2; x <= house[0] + 2; x++)
            for (int z = house[1] - 2; z <= house[1] + 2; z++)
                for (int y = Y + 5; y <= Y + 7; y++)
                    if (at(x, y, z) == block("fire")) return true;
        return false;
    }

    @Test
    void loadBuildsIslandWithHousesVillagersAndPlayerOnIt() throws Exception {
        TestHost.start("kaos");
        assertEquals(block("lodestone"), at(0, Y, 0));
        assertEquals(block("grass_block"), at(0, Y, 15));
        assertEquals(block("oak_log"), at(HOUSE[0] - 2, Y + 1, HOUSE[1] - 2));
        assertEquals(block("spruce_planks"), at(HOUSE[0], Y + 6, HOUSE[1]));
        assertEquals(VillageEvents.HOUSES.length, game().count(VillageEvents.VILLAGER_TAG));
        assertEquals(Y + 1, TestHost.player().method_23318(), 0.01);
        assertTrue(game().getStatus().startsWith("koylu=4 zombi=0 olay=0"));

        // Sonraki yüklemede işaret durdukça ada yeniden kurulmaz; işaret yoksa kurulur.
        set(HOUSE[0] - 2, Y + 1, HOUSE[1] - 2, "air");
        // Only the corner log was removed and the lodestone remains, so init must leave the hole
        // as air.
        game().init(TestHost.server(), false);
        assertEquals(block("air"), at(HOUSE[0] - 2, Y + 1, HOUSE[1] - 2));
        set(0, Y, 0, "air");
        game().init(TestHost.server(), false);
        assertEquals(block("oak_log"), at(HOUSE[0] - 2, Y + 1, HOUSE[1] - 2));
        assertEquals(block("lodestone"), at(0, Y, 0));
    }

    @Test
    void giftsSetRoofOnFireAndSummonTaggedZombies() throws Exception {
        TestHost.start("kaos");
        TestHost.gift("Ali", "yangin", 1);
        boolean fire = false;
        // Which house burns is not fixed, so the check passes if any roof has fire.
        for (int[] h : VillageEvents.HOUSES) fire |= roofOnFire(h);
        assertTrue(fire);

        TestHost.gift("Veli", "zombi", 1);
        // A single zombi gift of count 1 summons five tagged zombies.
        assertEquals(5, game().count(VillageEvents.ZOMBIE_TAG));
        for (class_1297 e : TestHost.world().method_27909()) {
            if (e.method_5752().contains(VillageEvents.ZOMBIE_TAG)) {
                // Every tagged zombie stands within 20 of the origin on the two coordinates given
                // to hypot.
                assertTrue(Math.hypot(e.method_23317(), e.method_23321()) < 20);
            }
        }
        assertTrue(HudState.chatMessages.getFirst().message().getString().startsWith("Veli 5 zombi"));
        assertTrue(HudState.chatMessages.stream().noneMatch(e -> e.message().getString().equals("Komutlar: onar")));
        assertTrue(game().getStatus().startsWith("koylu=4 zombi=5 olay=2"));
    }

    @Test
    void onarRestoresBrokenHouseAndRemovesZombiesAndFire() throws Exception {
        TestHost.start("kaos");
        // Damage to repair: tagged zombies, then a wall block beside the corner log, the roof
        // centre plank, and fire one block above that plank.
        TestHost.gift("Veli", "zombi", 1);
        set(HOUSE[0] - 1, Y + 1, HOUSE[1] - 2, "air");
        set(HOUSE[0], Y + 6, HOUSE[1], "air");
        set(HOUSE[0], Y + 7, HOUSE[1], "fire");

        assertEquals(1, TestHost.run("quaralio ayar onar"));

        // The wall block beside the corner is restored as cobblestone, unlike the oak log at the
        // corner itself.
        assertEquals(block("cobblestone"), at(HOUSE[0] - 1, Y + 1, HOUSE[1] - 2));
        assertEquals(block("spruce_planks"), at(HOUSE[0], Y + 6, HOUSE[1]));
        assertFalse(roofOnFire(HOUSE));
        assertEquals(0, game().count(VillageEvents.ZOMBIE_TAG));
        assertEquals(VillageEvents.HOUSES.length, game().count(VillageEvents.VILLAGER_TAG));
    }
}
