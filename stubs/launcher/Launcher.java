// Stands in for the Quaralio Launcher: a local WebSocket + HTTP server (Javalin) that LauncherBridge connects to.
package launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.javalin.Javalin;
import io.javalin.websocket.WsContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Başlatılınca {@code <run>/quaralio/baglanti.json} yazar, {@code ws://127.0.0.1:<port>/olaylar}
 * üzerinde modla konuşur ve {@code GET /avatar/<ad>} ile avatar görsellerini verir.
 * Eşlemeler {@code <run>/quaralio/launcher/durum.json} içinde saklanır; ilk değerler
 * {@code stubs/launcher/oyunlar.json} dosyasından gelir. İmza anahtarı yoktur: lisansBelge boştur.
 */
public final class Launcher {
    static final Path SEED = Path.of("stubs", "launcher", "oyunlar.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    static {
        // Javalin's and Jetty's start-up lines would drown the console.
        System.setProperty("org.slf4j.simpleLogger.log.io.javalin", "warn");
        System.setProperty("org.slf4j.simpleLogger.log.org.eclipse.jetty", "warn");
    }

    private final Path runDir;
    private final Path stateFile;
    private final Path avatarDir;
    private final String session = UUID.randomUUID().toString().replace("-", "");
    private final JsonObject seed;
    private final JsonObject state;
    private final Javalin app;
    private final List<WsContext> sockets = new CopyOnWriteArrayList<>();
    /** Every message the launcher received from the mod, in order (for the tests and the host). */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private volatile String gameId;
    /** Each viewer's series: {time of the last gift (ms), gifts in the series}. */
    private final Map<String, long[]> series = new ConcurrentHashMap<>();
    /** All likes counted so far. */
    private long likes;

    private Launcher(Path runDir, String gameId) throws IOException {
        this.runDir = runDir;
        this.gameId = gameId;
        Path home = runDir.resolve("quaralio").resolve("launcher");
        this.stateFile = home.resolve("durum.json");
        this.avatarDir = home.resolve("avatarlar");
        Files.createDirectories(avatarDir);
        this.seed = JsonParser.parseString(Files.readString(SEED, StandardCharsets.UTF_8)).getAsJsonObject();
        this.state = Files.isRegularFile(stateFile)
                ? JsonParser.parseString(Files.readString(stateFile, StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        this.app = Javalin.create(cfg -> {
            cfg.showJavalinBanner = false;
            // The mod's client sends no pings, so an idle socket must stay open.
            cfg.jetty.modifyWebSocketServletFactory(f -> f.setIdleTimeout(Duration.ofDays(1)));
        });
        app.ws("/olaylar", ws -> {
            ws.onConnect(sockets::add);
            ws.onClose(sockets::remove);
            ws.onMessage(ctx -> onMessage(ctx, JsonParser.parseString(ctx.message()).getAsJsonObject()));
        });
        app.get("/avatar/{ad}", ctx -> {
            Path file = findAvatar(ctx.pathParam("ad"));
            if (file == null) {
                ctx.status(404).result("yok");
            } else {
                ctx.contentType(Files.probeContentType(file) == null ? "application/octet-stream"
                        : Files.probeContentType(file)).result(Files.readAllBytes(file));
            }
        });
    }

    /** Starts on a free port of 127.0.0.1 and writes baglanti.json for the game. */
    public static Launcher start(Path runDir, String gameId) {
        try {
            Launcher l = new Launcher(runDir, gameId);
            l.app.start("127.0.0.1", 0);
            l.writeBridgeFile();
            return l;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return app.port(); }

    public String session() { return session; }

    public String gameId() { return gameId; }

    public void stop() { app.stop(); }

    /** Sends one raw message to every connected socket. */
    public void send(String json) {
        if (sockets.isEmpty()) log("bağlı mod yok: " + json);
        for (WsContext s : sockets) send(s, json);
    }

    private synchronized void send(WsContext s, String json) {
        log("→ " + json);
        s.send(json);
    }

    private void writeBridgeFile() throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("oyun", gameId);
        o.addProperty("port", port());
        o.addProperty("oturum", session);
        o.addProperty("zaman", System.currentTimeMillis());
        Path file = runDir.resolve("quaralio").resolve("baglanti.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(o), StandardCharsets.UTF_8);
        log("baglanti.json: " + o);
    }

    // ---- Mesajlar ----

    private void onMessage(WsContext ctx, JsonObject msg) throws IOException {
        log("← " + msg);
        received.add(msg);
        String tip = msg.has("tip") ? msg.get("tip").getAsString() : "";
        switch (tip) {
            case "merhaba" -> {
                JsonObject reply = new JsonObject();
                if (!session.equals(str(msg, "oturum"))) {
                    reply.addProperty("tip", "red");
                    reply.addProperty("sebep", "oturum geçersiz");
                } else {
                    JsonObject g = game(str(msg, "oyun"));
                    reply.addProperty("tip", "hosgeldin");
                    reply.addProperty("oyun", str(msg, "oyun"));
                    reply.add("cozulmus", g.get("cozulmus"));
                    reply.add("seri", g.get("seri"));
                    reply.add("etkilesim", g.get("etkilesim"));
                    reply.addProperty("lisansBelge", "");
                }
                send(ctx, reply.toString());
            }
            case "esleme-kaydet" -> {
                String id = str(msg, "oyun");
                JsonObject g = game(id);
                JsonObject cozulmus = g.getAsJsonObject("cozulmus");
                for (Map.Entry<String, com.google.gson.JsonElement> e : msg.getAsJsonObject("esleme").entrySet()) {
                    if (e.getKey().equals("seri") || e.getKey().equals("etkilesim")) g.add(e.getKey(), e.getValue());
                    else cozulmus.add(e.getKey(), e.getValue());
                }
                save();
                JsonObject reply = new JsonObject();
                reply.addProperty("tip", "esleme");
                reply.addProperty("oyun", id);
                reply.add("cozulmus", wrap(id, g.get("cozulmus")));
                reply.add("seriler", wrap(id, g.get("seri")));
                reply.add("etkilesimler", wrap(id, g.get("etkilesim")));
                send(ctx, reply.toString());
            }
            case "simule" -> send(olay(msg.getAsJsonObject("olay")));
            default -> { }
        }
    }

    /** The stored sections of one game; a game seen for the first time is seeded and saved. */
    private synchronized JsonObject game(String id) throws IOException {
        if (!state.has(id)) {
            JsonObject effects = seed.getAsJsonObject("oyunlar").has(id)
                    ? seed.getAsJsonObject("oyunlar").getAsJsonObject(id).deepCopy() : new JsonObject();
            List<String> ids = effects.keySet().stream().toList();
            // Gifts in EmoteNames order (cheap to dear) are spread over the effects (cheap to dear).
            JsonArray gifts = seed.getAsJsonArray("hediyeler");
            JsonObject mapping = new JsonObject();
            for (int i = 0; i < gifts.size() && !ids.isEmpty(); i++) {
                mapping.addProperty(gifts.get(i).getAsString(),
                        ids.get(Math.round(i * (ids.size() - 1) / (float) Math.max(1, gifts.size() - 1))));
            }
            JsonObject cozulmus = new JsonObject();
            cozulmus.add("etkiler", effects);
            cozulmus.add("hediyeler", mapping);
            JsonObject etkilesim = seed.getAsJsonObject("etkilesim").deepCopy();
            if (!ids.isEmpty()) etkilesim.getAsJsonObject("begeni").addProperty("etki", ids.get(0));
            JsonObject g = new JsonObject();
            g.add("cozulmus", cozulmus);
            g.add("seri", seed.getAsJsonObject("seri").deepCopy());
            g.add("etkilesim", etkilesim);
            state.add(id, g);
            save();
        }
        return state.getAsJsonObject(id);
    }

    private synchronized void save() throws IOException {
        Files.writeString(stateFile, GSON.toJson(state), StandardCharsets.UTF_8);
    }

    private static JsonObject wrap(String id, com.google.gson.JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(id, value);
        return o;
    }

    private static String olay(JsonObject event) {
        JsonObject o = new JsonObject();
        o.addProperty("tip", "olay");
        o.add("olay", event);
        return o.toString();
    }

    private static JsonObject person(String nick) {
        JsonObject kisi = new JsonObject();
        kisi.addProperty("ad", nick);
        kisi.addProperty("id", nick);
        kisi.addProperty("avatar", "/avatar/" + nick);
        return kisi;
    }

    /** A settings section is on unless its "acik" is false, as the settings screen reads it. */
    private static boolean on(JsonObject section) {
        return section != null && (!section.has("acik") || section.get("acik").getAsBoolean());
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Path findAvatar(String name) throws IOException {
        if (Files.isRegularFile(avatarDir.resolve(name))) return avatarDir.resolve(name);
        try (Stream<Path> files = Files.list(avatarDir)) {
            return files.filter(p -> p.getFileName().toString().startsWith(name + "."))
                    .filter(Files::isRegularFile).findFirst().orElse(null);
        }
    }

    // ---- Konsol ----

    /** One console line: hediye, begeni, yorum, oyun, kapat. */
    public void console(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "hediye" -> {
                    if (w.length < 3) { log("kullanım: hediye <kişi> <hediye> [adet] [jeton]"); return; }
                    String gift = w[2].replace('_', ' ');
                    JsonObject hediye = new JsonObject();
                    hediye.addProperty("ad", gift);
                    hediye.addProperty("jeton", w.length > 4 ? Integer.parseInt(w[4]) : 1);
                    hediye.addProperty("adet", w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    JsonObject ev = new JsonObject();
                    ev.addProperty("tur", "hediye");
                    ev.add("kisi", person(w[1]));
                    ev.add("hediye", hediye);
                    JsonObject cozulmus = game(gameId).getAsJsonObject("cozulmus");
                    JsonObject mapping = cozulmus.getAsJsonObject("hediyeler");
                    // An unmapped gift carries no effect (the game picks by coins) unless
                    // "eslenmeyen" was switched off.
                    String key = gift.toLowerCase(java.util.Locale.ROOT);
                    String effect = mapping != null && mapping.has(key) ? mapping.get(key).getAsString()
                            : cozulmus.has("eslenmeyen") && !cozulmus.get("eslenmeyen").getAsBoolean() ? "kapali" : null;
                    if (effect != null) ev.add("etki", wrap(gameId, new com.google.gson.JsonPrimitive(effect)));
                    // A gift within "pencere" seconds of the viewer's previous one continues the series.
                    JsonObject seri = game(gameId).getAsJsonObject("seri");
                    if (on(seri)) {
                        long now = System.currentTimeMillis();
                        long[] last = series.get(w[1]);
                        int n = last != null && now - last[0] <= num(seri, "pencere", 30) * 1000L ? (int) last[1] + 1 : 1;
                        series.put(w[1], new long[]{now, n});
                        if (n > 1) {
                            double bonus = Math.min(num(seri, "ust", 100), num(seri, "yuzde", 5) * (n - 1));
                            JsonObject entry = new JsonObject();
                            entry.addProperty("adet", n);
                            entry.addProperty("bonus", bonus);
                            entry.addProperty("carpan", 1 + bonus / 100);
                            ev.add("seri", wrap(gameId, entry));
                        }
                    }
                    send(olay(ev));
                }
                case "begeni" -> {
                    if (w.length < 3) { log("kullanım: begeni <kişi> <adet>"); return; }
                    JsonObject begeni = game(gameId).getAsJsonObject("etkilesim").getAsJsonObject("begeni");
                    int every = Math.max(1, num(begeni, "her", 30));
                    long before = likes;
                    likes += Integer.parseInt(w[2]);
                    long passed = likes / every - before / every;
                    if (!on(begeni) || passed == 0) return;
                    JsonObject ev = new JsonObject();
                    ev.addProperty("tur", "begeni");
                    ev.add("kisi", person(w[1]));
                    if (begeni.has("etki")) ev.add("etki", wrap(gameId, begeni.get("etki")));
                    ev.add("kez", wrap(gameId, new com.google.gson.JsonPrimitive(passed)));
                    send(olay(ev));
                }
                case "yorum" -> {
                    if (w.length < 3) { log("kullanım: yorum <kişi> <metin>"); return; }
                    JsonObject ev = new JsonObject();
                    ev.addProperty("tur", "yorum");
                    ev.add("kisi", person(w[1]));
                    ev.addProperty("metin", line.trim().split("\\s+", 3)[2]);
                    send(olay(ev));
                }
                case "oyun" -> {
                    if (w.length < 2) { log("kullanım: oyun <kod>"); return; }
                    gameId = w[1];
                    writeBridgeFile();
                }
                case "kapat" -> send("{\"tip\":\"kapat\"}");
                case "" -> { }
                default -> log("komutlar: hediye <kişi> <hediye> [adet] [jeton] · begeni <kişi> <adet> · yorum <kişi> <metin> · oyun <kod> · kapat");
            }
        } catch (Exception e) {
            log("hata: " + e);
        }
    }

    private static void log(String s) {
        System.out.println("[launcher] " + s);
    }

    /** {@code launcher.Launcher <runDir> <gameId>}; console lines from stdin, end of input stops. */
    public static void main(String[] args) throws IOException {
        Launcher l = start(Path.of(args.length > 0 ? args[0] : "run"), args.length > 1 ? args[1] : "blok-dizme");
        log("port " + l.port() + " · oyun " + l.gameId + " · avatarlar: " + l.avatarDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) l.console(line);
        l.stop();
    }
}
