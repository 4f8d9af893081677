/*
 * Tests the client start-up path driven by a Launcher. startWithLauncher stops the test host,
 * starts a Launcher for a game id, ticks Host until LauncherBridge has info and then gives the
 * client a class_442 screen, or calls method_73360(null) if field_1687 is set. The tests then send
 * console commands ("oyun ...", "kapat") and use tickUntil to wait for worldName, field_1687 or
 * running to reach the expected state. The launcher field is shared with stopLauncher, which stops
 * it, clears it from TestHost and sets running back to true for the tests that follow.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import launcher.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** İstemcinin başlangıcı: launcher'ın oyunu için dünyayı kendisi açar, oyun değişince çıkar, "kapat" ile kapanır. */
class ClientStartTest {
    /**
     * Set by startWithLauncher; stays null if a test fails before a launcher is started, which is
     * why stopLauncher checks it.
     */
    private Launcher launcher;

    /** Köprü iki saniyede bir baglanti.json'a bakar; en çok 15 sn boyunca tikler. */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // 750 rounds of about 20 ms give the 15 seconds; the loop stops as soon as done is true,
        // and the assert below turns a timeout into a failure.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Host.tick();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Launcher açılır, köprü onu görünce istemci ana menüden başlar (oyunun açılışındaki gibi). */
    private class_310 startWithLauncher(String gameId) throws Exception {
        TestHost.stop();
        // Stopping the host and forgetting the old launcher first means the bridge can only pick
        // up the launcher started on the next line.
        TestHost.forgetLauncher();
        launcher = Launcher.start(TestHost.root(), gameId);
        // Returns once getCurrentInfo is non-null, which shows the bridge has read the new
        // launcher.
        tickUntil(() -> LauncherBridge.getCurrentInfo() != null);
        class_310 client = Host.client();
        if (client.field_1687 != null) {
            client.method_73360(null);
        } else {
            client.method_1507(new class_442());
        }
        return client;
    }

    @AfterEach
    void stopLauncher() throws Exception {
        if (launcher != null) {
            launcher.stop();
        }
        TestHost.forgetLauncher();
        // The kapat test leaves running false, so it is set back here for the tests that come
        // after.
        Host.client().running = true;
    }

    @Test
    void opensLauncherGameWorldAndLeavesItForAnother() throws Exception {
        class_310 client = startWithLauncher("blok-dizme");
        Path root = TestHost.root();
        // The world is named after the game id with a "quaralio-" prefix, and the save folder and
        // profile file are checked next.
        tickUntil(() -> "quaralio-blok-dizme".equals(client.worldName) && client.field_1687 != null);
        assertTrue(Files.exists(root.resolve("saves/quaralio-blok-dizme/level.dat")));
        assertTrue(Files.exists(root.resolve("quaralio/profiller/blok-dizme.txt")));
        // lisans yok: oyun açılmaz, bekler
        assertEquals(null, GameController.getGame());

        launcher.console("oyun parkur");
        // Switching to parkur is expected to open a world named quaralio-parkur_2, not
        // quaralio-parkur.
        tickUntil(() -> "quaralio-parkur_2".equals(client.worldName) && client.field_1687 != null);
        assertTrue(Files.exists(root.resolve("quaralio/profiller/parkur.txt")));

        // var olan dünya yeniden açılır
        launcher.console("oyun blok-dizme");
        // Going back to blok-dizme must reach the same world name as before, not a new suffixed
        // one.
        tickUntil(() -> "quaralio-blok-dizme".equals(client.worldName) && client.field_1687 != null);
    }

    @Test
    void closesOnLauncherKapatAndSavesProfile() throws Exception {
        class_310 client = startWithLauncher("son-kalan");
        tickUntil(() -> client.field_1687 != null);
        Path profile = TestHost.root().resolve("quaralio/profiller/son-kalan.txt");
        // The profile is emptied so the ':' checked at the end can only come from a save made
        // during "kapat".
        Files.writeString(profile, "");
        launcher.console("kapat");
        tickUntil(() -> !client.running);
        // After closing, field_1687 is null and the screen is a class_442, and closeRequested has
        // been cleared again.
        assertTrue(client.field_1687 == null && client.field_1755 instanceof class_442);
        assertFalse(LauncherBridge.closeRequested);
        assertTrue(Files.readString(profile).contains(":"), "profil kaydedildi");
    }
}
