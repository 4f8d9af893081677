/*
 * Drives the settings screen end to end through the host. Each test starts a client world for a
 * game, sends console keys and GUI-unit clicks with one full tick after each, then checks game
 * settings, saved property files, client config, bridge messages or rendered pixels. All tests
 * share one host and client, so closeScreen clears any settings screen left open and stop shuts
 * the host down after the class. open only works inside a game world, since M opens nothing
 * elsewhere.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import host.Host;
import launcher.Launcher;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Ayar ekranı, host'un konsolundan açılıp tıklanarak (GUI birimi; pencere 640×360 GUI). Panel
 * 20,8'de 600×344: sekmeler x 80, y 70/98/126/154/182; liste 170'ten başlar; Kaydet 480,335.
 */
class SettingsScreenTest {
    /**
     * Y coordinates of the tab buttons, each clicked at x 80; open passes them straight to click.
     */
    private static final int OYUN = 70, HEDIYELER = 98, DUNYA = 154, TEST = 182;

    /**
     * Runs after every test because the client is shared: a settings screen still open would
     * swallow the first clicks of the next test.
     */
    @AfterEach
    void closeScreen() {
        class_310 client = Host.client();
        if (client != null && client.field_1755 instanceof SettingsScreen) client.method_1507(null);
    }

    @AfterAll
    static void stop() {
        TestHost.stop();
    }

    /** Konsoldan tıklama, ardından tam bir tik (sunucu görevi + yeni kare). */
    private static void click(int x, int y, String... button) {
        // Only the first extra argument is used: with none the console gets "click x y", with
        // "right" it gets "click x y right".
        Host.console("click " + x + " " + y + (button.length > 0 ? " " + button[0] : ""));
        TestHost.clientTick(1);
    }

    /**
     * Sends M and waits one tick so the screen exists before the tab click; the cast assumes the
     * settings screen is still current after that click.
     */
    private static SettingsScreen open(int tab) {
        Host.console("M");
        TestHost.clientTick(1);
        click(80, tab);
        return (SettingsScreen) Host.client().field_1755;
    }

    @Test
    void mOpensTheScreenInAGameAndThePauseButtonReturnsToPause() throws Exception {
        // The first ESC closes the screen opened by M; the second, with nothing open, brings up
        // the pause screen, whose button at 100,340 opens settings over it; ESC must then return
        // to that same pause instance, not a new one.
        class_310 client = TestHost.startClient("blok-dizme");
        Host.console("M");
        TestHost.clientTick(1);
        assertInstanceOf(SettingsScreen.class, client.field_1755);
        Host.console("ESC");
        assertNull(client.field_1755);

        Host.console("ESC");
        class_437 pause = client.field_1755;
        assertInstanceOf(class_433.class, pause);
        TestHost.clientTick(1);
        click(100, 340);
        assertInstanceOf(SettingsScreen.class, client.field_1755);
        Host.console("ESC");
        assertSame(pause, client.field_1755);
        Host.console("ESC");

        // Oyunsuz bir dünyada M bir şey açmaz.
        TestHost.stop();
        // nanoTime makes the world name unique, so each run opens a new world in which no game is
        // set up, and M must leave field_1755 null.
        client.startWorld("duz-dunya-" + System.nanoTime());
        try {
            Host.console("M");
            TestHost.clientTick(1);
            assertNull(client.field_1755);
        } finally {
            // Leaves the world in finally so a later startClient does not find this gameless world
            // still loaded.
            client.method_73360(class_638.field_61021);
        }
    }

    @Test
    void gameTabSetsTheGameSettingTheTabloAndIntervention() throws Exception {
        class_310 client = TestHost.startClient("blok-dizme");
        open(OYUN);
        click(586, 210); // Kutu genişliği "+"
        // The new width must show up both in the running game and in the world's own properties
        // file.
        assertEquals("10", TestHost.game().getSetting("genislik"));
        // method_27050 with field_24188 resolves the running world's save directory, the same call
        // TestHost uses for worldDir.
        Path worldFile = client.server.method_27050(net.minecraft.class_5218.field_24188).resolve("quaralio-ayar.properties");
        assertTrue(Files.readString(worldFile).contains("genislik=10"));

        // The tablo choice is a client preference, so it is written to the config under the host
        // root, not to the world.
        Path config = TestHost.root().resolve("config/quaralio-istemci.properties");
        // Each click at 300,125 flips the mode: the first to acik, the second back to tus.
        click(300, 125);
        assertTrue(ModConfig.isTabloOpen());
        assertTrue(Files.readString(config).contains("tablo=acik"));
        click(300, 125);
        assertTrue(Files.readString(config).contains("tablo=tus"));

        // The row at y 158 toggles the static interventionMode flag, checked after each of two
        // clicks.
        click(300, 158);
        assertTrue(GameController.interventionMode);
        click(300, 158);
        assertFalse(GameController.interventionMode);
    }

    @Test
    void giftTabSendsTheMappingToTheLauncherOrSaysItCannot() throws Exception {
        // JsonObject equality compares contents, so only an identity-based snapshot lets finally
        // remove exactly the events added during this test while keeping earlier ones that look
        // the same.
        Set<JsonObject> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(LauncherBridge.events);
        class_310 client = TestHost.startClient("blok-dizme");
        Launcher launcher = Launcher.start(TestHost.root(), "blok-dizme");
        try {
            // The mapping snapshot read next only exists once the bridge has connected to the
            // started launcher.
            await(LauncherBridge::isConnected);
            JsonObject resolved = LauncherBridge.buildSnapshot().getAsJsonObject("cozulmus");
            List<String> cycle = new ArrayList<>(resolved.getAsJsonObject("etkiler").keySet());
            cycle.add("kapali");
            // Expected TikTok value after one click: it cycles through the effect names plus
            // kapali and wraps. With effects a and b the cycle is a, b, kapali; from kapali the
            // index is 2, (2 + 1) % 3 = 0, so next is a.
            String next = cycle.get((cycle.indexOf(resolved.getAsJsonObject("hediyeler").get("tiktok").getAsString()) + 1) % cycle.size());

            open(HEDIYELER);
            click(400, 160); // ikinci satır: TikTok
            click(480, 335); // Kaydet
            // Saving travels over the bridge asynchronously, so the test polls the launcher's
            // received messages for esleme-kaydet and reads its esleme payload.
            await(() -> launcher.received.stream().anyMatch(m -> m.toString().contains("esleme-kaydet")));
            JsonObject sent = launcher.received.stream().filter(m -> m.toString().contains("esleme-kaydet"))
                    .findFirst().orElseThrow().getAsJsonObject("esleme");
            assertEquals(next, sent.getAsJsonObject("hediyeler").get("tiktok").getAsString());
            // Zero warning-coloured pixels in the footer means the save produced no warning.
            assertEquals(0, warnings(client));

            // Köprünün eşlemesi hiçbir bölümü geçersiz kılmasın.
            launcher.send("{\"tip\":\"esleme\",\"son\":true}");
            // Waits until the bridge has queued the son message, then stops the launcher and waits
            // for the disconnect, so the second save has nowhere to go.
            await(() -> LauncherBridge.events.stream().anyMatch(m -> m.has("son")));
            launcher.stop();
            await(() -> !LauncherBridge.isConnected());
            click(400, 160);
            click(480, 335);
            // With no launcher connected the same save must draw a warning; more than 100 matching
            // pixels counts as the message being shown.
            assertTrue(warnings(client) > 100);
        } finally {
            // Runs even on success: stops the launcher, clears the stored launcher info and
            // removes durum.json so later client tests start without a launcher.
            launcher.stop();
            TestHost.forgetLauncher();
            LauncherBridge.events.removeIf(m -> !before.contains(m));
            Files.deleteIfExists(TestHost.root().resolve("quaralio/launcher/durum.json"));
        }
    }

    /** Altbilgi ortasındaki durum yazısının uyarı rengindeki pikselleri (COLOR_WARNING). */
    private static int warnings(class_310 client) {
        // Pixels come from the image returned by method_1522, so the scanned region is in image
        // pixels, not the 640×360 GUI units used for clicks.
        BufferedImage image = client.method_1522().image;
        int n = 0;
        for (int y = 640; y < 700; y++) {
            for (int x = 450; x < 820; x++) {
                int rgb = image.getRGB(x, y);
                // A pixel counts when red is above 230 and green and blue are each within 30 of
                // 122.
                if ((rgb >> 16 & 255) > 230 && Math.abs((rgb >> 8 & 255) - 122) < 30 && Math.abs((rgb & 255) - 122) < 30) n++;
            }
        }
        return n;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 200 times, about 10 seconds, then asserts once more so a
        // condition that turned true on the last check still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), "10 sn içinde olmadı; köprü: " + LauncherBridge.getStatus());
    }

    @Test
    void worldsTabSwitchesThroughChangeWorld() throws Exception {
        class_310 client = TestHost.startClient("blok-dizme");
        // Its number -1 is below that of the world the client just opened, so this folder becomes
        // the first row of the worlds tab.
        Path older = TestHost.root().resolve("saves/quaralio-blok-dizme_-1");
        Files.createDirectories(older);
        try {
            open(DUNYA);
            click(400, 125); // ilk satır: en küçük numaralı dünya
            assertEquals("quaralio-blok-dizme_-1", ModConfig.getWorldName("blok-dizme"));
            // Choosing a world stores its name for the game and leaves the current world, so
            // field_1687 must be null afterwards.
            assertNull(client.field_1687);
        } finally {
            // Resets the stored name for blok-dizme and deletes the extra folder so later tests do
            // not pick it up.
            ModConfig.setWorldName("blok-dizme", "");
            Files.deleteIfExists(older);
        }
    }

    @Test
    void testCardQueuesItsEffectOnTheServer() throws Exception {
        TestHost.startClient("blok-dizme");
        open(TEST);
        click(250, 140); // ilk kart: Yardım
        // The chat line at the head of HudState.chatMessages is the proof that the card's effect
        // ran on the server.
        assertTrue(HudState.chatMessages.peekFirst().message().getString().contains("Yayıncı köylü yardımı"));
    }

    @Test
    void topAreaWinsRightClickGoesBackAndAClickWithoutHandlerIsConsumed() throws Exception {
        TestHost.startClient("blok-dizme");
        SettingsScreen screen = open(OYUN);
        EffectHandler game = TestHost.game();
        assertEquals("light_blue", game.getSetting("cerceve"));
        click(400, 305); // Cam rengi satırı: sonraki
        assertEquals("white", game.getSetting("cerceve"));
        // A right click on the same row steps backwards, undoing the previous click.
        click(400, 305, "right");
        assertEquals("light_blue", game.getSetting("cerceve"));
        click(487, 305); // satırın üstündeki ‹ alanı: önceki
        assertEquals("purple", game.getSetting("cerceve"));

        // Sekmenin sağ tık işi yok: tıklama yutulur, sekme değişmez; orta tuş da bir şey yapmaz.
        assertTrue(screen.method_25402(new class_11909(80, HEDIYELER, new class_11910(1, 0)), false));
        assertTrue(screen.method_25402(new class_11909(400, 305, new class_11910(2, 0)), false));
        TestHost.clientTick(1);
        // After the unhandled presses, a left click on the row still advances cerceve on the game
        // tab: from purple the next value is light_blue, which shows neither the tab nor the
        // setting moved.
        click(400, 305);
        assertEquals("light_blue", game.getSetting("cerceve"));
    }

    @Test
    void storedWorldNameCountsOnlyForItsOwnGame() throws Exception {
        // Only makes sure the host is booted and its config exists; no world is needed because
        // world names live in the client config.
        TestHost.root();
        try {
            // kaos has no stored name and falls back to quaralio-kaos; ulke-modu and parkur return
            // the numbered names stored for them.
            assertEquals("quaralio-ulke-modu_3", ModConfig.getWorldName("ulke-modu"));
            assertEquals("quaralio-parkur_2", ModConfig.getWorldName("parkur"));
            assertEquals("quaralio-kaos", ModConfig.getWorldName("kaos"));
            ModConfig.setWorldName("kaos", "quaralio-kaos_4");
            assertEquals("quaralio-kaos_4", ModConfig.getWorldName("kaos"));
            assertTrue(Files.readString(TestHost.root().resolve("config/quaralio-istemci.properties"))
                    .contains("dunya.kaos=quaralio-kaos_4"));
            // A name that belongs to another game's world is rejected for kaos, so the lookup
            // returns the default again.
            ModConfig.setWorldName("kaos", "quaralio-parkur_5");
            assertEquals("quaralio-kaos", ModConfig.getWorldName("kaos"));
        } finally {
            ModConfig.setWorldName("kaos", "");
        }
    }
}
