/*
 * Checks what the HUD draws by rendering one host tick and counting the pixels in fixed regions of
 * the 1280×720 framebuffer image that match a color predicate. Each test starts a game through
 * TestHost, reads a baseline frame, changes some state (a gift, a game mode, a console key or a
 * saved setting) and reads a later frame. The assertions compare pixel counts against zero or
 * against a minimum. All tests run against TestHost's shared host, which this class stops once
 * after its last test.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.function.IntPredicate;

import host.Host;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** HUD, host'un her karede çizdiği haliyle: çerçeve tamponundan okunur (1280×720, GUI ölçeği 2). */
class HudTest {

    /**
     * Runs once after the last test; no test stops its own game at the end, so the last one
     * started is stopped here.
     */
    @AfterAll
    static void stop() {
        TestHost.stop();
    }

    /** Bir tam host tiki; çizilen kare. */
    private static BufferedImage frame() {
        TestHost.clientTick(1);
        return Host.client().method_1522().image;
    }

    /**
     * Counts the pixels in the half-open rectangle [x0,x1)×[y0,y1) whose RGB passes the predicate,
     * with the alpha byte removed by & 0xFFFFFF. For example, 0..320 × 75..175 checks 32,000
     * pixels. Coordinates outside the image make getRGB throw.
     */
    private static int count(BufferedImage image, int x0, int y0, int x1, int y1, IntPredicate color) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (color.test(image.getRGB(x, y) & 0xFFFFFF)) n++;
            }
        }
        return n;
    }

    /**
     * Matches when each channel is within 23 of the target. For LIME (201,245,69), the pixel
     * (220,240,80) matches because the differences are 19, 5 and 11, while a red of 225 differs by
     * 24 and fails.
     */
    private static boolean near(int rgb, int r, int g, int b) {
        return Math.abs((rgb >> 16 & 255) - r) < 24 && Math.abs((rgb >> 8 & 255) - g) < 24 && Math.abs((rgb & 255) - b) < 24;
    }

    private static final IntPredicate LIME = rgb -> near(rgb, 201, 245, 69);   // hediye kartının vurgusu
    private static final IntPredicate TITLE_RED = rgb -> near(rgb, 255, 70, 80); // dark_red başlık
    private static final IntPredicate WHITE = rgb -> rgb == 0xFFFFFF;
    private static final IntPredicate NOT_SKY = rgb -> rgb != 0x78A7FF;

    @Test
    void giftCardAndTitleAppearAfterAGiftAndItsTitleCommand() throws Exception {
        TestHost.startClient("blok-dizme");
        BufferedImage image = frame();
        // Before any gift, all three regions must hold zero matching pixels, so the positive
        // counts after the gift can only come from it.
        assertEquals(0, count(image, 0, 75, 320, 175, LIME));
        assertEquals(0, count(image, 320, 200, 960, 290, TITLE_RED));
        assertEquals(0, count(image, 320, 290, 960, 335, WHITE));

        // "reset": kart solda, "RESET! −1" başlığı (dark_red) ve beyaz alt başlığı ortada.
        TestHost.gift("Ali", "reset", 1);
        // Waits in real time before drawing, so the card and title triggered by the gift are
        // already on screen in the next frame.
        Thread.sleep(250);
        image = frame();
        assertTrue(count(image, 0, 75, 320, 175, LIME) > 200);
        assertTrue(count(image, 320, 200, 960, 290, TITLE_RED) > 200);
        assertTrue(count(image, 320, 290, 960, 335, WHITE) > 50);
    }

    @Test
    void vanillaCrosshairAndBarsAreHiddenOnlyDuringAGame() throws Exception {
        class_310 client = TestHost.startClient("blok-dizme");
        BufferedImage image = frame();
        // During a game, the central 40×40 square has no pure white and the bottom 120 rows have
        // no 0xD01010; in the plain world both must appear.
        assertEquals(0, count(image, 620, 340, 660, 380, WHITE));
        assertEquals(0, count(image, 0, 600, 1280, 720, rgb -> rgb == 0xD01010));

        // The game is stopped before the plain world starts, so the second frame shows the HUD
        // outside any game. The finally block calls method_73360 with field_61021 even if an
        // assertion fails.
        TestHost.stop();
        client.startWorld("duz-dunya-" + System.nanoTime());
        try {
            image = frame();
            assertTrue(count(image, 620, 340, 660, 380, WHITE) > 20);
            assertTrue(count(image, 0, 600, 1280, 720, rgb -> rgb == 0xD01010) > 100);
        } finally {
            client.method_73360(class_638.field_61021);
        }
    }

    @Test
    void modDrawsTheHotbarForASpectator() throws Exception {
        TestHost.startClient("blok-dizme");
        TestHost.run("gamemode spectator");
        BufferedImage image = frame();
        // As a spectator, the bottom 40 rows between x 460 and 820 must hold more than 1000 pixels
        // of a color other than 0x78A7FF.
        assertTrue(count(image, 460, 680, 820, 720, NOT_SKY) > 1000);
    }

    @Test
    void qAndTheTabloSettingShowTheLeaderboard() throws Exception {
        TestHost.startClient("kusatma");
        TestHost.gift("Ali", "asker", 1);
        assertEquals(0, board());

        // Each console Q toggles the board, so the second press must bring the count back to 0.
        Host.console("Q");
        assertTrue(board() > 1000);
        Host.console("Q");
        assertEquals(0, board());

        // The saved setting alone shows the board. It is turned back off in finally so later tests
        // start with the board closed.
        ModConfig.setTabloOpen(true);
        try {
            assertTrue(board() > 1000);
        } finally {
            ModConfig.setTabloOpen(false);
        }
    }

    /** Tablo ~0,2 sn'de kayarak girip çıkar; kareler gerçek zamanla çizilir. Sağ üst köşedeki HUD pikselleri. */
    private static int board() throws InterruptedException {
        // Draws eight frames 40 ms apart, about 0.32 s in total, which is longer than the slide.
        // Only the last frame is counted, in the region 1100..1250 × 30..60.
        BufferedImage image = null;
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            image = frame();
        }
        return count(image, 1100, 30, 1250, 60, NOT_SKY);
    }
}
