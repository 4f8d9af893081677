// Stand-in for the host program (Minecraft's client main with Fabric Loader): boots the mod, runs the 20-ticks-a-second client loop and the console.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;
import net.minecraft.class_827;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;

public final class Host {
    private Host() { }

    private static class_310 client;
    /** keys pressed from the console and the ticks they stay down */
    private static final Map<class_304, Integer> held = new HashMap<>();
    private static final String END = new String("<end of input>");

    /** the client, once booted */
    public static class_310 client() { return client; }

    /** sets the game dir, creates the client, calls the main then client entrypoints, opens the title screen */
    public static synchronized void boot(Path gameDir) {
        if (client != null) return;
        try {
            Files.createDirectories(gameDir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        FabricLoader.setGameDir(gameDir);
        client = new class_310(gameDir.toFile());
        for (Object o : entrypoints("main")) ((ModInitializer) o).onInitialize();
        for (Object o : entrypoints("client")) ((ClientModInitializer) o).onInitializeClient();
        client.field_1690.method_1636();
        client.method_1507(new class_442());
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> out = new ArrayList<>();
        // Reads only the fabric.mod.json resource found first on the classpath and creates each
        // entry with its no-argument constructor; Fabric Loader gathers entrypoints from every
        // loaded mod and also accepts static method and field references.
        try (InputStream in = Host.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) {
                System.out.println("[host] fabric.mod.json yok");
                return out;
            }
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject eps = mod.getAsJsonObject("entrypoints");
            if (eps == null || !eps.has(kind)) return out;
            for (JsonElement e : eps.getAsJsonArray(kind)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                System.out.println("[host] giriş noktası (" + kind + "): " + name);
                out.add(Class.forName(name).getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new RuntimeException("fabric.mod.json okunamadı", e);
        }
        return out;
    }

    /** one client tick: tasks, END_CLIENT_TICK, keys; one integrated-server tick; one frame */
    public static void tick() {
        client.runTasks();
        // Fires the event right after queued tasks, with no client game logic before it; Fabric
        // fires it at the end of Minecraft's full client tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        held.replaceAll((k, n) -> n - 1);
        held.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            e.getKey().release();
            return true;
        });
        if (!client.running) return;
        client.sendMovement();
        boolean paused = client.field_1755 != null && client.field_1755.method_25421();
        // Ticks the integrated server on this same thread, once per client tick; in Minecraft the
        // integrated server runs on its own thread.
        if (client.server != null && !paused) client.server.tickServer();
        client.mirrorPlayer();
        // One frame is drawn per tick; Minecraft draws frames separately from its 20-a-second
        // tick.
        frame();
    }

    /** paints one frame into the framebuffer: the HUD elements in a world, then the open screen */
    public static void frame() {
        BufferedImage image = client.method_1522().image;
        Graphics2D g = image.createGraphics();
        g.setColor(client.field_1687 != null ? new Color(0x78A7FF) : Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        class_332 ctx = new class_332(client, image, client.method_22683().method_4495());
        try {
            if (client.field_1687 != null) {
                client.field_1773.method_19418().update(client.method_1560());
                class_4587 matrices = new class_4587();
                class_11659 queue = new class_11659();
                if (client.server != null) renderBlockEntities(matrices, queue);
                WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
                    public class_4587 matrices() { return matrices; }
                    public class_11659 commandQueue() { return queue; }
                });
                if (!client.field_1690.field_1842) {
                    for (HudElementRegistry.Entry e : HudElementRegistry.elements()) e.element.render(ctx, client.method_61966());
                }
            }
            class_437 screen = client.field_1755;
            if (screen != null) screen.method_25394(ctx, (int) client.field_1729.x, (int) client.field_1729.y, 1f);
        } finally {
            ctx.dispose();
        }
    }

    private static final Map<class_2591<?>, class_827<?, ?>> renderers = new HashMap<>();

    /** the block entities' registered renderers: make a state, fill it, render it */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderBlockEntities(class_4587 matrices, class_11659 queue) {
        class_243 cam = client.field_1773.method_19418().method_71156();
        for (class_2586 be : new ArrayList<>(client.server.method_30002().blockEntities())) {
            class_5614 factory = BlockEntityRendererRegistry.FACTORIES.get(be.method_11017());
            if (factory == null) continue;
            class_827 r = renderers.computeIfAbsent(be.method_11017(), t -> factory.create(new class_5614.class_5615()));
            class_11954 state = r.method_74335();
            r.method_74331(be, state, 1f, cam, new class_11683.class_11792());
            class_2338 pos = be.method_11016();
            matrices.method_22903();
            matrices.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351, pos.method_10260() - cam.field_1350);
            r.method_3569(state, matrices, queue, new class_12075());
            matrices.method_22909();
        }
    }

    /** one console line: /command, a key name [ticks], click X Y [right], scroll N, tick N */
    public static void console(String line) {
        String[] p = line.trim().split("\\s+");
        if (p[0].isEmpty()) return;
        if (line.trim().startsWith("/")) {
            if (client.server == null || client.serverPlayer == null) {
                System.out.println("[komut] yok dünya");
                return;
            }
            int r = client.server.runCommand(client.serverPlayer, line.trim().substring(1));
            System.out.println("[komut] " + line.trim() + " → " + r);
            return;
        }
        switch (p[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> {
                int n = p.length > 1 ? Integer.parseInt(p[1]) : 1;
                for (int i = 0; i < n && client.running; i++) tick();
            }
            case "click" -> {
                double x = Double.parseDouble(p[1]), y = Double.parseDouble(p[2]);
                int button = p.length > 3 && p[3].equalsIgnoreCase("right") ? 1 : 0;
                client.field_1729.x = x;
                client.field_1729.y = y;
                class_437 screen = client.field_1755;
                if (screen == null) {
                    System.out.println("[istemci] açık ekran yok");
                    return;
                }
                boolean used = screen.method_25402(new class_11909(x, y, new class_11910(button, 0)), false);
                System.out.println("[istemci] tıklama " + (int) x + "," + (int) y + (button == 1 ? " sağ" : "") + (used ? "" : " (boşa)"));
            }
            case "scroll" -> client.field_1729.method_1598(0L, 0, Double.parseDouble(p[1]));
            case "esc" -> {
                class_437 screen = client.field_1755;
                if (screen != null) {
                    if (screen.method_25422()) screen.method_25419();
                } else if (client.field_1687 != null) {
                    client.method_1507(new class_433(true));
                }
            }
            case "f2" -> {
                frame();
                class_318.method_22690(client.field_1697, null, client.method_1522(), 1,
                        text -> System.out.println("[istemci] " + text.getString()));
            }
            default -> pressKey(p[0], p.length > 1 ? Integer.parseInt(p[1]) : 1);
        }
    }

    private static void pressKey(String name, int ticks) {
        String n = name.toUpperCase(Locale.ROOT);
        int code = n.length() == 1 ? n.charAt(0)
                : n.matches("F([1-9]|1[0-2])") ? 289 + Integer.parseInt(n.substring(1))
                : n.equals("SPACE") ? 32 : Integer.MIN_VALUE;
        List<class_304> keys = new ArrayList<>();
        for (class_304 k : class_304.all()) {
            String id = k.getId().toUpperCase(Locale.ROOT);
            if (k.getBoundCode() == code || id.equals(n) || id.equals("KEY." + n)) keys.add(k);
        }
        if (keys.isEmpty()) {
            System.out.println("[istemci] bilinmeyen tuş ya da komut: " + name);
            return;
        }
        if (client.field_1755 != null) {
            System.out.println("[istemci] tuş ekrana gitti: " + name);
            return;
        }
        for (class_304 k : keys) {
            k.press();
            held.put(k, Math.max(1, ticks));
        }
        System.out.println("[istemci] tuş: " + name + (ticks > 1 ? " (" + ticks + " tick)" : ""));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        boot(Path.of(args.length > 0 ? args[0] : "run"));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(END);
        }, "konsol");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (client.running) {
            String line;
            while (client.running && (line = lines.poll()) != null) {
                if (line == END) {
                    client.method_1592();
                    break;
                }
                try {
                    console(line);
                } catch (Exception e) {
                    System.out.println("[host] konsol satırı işlenemedi: " + line + " (" + e + ")");
                }
            }
            if (!client.running) break;
            try {
                tick();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Fixed 50 ms steps; when the loop falls behind, the schedule restarts from now
            // instead of running extra ticks, unlike Minecraft, which runs several ticks in one
            // frame to catch up.
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        System.exit(0);
    }
}
