// Stand-in for Minecraft's MinecraftClient (class_310): the client's state (screen, world, player, options) and its plain actions.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_315 field_1690;
    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public class_239 field_1765;
    public final class_312 field_1729 = new class_312(this);

    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final class_276 framebuffer = new class_276(window.method_4489(), window.method_4506());
    private final class_9779 tickCounter = new class_9779();
    private final class_32 levelStorage;
    private final class_7196 serverLoader = new class_7196(this);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** stand-in: the integrated server while a world is open */
    public class_1132 server;
    /** stand-in: the server-side player this client plays, while a world is open */
    public class_3222 serverPlayer;
    /** stand-in: the folder name of the open world */
    public String worldName;
    /** stand-in: the entity the camera sits on, or null for the player */
    public class_1297 cameraEntity;
    /** stand-in: false once scheduleStop ran */
    public boolean running = true;
    /** stand-in: the player's name and UUID in every world */
    public static final String PLAYER_NAME = "Oyuncu";
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes());

    /** stand-in: creates the client for a run folder; it becomes the singleton */
    public class_310(File runDir) {
        this.field_1697 = runDir;
        this.levelStorage = new class_32(runDir.toPath().resolve("saves"));
        instance = this;
        this.field_1690 = new class_315(runDir);
    }

    public static class_310 method_1551() { return instance; }

    public void execute(Runnable task) { tasks.add(task); }

    /** stand-in: runs the tasks given to execute */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        System.out.println("[istemci] ekran: " + (screen == null ? "yok" : screen.getClass().getSimpleName()));
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
        }
    }

    /** disconnect: stops the integrated server, clears world and player, opens the title screen */
    public void method_73360(class_2561 reason) {
        if (server != null) server.stopServer();
        String name = server == null ? null : worldName;
        server = null;
        serverPlayer = null;
        field_1687 = null;
        field_1724 = null;
        cameraEntity = null;
        if (name != null) System.out.println("[istemci] dünyadan çıkıldı: " + name);
        method_1507(new class_442());
    }

    /** scheduleStop: fires CLIENT_STOPPING once and ends the host */
    public void method_1592() {
        if (!running) return;
        running = false;
        System.out.println("[istemci] kapanıyor");
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    public class_1132 method_1576() { return server; }

    public class_4071 method_18506() { return null; }

    public class_1297 method_1560() { return cameraEntity != null ? cameraEntity : field_1724; }

    public class_1041 method_22683() { return window; }

    public class_1060 method_1531() { return textureManager; }

    public class_1144 method_1483() { return soundManager; }

    public class_276 method_1522() { return framebuffer; }

    public class_9779 method_61966() { return tickCounter; }

    public class_32 method_1586() { return levelStorage; }

    public class_7196 method_41735() { return serverLoader; }

    public boolean method_1569() { return true; }

    /** stand-in: starts the integrated server on saves/<name>, joins the player, closes the screen */
    public void startWorld(String name) throws IOException {
        Path dir = levelStorage.savesDir.resolve(name);
        Files.createDirectories(dir);
        Path levelDat = dir.resolve("level.dat");
        if (!Files.exists(levelDat)) Files.writeString(levelDat, "LevelName:" + name + "\n");
        else levelDat.toFile().setLastModified(System.currentTimeMillis());
        class_1132 s = new class_1132(dir);
        server = s;
        worldName = name;
        s.startServer();
        serverPlayer = s.joinPlayer(PLAYER_NAME, PLAYER_UUID);
        field_1687 = new class_638(s);
        field_1724 = new class_746(field_1687, PLAYER_UUID, PLAYER_NAME);
        mirrorPlayer();
        System.out.println("[istemci] dünya açıldı: " + name);
        method_1507(null);
    }

    private double lastX, lastY, lastZ;
    private float lastYaw, lastPitch;

    /** stand-in: what the client moved itself and its selected hotbar slot go to the server player (packets) */
    public void sendMovement() {
        if (field_1724 == null || serverPlayer == null) return;
        class_746 p = field_1724;
        serverPlayer.method_31548().selectedSlot = p.method_31548().selectedSlot;
        if (p.method_23317() != lastX || p.method_23318() != lastY || p.method_23321() != lastZ) {
            serverPlayer.method_5814(p.method_23317(), p.method_23318(), p.method_23321());
        }
        if (p.method_36454() != lastYaw || p.method_36455() != lastPitch) {
            serverPlayer.method_36456(p.method_36454());
            serverPlayer.method_36457(p.method_36455());
        }
    }

    /** stand-in: the client player copies position, rotation, inventory and game mode of the server player */
    public void mirrorPlayer() {
        if (field_1724 == null || serverPlayer == null) return;
        class_746 p = field_1724;
        p.method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        p.method_36456(serverPlayer.method_36454());
        p.method_36457(serverPlayer.method_36455());
        for (int i = 0; i < 36; i++) p.method_31548().setStack(i, serverPlayer.method_31548().method_5438(i));
        p.spectator = serverPlayer.method_7325();
        lastX = p.method_23317(); lastY = p.method_23318(); lastZ = p.method_23321();
        lastYaw = p.method_36454(); lastPitch = p.method_36455();
        class_1297 cam = serverPlayer.method_14242();
        cameraEntity = cam == null || cam == serverPlayer ? null : cam;
    }
}
