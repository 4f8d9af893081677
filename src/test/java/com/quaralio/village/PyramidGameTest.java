/*
 * Tests the piramit-insaat game, where gifts add smooth sandstone to a stepped pyramid above a
 * sandstone floor. The quaralio:piramit boss bar shows placed blocks out of the total. at() reads
 * blocks relative to the piramit_zemin setting, so dy 1 is the first layer. gift() puts a
 * GiftEvent with a multiplier straight into the game's queue and ticks until the queue is empty,
 * then once more. Layers are odd squares centred on x = z = 0, filled row by row from the −x, −z
 * corner.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PyramidGameTest {
    /** Taban 15: 225 + 169 + 121 + 81 + 49 + 25 + 9 + 1 blok. */
    private static final int TOTAL = 680;

    @AfterAll
    static void stop() {
        TestHost.stop();
    }

    private static int groundY() {
        return TestHost.game().getIntSetting("piramit_zemin");
    }

    private static class_2680 block(String id) {
        return class_7923.field_41175.method_63535(class_2960.method_60656(id)).method_9564();
    }

    /** Piramidin tabanından (1. kat) itibaren dy katındaki blok. */
    private static class_2680 at(int x, int dy, int z) {
        return TestHost.world().method_8320(new class_2338(x, groundY() + dy, z));
    }

    private static HudState.BossBar bar() {
        return HudState.bossBars.get("quaralio:piramit");
    }

    /** Çarpanlı hediye: oyunun kuyruğuna verilir, uygulanana dek tiklenir. */
    private static void gift(String effect, double multiplier) {
        // Only the effect and the multiplier change between calls; every other argument is fixed.
        TestHost.game().trigger(new GiftEvent("hediye", "id-Ali", "Ali", "", "rose", 1, 1, effect,
                1, 2, 0.5, multiplier, false));
        while (TestHost.game().getQueueSize() > 0) TestHost.tick(1);
        TestHost.tick(1);
    }

    @Test
    void giftsPlaceBlocksInOrderAndBossBarFollows() throws Exception {
        TestHost.start("piramit-insaat");
        assertEquals(block("sandstone"), at(0, 0, 0));
        assertEquals(block("air"), at(-7, 1, -7));
        assertEquals(TOTAL, bar().max);

        TestHost.gift("Ali", "blok", 2);
        assertEquals(block("smooth_sandstone"), at(-7, 1, -7));
        assertEquals(block("smooth_sandstone"), at(-6, 1, -7));
        assertEquals(block("air"), at(-5, 1, -7));
        TestHost.gift("Veli", "blok10", 1);
        // Sıra sıra: ilk sıra 15 blok, 12 blok onun x=-7..4 kısmıdır.
        assertEquals(block("smooth_sandstone"), at(4, 1, -7));
        assertEquals(block("air"), at(5, 1, -7));
        assertEquals(12, bar().value);
    }

    @Test
    void multiplierLayerTntAndEarthquake() throws Exception {
        TestHost.start("piramit-insaat");
        // blok ×3 gives 3 and blok10 ×2 adds 20, for 23. kat ×1 then completes the 225-block first
        // layer, and kat ×2 adds the next two full layers of 169 and 121.
        gift("blok", 3);
        assertEquals(3, bar().value);
        gift("blok10", 2);
        assertEquals(23, bar().value);
        gift("kat", 1);
        assertEquals(225, bar().value);
        assertEquals(block("smooth_sandstone"), at(7, 1, 7));
        gift("kat", 2);
        assertEquals(225 + 169 + 121, bar().value);
        gift("tnt", 1);
        // tnt brings 515 down to 505, clearing (5,3,5) but not (-5,3,-5).
        assertEquals(505, bar().value);
        assertEquals(block("air"), at(5, 3, 5));
        assertEquals(block("smooth_sandstone"), at(-5, 3, -5));
        // Deprem yarım kalan en üst katı yıkar, çarpanla bir alttakini de.
        gift("deprem", 1);
        // 505 − 394 = 111 blocks, all of layer 3, are removed; the ×2 quake then clears layers 2
        // and 1 down to 0.
        assertEquals(225 + 169, bar().value);
        assertEquals(block("air"), at(-5, 3, -5));
        gift("deprem", 2);
        assertEquals(0, bar().value);
        assertEquals(block("air"), at(-7, 1, -7));
    }

    @Test
    void completionCelebratesCountsAndStartsAgain() throws Exception {
        TestHost.start("piramit-insaat");
        // bitir fills all 680 blocks, puts gold at dy 8 and raises piramit_sayisi to 1.
        TestHost.run("quaralio ayar bitir");
        assertEquals(block("gold_block"), at(0, 8, 0));
        assertEquals(TOTAL, bar().value);
        assertEquals("PİRAMİT TAMAM!", HudState.titleText);
        assertEquals(1, TestHost.game().getIntSetting("piramit_sayisi"));
        // Kutlama sırasında hediye piramidi değiştirmez; sonra piramit boşalır.
        gift("tnt", 1);
        assertEquals(TOTAL, bar().value);
        TestHost.tick(100);
        assertEquals(0, bar().value);
        assertEquals(block("air"), at(0, 8, 0));
        assertEquals(block("air"), at(-7, 1, -7));

        TestHost.gift("Ali", "blok10", 1);
        // sifirla clears progress without counting a completion, so piramit_sayisi stays at 1.
        TestHost.run("quaralio ayar sifirla");
        assertEquals(0, bar().value);
        assertEquals(block("air"), at(-7, 1, -7));
        assertEquals(1, TestHost.game().getIntSetting("piramit_sayisi"));
    }

    @Test
    void progressSurvivesRestartAndTabanRebuildsAtNewSize() throws Exception {
        TestHost.start("piramit-insaat");
        TestHost.gift("Ali", "blok10", 3);
        TestHost.restart();
        // 30 blocks fill row z=-7 (15 blocks) and row z=-6 up to x=7, so z=-5 is empty.
        assertEquals(30, bar().value);
        assertEquals(block("smooth_sandstone"), at(7, 1, -6));
        assertEquals(block("air"), at(-7, 1, -5));

        // Çift sayı bir alttaki tek sayıya iner: taban 9, 81 + 49 + 25 + 9 + 1 blok.
        TestHost.run("quaralio ayar taban 10");
        // The 30 blocks are rebuilt in the 9-wide layer from (-4,1,-4): rows z=-4 to -2 hold 27,
        // and 3 more reach x=-2 on z=-1, so (-1,1,-1) stays empty.
        assertEquals(165, bar().max);
        assertEquals(30, bar().value);
        assertEquals(block("air"), at(-7, 1, -7));
        assertEquals(block("smooth_sandstone"), at(-4, 1, -4));
        assertEquals(block("smooth_sandstone"), at(-2, 1, -1));
        assertEquals(block("air"), at(-1, 1, -1));
        TestHost.restart();
        assertEquals(165, bar().max);
        assertEquals(block("smooth_sandstone"), at(-2, 1, -1));
    }
}
