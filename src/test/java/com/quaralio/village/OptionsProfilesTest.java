/*
 * Tests OptionsProfiles, which keeps one options file per game under quaralio/profiller and merges
 * it into options.txt when the game changes. Tests work through the client's live options
 * (field_1690) and read the files back from disk, so the order of steps matters: write the files,
 * reload with method_1636, then switch profiles or tick. After each test, reflection clears the
 * private currentProfile field and the option read through method_42503, which follows
 * renderDistance, is set back to 12. This way the next test starts with no active profile.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import host.Host;
import launcher.Launcher;
import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_638;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Oyun başına ayar profilleri: run/quaralio/profiller/<oyun>.txt. */
class OptionsProfilesTest {

    @BeforeEach
    void boot() throws Exception {
        // Called only for what it does on first use; the returned path is ignored.
        TestHost.root();
    }

    @AfterEach
    void reset() throws Exception {
        // Reflection reaches the private static field, and set(null, null) clears it so the next
        // test's switch is not compared against an old active profile.
        Field current = OptionsProfiles.class.getDeclaredField("currentProfile");
        current.setAccessible(true);
        current.set(null, null);
        Host.client().field_1690.method_42503().method_41748(12);
    }

    private static Path profile(String name) throws Exception {
        return TestHost.root().resolve("quaralio/profiller/" + name + ".txt");
    }

    private static String options() throws Exception {
        return Files.readString(TestHost.root().resolve("options.txt"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void aLaunchedGameLoadsItsProfileKeepsDeviceKeysAndSavesBackOnKapat() throws Exception {
        // Stops any game and, if field_1687 is set, calls method_73360, so the launch below starts
        // from the same client state each time.
        TestHost.stop();
        class_310 client = Host.client();
        if (client.field_1687 != null) client.method_73360(class_638.field_61021);
        // options.txt holds tr_tr and 12, while the parkur profile holds en_us and 5. After launch
        // the render distance must be 5, taken from the profile, yet options.txt must still say
        // tr_tr, because lang is kept from the device file.
        Files.writeString(TestHost.root().resolve("options.txt"), "version:4438\nlang:tr_tr\nrenderDistance:12\n");
        client.field_1690.method_1636();
        Files.createDirectories(profile("parkur").getParent());
        Files.writeString(profile("parkur"), "version:4438\nlang:en_us\nrenderDistance:5\n");
        TestHost.forgetLauncher();
        Launcher launcher = Launcher.start(TestHost.root(), "parkur");
        try {
            await(() -> LauncherBridge.isConnected());
            // Opening class_442 and ticking 11 times lets the client act on the connected launcher
            // and start a quaralio-parkur world.
            client.method_1507(new class_442());
            TestHost.clientTick(11);
            assertTrue(client.worldName.startsWith("quaralio-parkur"));
            assertEquals(5, client.field_1690.method_42503().method_41753());
            assertTrue(options().contains("lang:tr_tr\n"));

            // Changing the value to 8 before kapat shows that the close path writes the live
            // options back into the parkur profile.
            client.field_1690.method_42503().method_41748(8);
            launcher.console("kapat");
            await(() -> LauncherBridge.closeRequested);
            TestHost.clientTick(1);
            assertFalse(client.running);
            assertTrue(Files.readString(profile("parkur")).contains("renderDistance:8\n"));
        } finally {
            // Restores the running flag, the close flag and the launcher even if an assertion
            // fails.
            client.running = true;
            LauncherBridge.closeRequested = false;
            launcher.stop();
            TestHost.forgetLauncher();
        }
    }

    @Test
    void aNewProfileIsACopyAndTheOutgoingProfileIsSavedBeforeTheSwitch() throws Exception {
        class_310 client = Host.client();
        // Switching to the new profile yeni-a copies options.txt unchanged. Changing the value to
        // 4 before switching to yeni-b must first save 4 into yeni-a, and yeni-b, also new, keeps
        // 4.
        client.field_1690.method_42503().method_41748(3);
        OptionsProfiles.switchProfile(client, "yeni-a");
        assertEquals(options(), Files.readString(profile("yeni-a")));
        client.field_1690.method_42503().method_41748(4);
        OptionsProfiles.switchProfile(client, "yeni-b");
        assertTrue(Files.readString(profile("yeni-a")).contains("renderDistance:4\n"));
        assertEquals(4, client.field_1690.method_42503().method_41753());
    }

    @Test
    void deviceKeysComeFromTheCurrentFileOrElseStayAsStored() throws Exception {
        class_310 client = Host.client();
        Files.createDirectories(profile("cihaz").getParent());
        Files.writeString(profile("cihaz"), "version:1\nfullscreen:true\nlang:en_us\nrenderDistance:7\nkey:a:b\n");
        // The current file has lang de_de and 12. The merge keeps lang from the current file,
        // takes fullscreen from the profile because the current file lacks it, and takes
        // renderDistance 7 and the key entry from the profile.
        Files.writeString(TestHost.root().resolve("options.txt"), "lang:de_de\nrenderDistance:12\n");
        client.field_1690.method_1636();
        OptionsProfiles.switchProfile(client, "cihaz");
        String merged = options();
        // version cihaza ait: geçerli dosyadaki (stand-in 4438 yazar) kalır; fullscreen orada yok.
        assertTrue(merged.contains("version:4438\n") && merged.contains("fullscreen:true\n")
                && merged.contains("lang:de_de\n") && merged.contains("key:a:b\n"), merged);
        assertEquals(7, client.field_1690.method_42503().method_41753());
    }

    @Test
    void badNamesAndTheActiveProfileAreIgnored() throws Exception {
        class_310 client = Host.client();
        OptionsProfiles.switchProfile(client, "ayni");
        // A parent-directory name, upper case, a dot, the empty string and 41 characters must each
        // create no file.
        for (String name : new String[] {"../kacak", "Buyuk", "a.b", "", "x".repeat(41)}) {
            OptionsProfiles.switchProfile(client, name);
            assertFalse(Files.exists(profile(name)), name);
        }
        // Switching to the already active profile ayni does not save it, so its file lacks 2; only
        // saveProfile writes the value.
        client.field_1690.method_42503().method_41748(2);
        OptionsProfiles.switchProfile(client, "ayni");
        assertFalse(Files.readString(profile("ayni")).contains("renderDistance:2\n"));
        OptionsProfiles.saveProfile(client);
        assertTrue(Files.readString(profile("ayni")).contains("renderDistance:2\n"));
    }
}
