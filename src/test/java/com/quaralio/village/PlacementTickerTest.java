/*
 * Tests PlacementTicker in Blok Dizme by holding the use key through the host console and counting
 * placed blocks from the number after dolu= in the game's status. hold moves the server player,
 * sets or clears the client's hit result field_1765, presses USE for n ticks and returns how much
 * that number rose. The hit result is cleared after each test.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Blok Dizme'de kullanma tuşu basılıyken hızlı yerleştirme (PlacementTicker). */
class PlacementTickerTest {

    @AfterEach
    void lookAway() {
        Host.client().field_1765 = null;
    }

    /**
     * If the status has no dolu= entry, find fails and group(1) throws IllegalStateException.
     */
    private static int filled() {
        Matcher m = Pattern.compile("dolu=(\\d+)").matcher(TestHost.game().getStatus());
        m.find();
        return Integer.parseInt(m.group(1));
    }

    /** Kutudaki verilen bloğun sayısı. */
    private static long count(String id) {
        class_2680 state = class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
        return ((BlockStackGame) TestHost.game()).listBlocks(true).stream()
                .filter(p -> TestHost.world().method_8320(p) == state).count();
    }

    /** Oyuncu oyunun verdiği betonu tutar, verilen yükseklikte durur; kullanma tuşu n tik basılı kalır; konan blok sayısı. */
    private static int hold(class_310 client, double y, boolean looksAtBlock, int ticks) {
        client.serverPlayer.method_5814(0.5, y, 0.5);
        TestHost.clientTick(3);
        client.field_1765 = looksAtBlock
                ? new class_3965(new class_243(0.5, 100, 0.5), class_2350.UP, new class_2338(0, 100, 0), false) : null;
        int before = filled();
        Host.console("USE " + ticks);
        // The extra tick lets the last placement arrive before counting.
        TestHost.clientTick(ticks + 1);
        return filled() - before;
    }

    @Test
    void holdingUseSendsOnePlacementEveryTwoTicks() throws Exception {
        class_310 client = TestHost.startClient("blok-dizme");
        // Ten ticks give 5 placements, one every two ticks; after scroll -1, four ticks give 2.
        assertEquals(5, hold(client, 111, false, 10));
        assertEquals(5L, count("white_concrete"));
        // Tekerlek seçili yuvayı değiştirir: konan bloklar o yuvanın betonu.
        Host.console("scroll -1");
        assertEquals(2, hold(client, 111, false, 4));
        assertEquals(2L, count("light_blue_concrete"));
    }

    @Test
    void lookingAtABlockBelowThePlatformSendsNothing() throws Exception {
        class_310 client = TestHost.startClient("blok-dizme");
        int top = ((BlockStackGame) TestHost.game()).topY();
        // Aiming at the block at y 100 while standing at top+0.5 places nothing, while top+0.6
        // places 3 in 6 ticks. With no target at y 101, a single tick still places 1.
        assertEquals(0, hold(client, top + 0.5, true, 6));
        assertEquals(3, hold(client, top + 0.6, true, 6));
        assertEquals(1, hold(client, 101, false, 1));
    }
}
