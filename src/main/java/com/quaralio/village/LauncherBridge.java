/*
 * Watches a connection file on one daemon scheduler thread, connects a WebSocket to the local port
 * it names, and passes incoming messages to consumers through the static events queue. checkBridge
 * runs every two seconds. When the file's port, session or game id changes, it drops the old
 * socket and hello. While no socket exists and the launcher has not rejected the info, it starts
 * one connection attempt. Listener callbacks parse each complete text message and route it through
 * handleMessage, which updates hello, mapping, rejected or closeRequested. State is shared through
 * volatile static fields read from other threads, and outgoing sends are chained so only one is in
 * flight at a time.
 */
package com.quaralio.village;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralio.mod.QuaralioMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Quaralio Launcher ile köprü.
 *
 * `quaralio/baglanti.json` dosyasını (oyun kodu, oturum anahtarı, port) izler,
 * `ws://127.0.0.1:port/olaylar` adresine bağlanır ve gelen mesajları kuyruğa
 * koyar.
 *
 * Olay biçimi:
 *   {"tip":"olay","olay":{...}}
 *
 * Bağlantı yoksa oyun çalışmaya devam eder.
 */
public final class LauncherBridge {

    // ---- Köprü bilgisi (baglanti.json) ----
    public record BridgeInfo(
            String gameId,
            int port,
            String session,
            String orientation,
            String theme,
            int sound,
            long time
    ) {}

    /**
     * Consumers poll this queue. Whole hosgeldin, red and esleme messages are added, and olay
     * messages only when their payload is an object; kapat is never queued.
     */
    public static final ConcurrentLinkedQueue<JsonObject> events = new ConcurrentLinkedQueue<>();

    private static final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3))
            .build();

    /**
     * A single daemon thread runs every check, so checkBridge runs never overlap, and the thread
     * does not keep the JVM alive.
     */
    private static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "Quaralio-Kopru");
                t.setDaemon(true);
                return t;
            });

    /**
     * Set in start; while it is null, readInfo returns null and nothing connects.
     */
    private static Path configPath;
    private static volatile BridgeInfo currentInfo;
    static volatile WebSocket socket;
    /**
     * Stays true while buildAsync is pending, so a tick during a slow attempt does not start a
     * second one.
     */
    private static volatile boolean connecting;
    /**
     * After red, no reconnect is tried until the file yields a different port, session or game id.
     */
    private static volatile boolean rejected;
    // Bağlantı durumunu anlatan metin.
    static volatile String status = "bekliyor";
    static volatile JsonObject hello;
    // Launcher "kapat" mesajı gönderince işaretlenir.
    public static volatile boolean closeRequested;
    /**
     * Modification time of the last file that parsed. It is touched only on the scheduler thread.
     */
    private static long lastModified;

    /**
     * Tail of the send chain, read and replaced only inside the synchronized send.
     */
    private static CompletableFuture<WebSocket> lastSend = CompletableFuture.completedFuture(null);

    // Launcher'dan gelen en son "esleme" mesajı.
    private static volatile JsonObject mapping;

    private LauncherBridge() {}

    /** Köprüyü başlatır; baglanti.json iki saniyede bir denetlenir. */
    public static void start(Path minecraftDir) {
        configPath = minecraftDir.resolve("quaralio").resolve("baglanti.json");
        // The initial delay of 0 runs the first check at once. With a fixed delay, each later
        // check starts two seconds after the previous one finishes.
        scheduler.scheduleWithFixedDelay(LauncherBridge::checkBridge, 0, 2, TimeUnit.SECONDS);
    }

    public static BridgeInfo getCurrentInfo() { return currentInfo; }

    /** "bekliyor" | "bağlanıyor" | "bağlı" | "reddedildi" | "koptu" | "launcher bulunamadı" */
    public static String getStatus() { return status; }

    /** Launcher'ın gönderdiği "hosgeldin" mesajı; yoksa null. */
    public static JsonObject getHello() { return hello; }

    /** Launcher açık + bağlı mı (hello alındı). */
    public static boolean isConnected() {
        // The field is copied to a local so the null check and isOutputClosed see the same socket,
        // even if a listener callback clears the field in between.
        WebSocket ws = socket;
        return ws != null && !ws.isOutputClosed() && hello != null;
    }

    private static void checkBridge() {
        try {
            BridgeInfo fresh = readInfo();
            // Only port, session and game id count as a change. A new orientation, theme, sound or
            // time alone keeps the old info record and socket, so getCurrentInfo still returns the
            // older values.
            if (fresh != null && (currentInfo == null
                    || fresh.port() != currentInfo.port()
                    || !fresh.session().equals(currentInfo.session())
                    || !fresh.gameId().equals(currentInfo.gameId()))) {
                currentInfo = fresh;
                rejected = false;
                hello = null;
                WebSocket old = socket;
                // The field is cleared before abort. The listener's close and error callbacks then
                // see a socket that is no longer current and leave status alone.
                socket = null;
                if (old != null) old.abort();
                QuaralioMod.LOGGER.info("Quaralio: yeni bağlantı bilgisi ({}, port {})",
                        fresh.gameId(), fresh.port());
            }
            if (currentInfo != null && socket == null && !connecting && !rejected) {
                connect();
            }
        } catch (Exception e) {
            // Failures such as malformed JSON are only logged. An exception escaping the task
            // would stop the fixed-delay schedule from running again.
            QuaralioMod.LOGGER.warn("Quaralio köprü denetimi: {}", e.toString());
        }
    }

    /** baglanti.json'u ayrıştır; yoksa ya da oyun kodu geçersizse null. */
    private static BridgeInfo readInfo() throws Exception {
        if (configPath == null || !Files.isRegularFile(configPath)) return null;
        long lm = Files.getLastModifiedTime(configPath).toMillis();
        // With an unchanged timestamp and existing info, the same record is returned without
        // reading the file, so checkBridge sees no change.
        if (lm == lastModified && currentInfo != null) return currentInfo;

        String content = Files.readString(configPath, StandardCharsets.UTF_8);
        JsonObject o = JsonParser.parseString(content).getAsJsonObject();
        // Recorded only once the file parses, so a half-written file is read again on the next tick.
        lastModified = lm;
        String gameId = getString(o, "oyun", "");
        // Oyun kodu yalnız küçük harf, rakam ve tire taşıyabilir.
        if (!gameId.matches("[a-z0-9-]{1,40}")) return null;
        // Missing fields take defaults. The session defaults to empty, so checkBridge never calls
        // equals on a null session.
        return new BridgeInfo(
                gameId,
                o.has("port") ? o.get("port").getAsInt() : 21877,
                getString(o, "oturum", ""),
                getString(o, "oran", "yatay"),
                getString(o, "tema", ""),
                o.has("ses") ? o.get("ses").getAsInt() : 80,
                o.has("zaman") ? o.get("zaman").getAsLong() : 0L
        );
    }

    private static void connect() {
        // Captured once so the completion handler can compare it by identity with whatever
        // currentInfo holds when the attempt ends.
        BridgeInfo info = currentInfo;
        connecting = true;
        status = "bağlanıyor";
        URI uri = URI.create("ws://127.0.0.1:" + info.port() + "/olaylar");

        httpClient.newWebSocketBuilder()
                .connectTimeout(Duration.ofSeconds(3))
                .buildAsync(uri, new BridgeListener())
                .whenComplete((ws, err) -> {
                    // Cleared on both paths, so after a failure the next tick, about two seconds
                    // later, tries again.
                    connecting = false;
                    if (err != null) {
                        status = "launcher bulunamadı";
                        return;
                    }
                    // Bilgi bu deneme sürerken değiştiyse eski kimlikli soket atılır; sonraki denetim
                    // yenisiyle bağlanır.
                    if (info != currentInfo) {
                        ws.abort();
                        return;
                    }
                    // The socket is stored before merhaba goes out, but isConnected stays false
                    // until handleMessage receives hosgeldin and sets hello.
                    socket = ws;
                    JsonObject msg = new JsonObject();
                    msg.addProperty("tip", "merhaba");
                    msg.addProperty("oyun", info.gameId());
                    msg.addProperty("oturum", info.session());
                    send(ws, msg.toString());
                });
    }

    /**
     * Bu oyun için "cozulmus", "seri" ve "etkilesim" bölümlerini birleştirir.
     * Eşleme mesajında bu oyuna ait değer varsa hosgeldin'dekinin yerine o
     * kullanılır. "cozulmus" bulunamazsa null döner.
     */
    public static JsonObject buildSnapshot() {
        // Worked case for game "koy": mapping.cozulmus.koy replaces hello.cozulmus, and when
        // mapping has no "koy" entry the hello section stays. The hello sections are used as they
        // are, while the mapping sections are keyed by game id.
        BridgeInfo info = currentInfo;
        if (info == null) return null;

        JsonObject out = new JsonObject();
        // Each volatile field is read once, so a concurrent update cannot change them partway
        // through the merge.
        JsonObject h = hello, m = mapping;

        JsonObject cozulmus = null, seri = null, etkilesim = null;

        if (h != null) {
            cozulmus   = child(h, "cozulmus");
            seri       = child(h, "seri");
            etkilesim  = child(h, "etkilesim");
        }
        if (m != null) {
            JsonObject c = child(m, "cozulmus");
            if (c != null && child(c, info.gameId()) != null) cozulmus = child(c, info.gameId());
            JsonObject s = child(m, "seriler");
            if (s != null && child(s, info.gameId()) != null) seri = child(s, info.gameId());
            JsonObject e = child(m, "etkilesimler");
            if (e != null && child(e, info.gameId()) != null) etkilesim = child(e, info.gameId());
        }

        // Without cozulmus there is no snapshot, even when seri or etkilesim were found.
        if (cozulmus == null) return null;
        out.add("cozulmus", cozulmus);
        if (seri != null)      out.add("seri", seri);
        if (etkilesim != null) out.add("etkilesim", etkilesim);
        return out;
    }

    /** JsonObject alanını obje olarak okur; yoksa null. */
    private static JsonObject child(JsonObject root, String key) {
        if (root == null) return null;
        JsonElement e = root.get(key);
        return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : null;
    }

    /** Eşlemeyi kaydedilmek üzere Launcher'a gönderir; bağlı değilse false. */
    public static boolean sendMapping(JsonObject esleme) {
        WebSocket ws = socket;
        BridgeInfo info = currentInfo;
        // This needs only a socket, not hello. True means the message was queued for sending, and
        // delivery is not awaited.
        if (ws == null || info == null) return false;
        JsonObject msg = new JsonObject();
        msg.addProperty("tip", "esleme-kaydet");
        msg.addProperty("oyun", info.gameId());
        msg.add("esleme", esleme);
        send(ws, msg.toString());
        return true;
    }

    /** Bir olayı benzetim için Launcher'a gönderir; bağlı değilse bir şey yapmaz. */
    public static void sendSimulation(JsonObject olay) {
        WebSocket ws = socket;
        // Unlike sendMapping, no game id is attached and the caller gets no result.
        if (ws == null) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("tip", "simule");
        msg.add("olay", olay);
        send(ws, msg.toString());
    }

    /** WebSocket bir gönderim bitmeden yenisini kabul etmez: gönderimler sırayla birbirini bekler. */
    private static synchronized void send(WebSocket ws, String text) {
        // handle turns any earlier failure into this socket, so one failed send does not block
        // later ones. thenCompose starts this sendText only after the previous one completes.
        // Because the method is synchronized, reading and replacing lastSend is atomic across
        // threads.
        lastSend = lastSend.handle((done, error) -> ws).thenCompose(next -> next.sendText(text, true));
    }

    static void handleMessage(JsonObject msg) {
        // A missing tip becomes the empty string and falls through to the default branch.
        String tip = getString(msg, "tip", "");
        switch (tip) {
            case "hosgeldin" -> {
                // The whole message is kept; isConnected, buildSnapshot and the license check read
                // from it.
                hello = msg;
                status = "bağlı";
                events.add(msg);
                QuaralioMod.LOGGER.info("Quaralio Launcher bağlandı");
            }
            case "red" -> {
                rejected = true;
                status = "reddedildi";
                events.add(msg);
            }
            case "olay" -> {
                JsonElement ev = msg.get("olay");
                // An olay message whose payload is missing or not an object is dropped without a
                // log line.
                if (ev != null && ev.isJsonObject()) events.add(msg);
            }
            case "esleme" -> {
                mapping = msg;
                events.add(msg);
            }
            // kapat only sets the flag. It is not queued and the socket stays open.
            case "kapat" -> closeRequested = true;
            default -> { /* bilinmeyen tip yok sayılır */ }
        }
    }

    /**
     * Returns def for a null object, a missing key or a JSON null. An object or array value throws
     * from getAsString.
     */
    public static String getString(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return (e == null || e.isJsonNull()) ? def : e.getAsString();
    }

    static final class BridgeListener implements WebSocket.Listener {
        /**
         * Collects the fragments of one message until last is true. Each connection gets its own
         * listener, so fragments from different sockets never mix.
         */
        private final StringBuilder buffer = new StringBuilder();

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            // For example, fragments "{\"tip\":" and "\"kapat\"}" with last true on the second are
            // parsed once as a whole object.
            buffer.append(data);
            if (last) {
                String text = buffer.toString();
                buffer.setLength(0);
                try {
                    JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
                    LauncherBridge.handleMessage(msg);
                } catch (Exception e) {
                    QuaralioMod.LOGGER.warn("Quaralio: bozuk mesaj {}", e.toString());
                }
            }
            // Without this request the socket delivers no further data. It runs after every
            // fragment, including after a failed parse.
            ws.request(1);          // bir sonraki mesajı iste
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int code, String reason) {
            // Only the current socket resets state. A socket aborted by checkBridge or by
            // connect's stale-info branch was never current, or was already cleared, so it is
            // ignored.
            if (socket == ws) {
                socket = null;
                hello = null;
                status = "koptu";
            }
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            if (socket == ws) { socket = null; hello = null; status = "koptu"; }
        }
    }
}
