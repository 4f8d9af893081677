/*
 * Plays the parkur game through TestHost and checks how gifts, standing positions and falls move a
 * player along a built course of platforms. Progress is read from the value of the quaralio:parkur
 * boss bar. platform(n) runs the game's own git command and returns where it leaves the player;
 * stand teleports the player there, optionally raised or lowered, and runs one tick so the game
 * can react. Each test starts a fresh game, so no course state carries over between tests.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class ParkourGameTest {

    private static class_3222 player() {
        return TestHost.player();
    }

    /** n. platformun ayakta durulan noktası, oyunun kendi "git" komutuyla. */
    private static class_243 platform(int n) {
        TestHost.run("quaralio ayar git " + n);
        return player().method_73189();
    }

    private static void stand(class_243 at, double up) {
        player().method_5814(at.field_1352, at.field_1351 + up, at.field_1350);
        TestHost.tick(1);
    }

    private static int barValue() {
        return HudState.bossBars.get("quaralio:parkur").value;
    }

    private static class_2680 floor(class_243 at) {
        return TestHost.world().method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 1, at.field_1350));
    }

    @Test
    void giftsMoveThePlayerAlongTheBuiltCourse() throws Exception {
        TestHost.start("parkur");
        class_243 start = player().method_73189();
        int labels = 0;
        // Counts the world entities whose tags include mvparkur; one per platform is expected.
        for (class_1297 e : TestHost.world().method_27909()) if (e.method_5752().contains("mvparkur")) labels++;
        assertEquals(ParkourGame.MAX_PLATFORMS, labels);
        assertEquals(class_2246.field_10205, floor(start).method_26204(), "başlangıç kontrol noktası");
        assertEquals("adventure", player().field_13974.method_14257().method_8381());

        TestHost.gift("Ali", "ileri", 1);
        // Moving from 0 to 5 and then to 2 shows that ileri is worth +5 and geri −3 here.
        assertEquals(5, barValue());
        class_243 five = player().method_73189();
        TestHost.gift("Veli", "geri", 1);
        assertEquals(2, barValue());

        assertEquals(start, platform(0));
        assertEquals(five, platform(5));
    }

    @Test
    void onlyStandingOnAPlatformCountsAsReachingIt() throws Exception {
        TestHost.start("parkur");
        // Positions are gathered with git first; the player then returns to platform 0 and a tick
        // passes, so the later stands start from 0.
        class_243 p10 = platform(10), p12 = platform(12);
        platform(0);
        TestHost.tick(1);

        stand(p10, 0);
        assertEquals(10, barValue());
        // Standing one block above platform 12 must leave the bar at 10.
        stand(p12, 1.0);
        assertEquals(10, barValue(), "havada, zemine basmıyor");
        stand(p12, 0);
        assertEquals(12, barValue());
    }

    @Test
    void checkpointTitleShowsOnceAndAFallReturnsToTheLastPlatform() throws Exception {
        TestHost.start("parkur");
        class_243 p25 = platform(25), p26 = platform(26);
        platform(24);
        TestHost.tick(1);

        stand(p25, 0);
        assertEquals("KONTROL NOKTASI", HudState.titleText);
        assertEquals("Platform 25", HudState.subtitle);
        // Clearing the title shows whether stepping back from 26 to 25 would raise it again.
        HudState.titleText = "";
        stand(p26, 0);
        stand(p25, 0);
        assertEquals("", HudState.titleText, "kontrol noktası yalnız ileri gider");

        stand(p26, 0);
        // A 5.5-block drop leaves the player where placed; a 6.5-block drop returns the player to
        // p26, the last platform reached.
        stand(p26, -5.5);
        assertEquals(p26.field_1351 - 5.5, player().method_23318(), 1e-9, "6 bloktan az düşüş sayılmaz");
        stand(p26, -6.5);
        assertEquals(p26, player().method_73189());
    }

    @Test
    void iceCoversTheNearPlatformsAndTheOriginalFloorComesBack() throws Exception {
        TestHost.start("parkur");
        // Ending on platform 1 puts the player there, so the ice range is measured from platform
        // 1: platforms 1 and 12 turn to ice, 13 does not, and 0 keeps its checkpoint block.
        class_243 p0 = platform(0), p12 = platform(12), p13 = platform(13), p1 = platform(1);
        TestHost.tick(1);
        class_2680 original = floor(p1), far = floor(p13);
        class_2680 ice = class_2246.field_10384.method_9564();

        TestHost.run("quaralio dene kaygan");
        TestHost.tick(1);
        TestHost.run("quaralio dene kaygan");
        assertEquals(ice, floor(p1));
        assertEquals(ice, floor(p12));
        assertEquals(far, floor(p13));
        assertEquals(class_2246.field_10205, floor(p0).method_26204(), "kontrol noktası buz olmaz");

        // 300 ticks after the first kaygan and 299 after the second, platform 1 is still ice,
        // which shows the second run extended the timer. Twenty ticks later the recorded floor is
        // back.
        TestHost.tick(299);
        assertEquals(ice, floor(p1), "ikinci buz süreyi uzatır");
        TestHost.tick(20);
        assertEquals(original, floor(p1));
        assertNotEquals(ice, floor(p12));
    }
}
