/*
 * Drives LauncherBridge against a launcher test server on loopback. The tests cover the hosgeldin
 * handshake, the rule that stops retries after a red reply, how incoming olay and esleme messages
 * are queued into LauncherBridge.events, and outgoing mapping and simulation messages, including
 * concurrent sends. They also cover licence checks on the lisansBelge field. One static Launcher
 * and the bridge's static state are shared by all tests; the order annotation runs the handshake
 * test first, while later tests may replace the launcher or redirect the bridge. Cleanup removes
 * only the events added since connect, then clears the close flag and deletes the saved status
 * file.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.function.BooleanSupplier;

import launcher.Launcher;
import net.minecraft.class_1541;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Köprünün işleri, launcher yerine geçen sunucuya karşı (127.0.0.1). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherBridgeTest {
    /**
     * Replaced with a freshly started instance in the retry test; every later test and cleanUp
     * uses whichever instance is current.
     */
    private static Launcher launcher;
    /**
     * Identity-based, so an event that equals an earlier one by content still counts as new and is
     * removed in cleanUp.
     */
    private static final Set<JsonObject> before = Collections.newSetFromMap(new IdentityHashMap<>());

    @BeforeAll
    static void connect() throws Exception {
        before.addAll(LauncherBridge.events);
        launcher = Launcher.start(TestHost.root(), "blok-dizme");
        await(() -> "bağlı".equals(LauncherBridge.getStatus()));
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Eşleme hiçbir bölümü geçersiz kılmasın; sonra launcher kapanır, eklenen olaylar ve bayrak temizlenir.
        launcher.send("{\"tip\":\"esleme\",\"son\":true}");
        // Waits until the final esleme marked son has been queued, so it is handled while the
        // launcher is still connected.
        await(() -> LauncherBridge.events.stream().anyMatch(m -> m.has("son")));
        launcher.stop();
        TestHost.stop();
        // Runs only after both stops, then waits for the bridge to notice the closed connection
        // before the events are pruned.
        await(() -> !LauncherBridge.isConnected());
        LauncherBridge.events.removeIf(m -> !before.contains(m));
        LauncherBridge.closeRequested = false;
        Files.deleteIfExists(TestHost.root().resolve("quaralio/launcher/durum.json"));
    }

    /**
     * Polls up to 200 times at 50 ms intervals, about 10 s, then asserts once more, so a condition
     * met on the last check still passes. The failure message includes the bridge status.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), "10 sn içinde olmadı; durum: " + LauncherBridge.getStatus());
    }

    /**
     * Matches on the serialized JSON text, so only a string value written exactly as "key":"value"
     * counts; a number or object value never matches. The pair may sit at any depth, as
     * "rose":"tnt" inside hediyeler does.
     */
    private static boolean queued(String tip, String key, String value) {
        return LauncherBridge.events.stream().anyMatch(m -> tip.equals(LauncherBridge.getString(m, "tip", ""))
                && m.toString().contains("\"" + key + "\":\"" + value + "\""));
    }

    /**
     * Counts the launcher's received messages with this tip; the tests use it as a before/after
     * difference.
     */
    private static long received(String tip) {
        return launcher.received.stream().filter(m -> tip.equals(LauncherBridge.getString(m, "tip", ""))).count();
    }

    @Test
    @Order(1)
    void hosgeldinConnectsAndBuildsTheSnapshotWithoutALicence() {
        assertTrue(LauncherBridge.isConnected());
        assertTrue(queued("hosgeldin", "oyun", "blok-dizme"));
        JsonObject snap = LauncherBridge.buildSnapshot();
        // No esleme has arrived yet, so the snapshot's cozulmus, seri and etkilesim must equal the
        // hello message's.
        assertEquals(LauncherBridge.getHello().get("cozulmus"), snap.get("cozulmus"));
        assertTrue(snap.getAsJsonObject("cozulmus").getAsJsonObject("etkiler").has("tnt"));
        assertEquals(LauncherBridge.getHello().get("seri"), snap.get("seri"));
        assertEquals(LauncherBridge.getHello().get("etkilesim"), snap.get("etkilesim"));
        // Launcher'da imza anahtarı yok: boş lisansBelge reddedilir.
        assertFalse(LicenseVerifier.isLicensed("blok-dizme"));
    }

    @Test
    void redStopsRetriesUntilBaglantiJsonNamesNewCredentials() throws Exception {
        Path file = TestHost.root().resolve("quaralio/baglanti.json");
        // The wrong session yanlis must bring a red reply. After the launcher stops, the status
        // must stay at koptu for 4.5 s rather than retrying the rejected credentials. Only
        // starting a launcher again brings the bridge back to bağlı.
        Files.writeString(file, "{\"oyun\":\"blok-dizme\",\"port\":" + launcher.port()
                + ",\"oturum\":\"yanlis\",\"zaman\":0}", StandardCharsets.UTF_8);
        await(() -> "reddedildi".equals(LauncherBridge.getStatus()));
        assertTrue(queued("red", "tip", "red"));
        assertFalse(LauncherBridge.isConnected());

        launcher.stop();
        await(() -> "koptu".equals(LauncherBridge.getStatus()));
        // Sending fails and returns false while no connection is open.
        assertFalse(LauncherBridge.sendMapping(new JsonObject()));
        Thread.sleep(4500);
        assertEquals("koptu", LauncherBridge.getStatus(), "reddedilen bilgilerle yeniden denenmemeli");

        launcher = Launcher.start(TestHost.root(), "blok-dizme");
        await(() -> "bağlı".equals(LauncherBridge.getStatus()));
    }

    @Test
    void olayWithAnObjectIsQueuedAndOneWithoutIsDropped() throws Exception {
        launcher.send("{\"tip\":\"olay\",\"olay\":\"duz\",\"iz\":\"duz\"}");
        launcher.send("{\"tip\":\"olay\",\"iz\":\"bos\"}");
        launcher.send("{\"tip\":\"olay\",\"olay\":{\"tur\":\"yorum\",\"metin\":\"selam\"},\"iz\":\"tam\"}");
        // Only the third message carries olay as an object. The test waits for it and then expects
        // neither earlier message in the queue, which assumes messages are handled in the order
        // they arrive.
        await(() -> queued("olay", "iz", "tam"));
        assertFalse(queued("olay", "iz", "duz"));
        assertFalse(queued("olay", "iz", "bos"));
    }

    @Test
    void eslemeOverridesOnlyTheSectionsItHoldsForThisGame() throws Exception {
        JsonObject hello = LauncherBridge.getHello();
        // cozulmus is keyed by game, so only the blok-dizme entry may apply. The parkur entry
        // under seriler and the number under etkilesimler must leave the hello's seri and
        // etkilesim in the snapshot.
        launcher.send("""
                {"tip":"esleme","iz":"e1","cozulmus":{"blok-dizme":{"etkiler":{"tnt":"Yeni"},"hediyeler":{}}},
                 "seriler":{"parkur":{"acik":false}},"etkilesimler":{"blok-dizme":5}}""");
        await(() -> queued("esleme", "iz", "e1"));
        JsonObject snap = LauncherBridge.buildSnapshot();
        assertEquals("Yeni", snap.getAsJsonObject("cozulmus").getAsJsonObject("etkiler").get("tnt").getAsString());
        assertEquals(hello.get("seri"), snap.get("seri"));
        assertEquals(hello.get("etkilesim"), snap.get("etkilesim"));
    }

    @Test
    void kapatSetsTheCloseFlag() throws Exception {
        // Cleared before and after, so a flag left over from another test cannot satisfy the wait
        // and this test leaves none behind.
        LauncherBridge.closeRequested = false;
        launcher.console("kapat");
        await(() -> LauncherBridge.closeRequested);
        LauncherBridge.closeRequested = false;
    }

    @Test
    void mappingAndSimulationReachTheLauncherAndComeBack() throws Exception {
        JsonObject esleme = JsonParser.parseString("{\"hediyeler\":{\"rose\":\"tnt\"}}").getAsJsonObject();
        assertTrue(LauncherBridge.sendMapping(esleme));
        await(() -> queued("esleme", "rose", "tnt"));
        // Takes the last esleme-kaydet message, because earlier tests may have saved mappings too.
        JsonObject saved = launcher.received.stream().filter(m -> "esleme-kaydet".equals(m.get("tip").getAsString()))
                .reduce((a, b) -> b).orElseThrow();
        assertEquals("blok-dizme", saved.get("oyun").getAsString());
        assertEquals(esleme, saved.get("esleme"));

        long simule = received("simule");
        LauncherBridge.sendSimulation(JsonParser.parseString(
                "{\"tur\":\"hediye\",\"kisi\":{\"ad\":\"Sim\"},\"hediye\":{\"ad\":\"gg\"}}").getAsJsonObject());
        await(() -> queued("olay", "ad", "Sim"));
        assertEquals(simule + 1, received("simule"));

        // İki yerden aynı anda gönderilenler sırayla gider; hiçbiri kaybolmaz.
        int sent = launcher.received.size();
        // The barrier releases both threads together so their two sets of 50 sends overlap. The
        // final wait needs exactly 100 new messages at the launcher, so none may be lost or
        // merged.
        CyclicBarrier together = new CyclicBarrier(2);
        Thread screen = new Thread(() -> {
            try {
                together.await();
            } catch (Exception ignored) {
            }
            for (int i = 0; i < 50; i++) LauncherBridge.sendMapping(esleme);
        });
        screen.start();
        JsonObject yorum = JsonParser.parseString("{\"tur\":\"yorum\"}").getAsJsonObject();
        together.await();
        for (int i = 0; i < 50; i++) LauncherBridge.sendSimulation(yorum);
        screen.join();
        await(() -> launcher.received.size() == sent + 100);
    }

    @Test
    void baglantiJsonChangedWhileConnectingIsUsedOnceTheAttemptEnds() throws Exception {
        // Bir vekil el sıkışmayı bekletir; bu sırada dosya başka bir launcher'ı (parkur) anar.
        Path file = TestHost.root().resolve("quaralio/baglanti.json");
        // An ephemeral loopback port with a backlog of 1. The proxy accepts the bridge's
        // connection but forwards nothing until parkur has started and the bridge reports parkur's
        // port as current, so that change happens while the handshake is pending. Only then are
        // the pipes joined to the original launcher, letting the attempt finish; the bridge must
        // end up connected with a hello from parkur.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Files.writeString(file, "{\"oyun\":\"blok-dizme\",\"port\":" + proxy.getLocalPort()
                    + ",\"oturum\":\"" + launcher.session() + "\",\"zaman\":1}", StandardCharsets.UTF_8);
            // accept waits at most 10 s and then throws SocketTimeoutException, failing the test.
            proxy.setSoTimeout(10_000);
            Socket mod = proxy.accept();
            Launcher parkur = Launcher.start(TestHost.root(), "parkur");
            await(() -> LauncherBridge.getCurrentInfo().port() == parkur.port());
            Socket old = new Socket(InetAddress.getLoopbackAddress(), launcher.port());
            pipe(mod, old);
            pipe(old, mod);
            await(() -> LauncherBridge.isConnected()
                    && "parkur".equals(LauncherBridge.getString(LauncherBridge.getHello(), "oyun", "")));
            parkur.stop();
            mod.close();
            old.close();
        }
        // Points the file back at the original launcher so later tests run against blok-dizme
        // again.
        Files.writeString(file, "{\"oyun\":\"blok-dizme\",\"port\":" + launcher.port()
                + ",\"oturum\":\"" + launcher.session() + "\",\"zaman\":2}", StandardCharsets.UTF_8);
        await(() -> LauncherBridge.isConnected()
                && "blok-dizme".equals(LauncherBridge.getString(LauncherBridge.getHello(), "oyun", "")));
    }

    /**
     * Copies bytes on a new thread until the source ends. The IOException raised when the sockets
     * are closed ends the thread quietly.
     */
    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
        }).start();
    }

    @Test
    void streakedGiftAndLikesReachTheGameThroughTheBridge() throws Exception {
        TestHost.start("blok-dizme");
        // Ayar ekranının Bonus sekmesindeki gibi: seride her hediyede +%100, her 30 beğenide bir TNT.
        assertTrue(LauncherBridge.sendMapping(JsonParser.parseString("""
                {"hediyeler":{"rose":"tnt"},"seri":{"acik":true,"yuzde":100,"pencere":30,"ust":100},
                 "etkilesim":{"begeni":{"acik":true,"her":30,"etki":"tnt"}}}""").getAsJsonObject()));
        await(() -> queued("esleme", "etki", "tnt"));
        launcher.console("hediye Ali rose");
        launcher.console("hediye Ali rose");
        // Waits until both gift events naming Ali are queued before ticking the game.
        await(() -> LauncherBridge.events.stream().filter(m -> m.toString().contains("\"ad\":\"Ali\"")).count() == 2);
        // Twelve ticks let both queued gifts apply before the chat line and the TNT entities are
        // checked.
        TestHost.tick(12);
        assertTrue(HudState.chatMessages.getFirst().message().getString().endsWith("TNT attı · 🔥 seri x2"));
        // ilk hediye 1 TNT, serinin ikincisi çarpan 2 ile 2 TNT
        assertEquals(3, TestHost.world().entityList().stream().filter(e -> e instanceof class_1541).count());

        // 65 likes at one TNT per 30 pass two thresholds (65 / 30 = 2), which matches the two
        // queue entries noted below.
        launcher.console("begeni Veli 65");
        await(() -> queued("olay", "tur", "begeni"));
        TestHost.tick(1);
        // iki kez kuyruğa girdi, biri aynı tikte uygulandı
        assertEquals(1, TestHost.game().getQueueSize());
    }

    @Test
    void licenceVerifierRefusesMissingMalformedAndBadlySignedDocuments() {
        // The real hello is saved and restored in finally, because the test overwrites the
        // bridge's static field.
        JsonObject real = LauncherBridge.hello;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = b64.encodeToString("{\"hwid\":\"x\",\"oyunlar\":[\"*\"]}".getBytes(StandardCharsets.UTF_8));
        try {
            LauncherBridge.hello = null;
            assertFalse(LicenseVerifier.isLicensed("blok-dizme"));
            // Each must be refused: a single word, three parts, non-base64url characters, and a
            // real base64url payload carrying a 64-byte filler signature.
            for (String doc : new String[] {"belge", "a.b.c", "%%.!!", payload + "." + b64.encodeToString(new byte[64])}) {
                LauncherBridge.hello = JsonParser.parseString("{\"tip\":\"hosgeldin\"}").getAsJsonObject();
                LauncherBridge.hello.addProperty("lisansBelge", doc);
                assertFalse(LicenseVerifier.isLicensed("blok-dizme"), doc);
            }
        } finally {
            LauncherBridge.hello = real;
        }
    }
}
