/*
 * Tests CountryGameMode on its 24 × 24 tile map. Gifts sent through TestHost change owners, and
 * each test checks the result through count, isNextTo, the HudState map and scores, and the wool
 * block placed in the world. The tests cover growth from asker and ordu, the isyan and fetih
 * effects, a win at half the map followed by a reset, persistence across restart, and HUD drawing.
 * For drawing, paintMap renders one frame and measures the box of NEUTRAL_COLOR pixels. Each test
 * starts the game itself, and the host is stopped once after all tests.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class CountryGameModeTest {

    @AfterAll
    static void stop() {
        TestHost.stop();
    }

    private static CountryGameMode game() {
        return (CountryGameMode) TestHost.game();
    }

    /** Verilen ülkeden (ya da değilse başka ülkeden) bir izleyici adı. */
    private static String viewer(int country, boolean same) {
        // Tries v0, v1, … until the country of "id-v"+i does or does not match, as same requires;
        // the loop has no bound and returns the plain "v"+i name.
        for (int i = 0; ; i++) {
            if ((CountryGameMode.countryOf("id-v" + i) == country) == same) return "v" + i;
        }
    }

    private static int neutral() {
        // The number of tiles whose owner is 0, used here as the neutral tile count.
        return game().count(0);
    }

    @Test
    void giftClaimsTileNextToCountryAndUpdatesHudMap() throws Exception {
        TestHost.start("ulke-modu");
        int country = CountryGameMode.countryOf("id-Ali");
        int[] before = HudState.mapTiles.clone();
        int redraw = HudState.mapRevision;

        TestHost.gift("Ali", "asker", 1);

        // One asker gift takes the country from its single capital tile to 2 tiles.
        assertEquals(2, game().count(country));
        int tile = -1;
        // Finds the new tile by comparing the HUD map before and after the gift; if several tiles
        // changed, the highest index wins.
        for (int i = 0; i < before.length; i++) if (before[i] != HudState.mapTiles[i]) tile = i;
        assertEquals(country, game().owners[tile]);
        assertTrue(game().isNextTo(tile, country));
        assertEquals(CountryGameMode.COLORS[country], HudState.mapTiles[tile]);
        assertEquals(24, HudState.mapWidth);
        assertEquals(24, HudState.mapHeight);
        assertTrue(HudState.mapRevision > redraw);
        assertEquals(2, (int) HudState.scores.get(CountryGameMode.NAMES[country]));
        // Dünyada bölgenin ortasında ülkenin yünü.
        int x = (tile % 24 - 12) * 8 + 4, z = (tile / 24 - 12) * 8 + 4;
        // The wool is expected one block below the height that method_8624 returns for that
        // column.
        int y = TestHost.world().method_8624(class_2902.class_2903.field_13197, x, z) - 1;
        assertEquals(class_7923.field_41175.method_63535(class_2960.method_60656(CountryGameMode.WOOLS[country])).method_9564(),
                TestHost.world().method_8320(new class_2338(x, y, z)));
    }

    @Test
    void isyanAndFetihMoveTiles() throws Exception {
        TestHost.start("ulke-modu");
        int ali = CountryGameMode.countryOf("id-Ali");
        // Fetih yalnız ülkenin topraklarına komşu başka ülke bölgelerini alır: başta hiçbiri komşu değil.
        TestHost.gift("Ali", "fetih", 1);
        // At the start every country holds only its capital and no two touch, so fetih leaves
        // every count at 1.
        for (int c = 1; c <= 4; c++) assertEquals(1, game().count(c));

        int next = 1;
        while (next == ali || CountryGameMode.CAPITALS[next][1] != CountryGameMode.CAPITALS[ali][1]) next++;
        String bob = viewer(next, true);
        TestHost.gift(bob, "ordu", 1);
        // One ordu adds 5 tiles: 1 + 5 = 6.
        assertEquals(6, game().count(next));

        // İsyan: lider ülke 5 bölgeyi sahipsiz bırakır, başkenti kalır.
        int neutralBefore = neutral();
        TestHost.gift("Ali", "isyan", 1);
        // The hit country is next, which has 6 tiles against Ali's 1; it keeps only its capital,
        // as the next two asserts show.
        assertEquals(1, game().count(next));
        assertEquals(next, game().owners[CountryGameMode.capital(next)]);
        assertEquals(neutralBefore + 5, neutral());

        // İki ülke büyüyüp birbirine değince fetih 3 bölgeyi komşudan alır, sahipsizlere dokunmaz.
        TestHost.gift("Ali", "ordu", 25);
        // 25 ordu each gives 1 + 25 × 5 = 126 tiles per country, still below the 288 win mark.
        TestHost.gift(bob, "ordu", 25);
        neutralBefore = neutral();
        int aliBefore = game().count(ali), nextBefore = game().count(next);
        TestHost.gift("Ali", "fetih", 1);
        assertEquals(aliBefore + 3, game().count(ali));
        assertEquals(nextBefore - 3, game().count(next));
        // Fetih moves exactly 3 tiles from next to Ali and takes none from the neutral tiles.
        assertEquals(neutralBefore, neutral());
    }

    @Test
    void halfTheTilesWinsAndTheMapStartsAgain() throws Exception {
        TestHost.start("ulke-modu");
        int country = CountryGameMode.countryOf("id-Ali");
        // 1 başkent + 57 × 5 = 286; 58. ordu 288'e, yani yarıya ulaşır.
        TestHost.gift("Ali", "ordu", 58);

        assertEquals(1, game().getIntSetting("ulke_galibiyet"));
        assertTrue(HudState.titleText.contains("KAZANDI"));
        for (int c = 1; c <= 4; c++) assertEquals(1, game().count(c));
        // The index after the capital is a neighbouring tile that the winning country owned, and
        // the reset has made it neutral again.
        assertEquals(CountryGameMode.NEUTRAL_COLOR, HudState.mapTiles[CountryGameMode.capital(country) + 1]);

        TestHost.gift("Ali", "ordu", 1);
        TestHost.run("quaralio ayar sifirla");
        // The extra gift grows the country again, so reaching 1 shows that "sifirla" reset the
        // map.
        assertEquals(1, game().count(country));
    }

    @Test
    void mapAndSettingsSurviveRestart() throws Exception {
        TestHost.start("ulke-modu");
        TestHost.gift("Ali", "ordu", 2);
        TestHost.run("quaralio ayar haritaKonum solust");
        // Clones are kept so that the comparison after restart is against the state before it.
        int[] owners = game().owners.clone();
        int[] colors = HudState.mapTiles.clone();

        TestHost.restart();

        assertArrayEquals(owners, game().owners);
        assertArrayEquals(colors, HudState.mapTiles);
        assertEquals("solust", game().getSetting("haritaKonum"));
    }

    /** Bir kare çizer; haritanın sahipsiz renkteki piksellerinin sınırları {minX, minY, maxX, maxY}. */
    private static int[] paintMap(class_310 client) {
        BufferedImage frame = client.method_1522().image;
        java.awt.Graphics2D g = frame.createGraphics();
        // A colour with zero alpha clears the frame to transparent, so pixels left from an earlier
        // frame are not measured.
        g.setBackground(new java.awt.Color(0, true));
        g.clearRect(0, 0, frame.getWidth(), frame.getHeight());
        g.dispose();
        class_332 context = new class_332(client, frame, client.method_22683().method_4495());
        HudRenderer.renderHud(context, client.method_61966());
        context.dispose();
        // Starting at MAX_VALUE and -1 means a frame with no neutral pixel returns -1 as maxX,
        // which the "kapali" check relies on.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                // getRGB includes alpha, so only pixels exactly equal to NEUTRAL_COLOR count.
                if (frame.getRGB(x, y) != CountryGameMode.NEUTRAL_COLOR) continue;
                box[0] = Math.min(box[0], x); box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x); box[3] = Math.max(box[3], y);
            }
        }
        return box;
    }

    @Test
    void hudDrawsMapAtConfiguredCornerAndSize() throws Exception {
        class_310 client = TestHost.startClient("ulke-modu");
        int width = client.method_1522().image.getWidth(), height = client.method_1522().image.getHeight();

        // Varsayılan: sağ alt köşe, ekran genişliğinin %27'si.
        int[] box = paintMap(client);
        assertTrue(box[0] > width / 2 && box[1] > height / 2, java.util.Arrays.toString(box));
        int mapWidth = box[2] - box[0] + 1;
        // For example, a 1000 px frame allows widths from 221 to 270: integer division gives 220
        // and 270.
        assertTrue(mapWidth > width * 22 / 100 && mapWidth <= width * 27 / 100, "genişlik " + mapWidth);

        TestHost.run("quaralio ayar haritaKonum solust");
        TestHost.run("quaralio ayar haritaBoyut 50");
        box = paintMap(client);
        // After "solust" and size 50, the map must end near the left half (with 10 px slack) and
        // start in the upper half.
        assertTrue(box[2] < width / 2 + 10 && box[1] < height / 2, java.util.Arrays.toString(box));
        mapWidth = box[2] - box[0] + 1;
        assertTrue(mapWidth > width * 45 / 100 && mapWidth <= width * 50 / 100, "genişlik " + mapWidth);

        TestHost.run("quaralio ayar haritaKonum kapali");
        // With "kapali" no neutral pixel is drawn, so maxX stays -1.
        assertEquals(-1, paintMap(client)[2]);
    }
}
