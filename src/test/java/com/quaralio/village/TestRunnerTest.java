/*
 * Runs the QUARALIO_TEST script mode in a child JVM. fork starts this class's main with a temp
 * root, a game id and chosen environment variables, collects the output and requires exit code 0.
 * The tests then grep the output for marked lines and check files the run left in the root. main
 * boots the host, starts the client world and ticks until the client stops running, exiting with 1
 * if it never stops.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.Host;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** QUARALIO_TEST betiği ayrı bir JVM'de, değişkenler ayarlı olarak koşar. */
class TestRunnerTest {

    /** Çatal: host açılır, oyun lisansın ötesinde kurulur, istemci kapanana dek (en çok 4000 tik) tiklenir. */
    public static void main(String[] args) throws Exception {
        // Set before the host boots, so image work in the child runs without a display.
        System.setProperty("java.awt.headless", "true");
        Host.boot(Path.of(args[0]));
        try {
            TestHost.startClient(args[1]);
        } catch (Throwable t) {
            // Host'un döngüsü gibi: tikteki hata yazılır, döngü sürer (pencere yokken GLFW burada düşer).
            System.out.println("[çatal] tik hatası: " + t);
        }
        class_310 client = Host.client();
        String last = "";
        // Ticks at most 4000 times; a finished script is expected to stop the client, which ends
        // the loop early.
        for (int i = 0; i < 4000 && client.running; i++) {
            if (client.field_1724 != null) {
                // Records position and rotation before each tick, so the final line reports where
                // the player ended up; yaw and pitch print as whole numbers and izleyici marks
                // spectator mode.
                last = String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f %.0f %.0f %s", client.field_1724.method_23317(),
                        client.field_1724.method_23318(), client.field_1724.method_23321(),
                        client.field_1724.method_36454(), client.field_1724.method_36455(), client.field_1724.spectator ? "izleyici" : "");
            }
            try {
                Host.tick();
            } catch (Throwable t) {
                System.out.println("[çatal] tik hatası: " + t);
            }
        }
        System.out.println("[çatal] son: " + last);
        // Exit code 1 means the client was still running after 4000 ticks, which fork turns into a
        // failed assertion showing the whole output.
        System.exit(client.running ? 1 : 0);
    }

    private static List<String> fork(Path dir, String game, Map<String, String> env) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), TestRunnerTest.class.getName(), dir.toString(), game);
        // Inherited QUARALIO_ variables are dropped first so only the map given by the test
        // configures the child.
        pb.environment().keySet().removeIf(k -> k.startsWith("QUARALIO_"));
        pb.environment().putAll(env);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        List<String> lines = new ArrayList<>();
        // A separate thread drains the merged output while the child runs, so a full pipe cannot
        // stall it; join waits for the last lines before they are used.
        Thread reader = new Thread(() -> new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()))
                .lines().forEach(lines::add));
        reader.start();
        assertTrue(p.waitFor(240, TimeUnit.SECONDS), "çatal bitmedi");
        reader.join();
        assertEquals(0, p.exitValue(), String.join("\n", lines));
        return lines;
    }

    private static List<String> grep(List<String> lines, String marker) {
        // Keeps lines containing the marker and returns the text after its first occurrence; a
        // line ending in QUARALIO_TEST etki: bekle gives bekle.
        return lines.stream().filter(l -> l.contains(marker)).map(l -> l.substring(l.indexOf(marker) + marker.length())).toList();
    }

    @Test
    void theScriptAppliesEachEntryTakesItsScreenshotsAndQuits(@TempDir Path dir) throws Exception {
        List<String> out = fork(dir, "blok-dizme", Map.of("QUARALIO_TEST",
                "bagis:Ali;Ali K,blok:0;100;0;1;2,hizli:3,ayar:avatarblok=pasif,/time set day,durum,bekle,ekran:1,ekran:kapat,yardim"));
        assertEquals(List.of("bagis:Ali;Ali K", "blok:0;100;0;1;2", "hizli:3", "ayar:avatarblok=pasif", "/time set day",
                "durum", "bekle", "ekran:1", "ekran:kapat", "yardim"), grep(out, "QUARALIO_TEST etki: "));
        assertEquals(List.of(" 0, 100, 0=minecraft:bedrock"), grep(out, "QUARALIO_TEST blok:"));
        String status = grep(out, "QUARALIO_TEST durum[6]: ").get(0);
        assertTrue(status.contains("sonBagisci=Ali K"), status);
        assertTrue(out.contains("[komut] time set day"));
        // The first SettingsScreen or yok report is skipped; the rest must be SettingsScreen
        // followed by yok, matching the ekran:1 and ekran:kapat entries.
        assertEquals(List.of("SettingsScreen", "yok"), grep(out, "[istemci] ekran: ").stream()
                .filter(s -> s.equals("SettingsScreen") || s.equals("yok")).skip(1).toList());
        // The world counter starts at 0 in the new JVM, so the world folder ends in _0.
        Path world = dir.resolve("saves/quaralio-blok-dizme_0/quaralio-ayar.properties");
        assertTrue(Files.readString(world).contains("avatarblok=pasif"));
        assertEquals(1, grep(out, "QUARALIO_TEST bitti").size());
        for (String shot : new String[] {"0-acilis", "1a-hemen", "1-bagis_Ali_Ali_K", "8-ekran_1", "10-yardim", "11-son"}) {
            assertTrue(Files.exists(dir.resolve("screenshots/quaralio-test-" + shot + ".png")), shot);
        }
    }

    @Test
    void videoModeFollowsTheCameraPathAndTimesTheEffectsWithoutScreenshots(@TempDir Path dir) throws Exception {
        List<String> out = fork(dir, "blok-dizme", Map.of("QUARALIO_TEST", "bagis:Ali,bekle", "QUARALIO_VIDEO", "1",
                "QUARALIO_ADIM", "20", "QUARALIO_YOL", "0,120,0,0,10;10,130,10,90,30", "QUARALIO_YOL_SN", "1"));
        assertEquals(List.of("bagis:Ali", "bekle"), grep(out, "QUARALIO_TEST etki: "));
        // The last recorded pose equals the second path point 10,130,10 with yaw 90 and pitch 30,
        // so the camera followed the path to its end in spectator mode.
        assertEquals(List.of("10.0 130.0 10.0 90 30 izleyici"), grep(out, "[çatal] son: "));
        assertFalse(Files.exists(dir.resolve("screenshots")));
    }
}
