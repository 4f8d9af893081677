package com.quaralio.village;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import host.Host;
import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_638;
import net.minecraft.class_3222;

/**
 * Testler için sunucu tarafı: modun ana girişi bir kez yüklenir, oyun dünyası yeni bir klasörde
 * tümleşik sunucuyla açılır ve oyun lisans denetiminin ötesinde GameController'ın kendi
 * kurulumuyla (yansıma) başlatılır.
 */
final class TestHost {
    static final UUID PLAYER_ID = UUID.fromString("00000000-0000-0000-0000-00000000a11e");
    private static Path root;
    private static Path worldDir;
    private static class_1132 server;
    private static class_3222 player;
    private static int worlds;

    private TestHost() {
    }

    /** Host modun girişlerini (olaylar, köprü, istemci) bir kez yükler; oyun klasörü geçici bir klasördür. */
    static synchronized Path root() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("quaralio-test");
            Host.boot(root);
        }
        return root;
    }

    /** Yeni bir "quaralio-<oyun>" dünyasında sunucuyu açar, oyunu kurar, oyuncuyu katar. */
    static class_1132 start(String gameId) throws Exception {
        stop();
        worldDir = root().resolve("saves").resolve("d" + worlds++).resolve(GameController.PREFIX + gameId);
        Files.createDirectories(worldDir);
        return boot();
    }

    /** Aynı dünya klasöründe sunucuyu kapatıp yeniden açar. */
    static class_1132 restart() throws Exception {
        stop();
        return boot();
    }

    /** İstemciyle: dünyayı istemci açar (Host), oyun yansımayla kurulur; tikler Host üzerinden. */
    static class_310 startClient(String gameId) throws Exception {
        root();
        stop();
        forgetLauncher();
        class_310 client = Host.client();
        if (client.field_1687 != null) {
            client.method_73360(class_638.field_61021);
        }
        client.startWorld(GameController.PREFIX + gameId + "_" + worlds++);
        server = client.server;
        worldDir = server.method_27050(net.minecraft.class_5218.field_24188);
        setupGame(gameId);
        player = client.serverPlayer;
        clientTick(61);
        return client;
    }

    /** Köprü başka bir oyunu anmasın: baglanti.json silinir, köprünün bildiği bilgi unutulur. */
    static void forgetLauncher() throws Exception {
        Files.deleteIfExists(root().resolve("quaralio").resolve("baglanti.json"));
        java.lang.reflect.Field info = LauncherBridge.class.getDeclaredField("currentInfo");
        info.setAccessible(true);
        info.set(null, null);
    }

    /** Host'un tam tiki: istemci, sunucu, kare. */
    static void clientTick(int n) {
        for (int i = 0; i < n; i++) {
            Host.tick();
        }
    }

    static void stop() {
        class_310 client = Host.client();
        if (client != null && client.server != null && client.server == server) {
            client.method_73360(class_638.field_61021);
            server = null;
        }
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    private static class_1132 boot() throws Exception {
        server = new class_1132(worldDir);
        server.startServer();
        setupGame(GameController.readGameId(server));
        player = server.joinPlayer("Yayinci", PLAYER_ID);
        tick(61);
        return server;
    }

    /** Oyun, lisans denetiminin ötesinde GameController'ın kendi kurulumuyla (yansıma) başlatılır. */
    private static void setupGame(String gameId) throws Exception {
        Method setup = GameController.class.getDeclaredMethod("setupGame",
                net.minecraft.server.MinecraftServer.class, String.class);
        setup.setAccessible(true);
        setup.invoke(null, server, gameId);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    static class_1132 server() {
        return server;
    }

    static class_3218 world() {
        return server.method_30002();
    }

    static class_3222 player() {
        return player;
    }

    static EffectHandler game() {
        return GameController.getGame();
    }

    /** Launcher'dan gelmiş gibi bir hediye olayı kuyruğa koyar ve etkiler uygulanana dek tikler. */
    static void gift(String nick, String effect, int count) {
        JsonObject message = JsonParser.parseString("""
                {"tip":"olay","olay":{"tur":"hediye","kisi":{"ad":"%s","id":"id-%s","avatar":""},
                 "hediye":{"ad":"rose","jeton":1,"adet":%d},"etki":{"%s":"%s"}}}"""
                .formatted(nick, nick, count, game().getId(), effect)).getAsJsonObject();
        LauncherBridge.events.add(message);
        tick(1);
        for (int i = 0; i < 5000 && game().getQueueSize() > 0; i++) {
            tick(1);
        }
        tick(1);
    }

    /** Oyuncunun sohbet komutu (eğik çizgisiz), sunucunun komut ağacından. */
    static int run(String command) {
        return server.runCommand(player, command);
    }
}
