/*
 * Wires the Quaralio games into the server. It registers the block, use, attack, lifecycle, tick
 * and join callbacks and the /quaralio command tree, and keeps the single active game in
 * currentGame. At server start the game id is parsed from the world folder name and looked up in
 * gameFactories; if the license check fails, the id waits in pendingGameId and onServerTick
 * rechecks it every 20 ticks. Each tick runs due scheduled tasks, passes up to 200 launcher events
 * to the game, then calls processQueue and onTick. The permission callbacks read interventionMode,
 * and onServerStarted is reached only if registerEvents ran before the server started.
 */
package com.quaralio.village;

import com.google.gson.JsonObject;
import com.quaralio.mod.QuaralioMod;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Quaralio merkezi: komutlar, olaylar ve zamanlayıcı.
 * Oyunlar <code>gameFactories</code>'e eklenir.
 */
public final class GameController {

    /** Örnek oyunlar buraya eklenir: id -> oyun üretici */
    public static final Map<String, Supplier<EffectHandler>> gameFactories = new LinkedHashMap<>();
    static {
        // Oyun id'si dünya klasöründen ("quaralio-<id>_*") okunur;
        // burada olmayan id'lerde oyun açılmaz.
        gameFactories.put("blok-dizme", BlockStackGame::new);
        gameFactories.put("piramit-insaat", PyramidGame::new);
        gameFactories.put("parkur", ParkourGame::new);
        gameFactories.put("kusatma", SiegeGame::new);
        gameFactories.put("kaos", VillageEvents::new);
        gameFactories.put("ulke-modu", CountryGameMode::new);
        gameFactories.put("son-kalan", SonKalanGame::new);
    }

    /**
     * World folder names must start with this prefix for parseGameId to find a game id.
     */
    public static final String PREFIX = "quaralio-";

    private GameController() {
    }

    /**
     * Null while no game runs; every event hook and command checks it first.
     */
    private static EffectHandler currentGame;
    /**
     * Set only when a game id is found at startup, and cleared on stop.
     */
    private static MinecraftServer server;
    /**
     * Parallel lists: the long[] at index i holds the due tick of the task at index i, so entries
     * are added and removed in pairs.
     */
    private static final List<long[]> scheduledTicks = new ArrayList<>();
    private static final List<Runnable> scheduledTasks = new ArrayList<>();
    /**
     * Counts server ticks; it is not reset on stop, and due ticks are absolute values on this
     * counter.
     */
    private static long tickCount;

    /** Aktif oyun örneğini döndürür. */
    public static EffectHandler getGame() {
        return currentGame;
    }

    /**
     * Müdahale modu: açıkken oyunun kuralları blok kırma/koyma ve saldırıyı
     * engellemez. Varsayılan KAPALI.
     */
    public static volatile boolean interventionMode = false;

    /**
     * The flag is set even when no player is given. Turning it on calls method_7336 with
     * field_9220 and tells the player. Turning it off hands the player back to the game through
     * onJoin, so the game reapplies its own setup; with no game, turning it off only clears the
     * flag.
     */
    public static void setIntervention(class_3222 player, boolean on) {
        interventionMode = on;
        if (player == null) {
            return;
        }
        if (on) {
            player.method_7336(class_1934.field_9220);
            player.method_64398(class_2561.method_43470(
                    "Müdahale modu AÇIK: blok kırıp koyabilirsin. Kapatmak için /quaralio mudahale")
                    .method_27692(class_124.field_1065));
        } else if (currentGame != null) {
            currentGame.onJoin(player);
            player.method_64398(class_2561.method_43470(
                    "Müdahale modu kapalı: ada yalnız oyunun.")
                    .method_27692(class_124.field_1080));
        }
    }

    /**
     * Blok kırma izni: oyun yoksa veya müdahale modu açıksa serbest; aksi halde
     * yalnız sunucu oyuncusu için oyunun kuralı karar verir.
     */
    public static boolean allowBlockBreak(class_1657 player, class_2338 pos, class_2680 state) {
        // Breaks are judged by the game's canPlaceBlock rule. A player that is not a class_3222 is
        // denied whenever a game runs and intervention is off.
        return currentGame == null || interventionMode
                || (player instanceof class_3222 serverPlayer
                && currentGame.canPlaceBlock(serverPlayer, pos, state));
    }

    public static void registerEvents() {
        // Blok kırmada da koyma kuralları geçerli.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) ->
                allowBlockBreak(player, pos, state));
        // Runs only after a break went through, so the game also hears of breaks that intervention
        // mode allowed.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (currentGame != null && player instanceof class_3222 serverPlayer) {
                currentGame.onBlockBreak(serverPlayer, pos, state);
            }
        });
        // Oyun izin vermezse blok kullanımı iptal edilir.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // With intervention on, onUseBlock is never called, so the game is not told about
            // those uses.
            if (currentGame != null && !interventionMode
                    && !currentGame.onUseBlock(player, hand, hitResult)) {
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
        // Saldırı kilidi: oyun izin vermezse saldırı iptal olur.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (currentGame != null && !interventionMode
                    && !currentGame.canAttackEntity(player, entity)) {
                return class_1269.field_5814; // FAIL: saldırı yok, hasar yok
            }
            return class_1269.field_5811;     // PASS: diğer mekanikler serbest
        });
        ServerLifecycleEvents.SERVER_STARTED.register(GameController::onServerStarted);
        // Clears per-server state, so a later start in the same process begins with no game, no
        // pending license and no leftover tasks.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            currentGame = null;
            GameController.server = null;
            pendingGameId = null;
            HudState.reset();
            HudState.note = "";
            scheduledTicks.clear();
            scheduledTasks.clear();
        });
        ServerTickEvents.END_SERVER_TICK.register(GameController::onServerTick);
        // Oyuncu katıldıktan 60 tik sonra oyuna bildirilir.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, srv) -> {
            // execute moves the scheduling onto the server thread, where onServerTick reads the
            // same plain lists.
            srv.execute(() -> {
                scheduleTask(60, () -> {
                    // The game may have started or stopped during the 60-tick wait, so it is
                    // checked again here; the player is skipped when method_31481 returns true.
                    if (currentGame != null && !handler.method_32311().method_31481()) {
                        QuaralioMod.LOGGER.info("Quaralio: oyuncu hazır {}", handler.method_32311().method_5820());
                        currentGame.onJoin(handler.method_32311());
                    }
                });
            });
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, selection) -> {
            // The root and its unguarded subcommands are open to every source; only mudahale and
            // gamemode add a permission-level-2 check.
            dispatcher.register(class_2170.method_9247("quaralio")
                    .requires(source -> true)
                    .then(class_2170.method_9247("dene")
                            .then(class_2170.method_9244("etki", StringArgumentType.word())
                                    .suggests((context, suggestions) -> {
                                        // Suggestions come from the active game's option keys;
                                        // with no game the list is empty.
                                        if (currentGame != null) {
                                            currentGame.getOptions().keySet().forEach(suggestions::suggest);
                                        }
                                        return suggestions.buildFuture();
                                    })
                                    .executes(context -> {
                                        String effectName = StringArgumentType.getString(context, "etki");
                                        if (currentGame == null) {
                                            return 0;
                                        }
                                        // An unknown effect name makes the command list the valid
                                        // names to the sender and return 0.
                                        if (!currentGame.getOptions().containsKey(effectName)) {
                                            context.getSource().method_9213(class_2561.method_43470(
                                                    "Etkiler: " + String.join(", ", currentGame.getOptions().keySet())));
                                            return 0;
                                        }
                                        // The effect is queued under the label Test rather than
                                        // applied here.
                                        currentGame.queueTestEffect(effectName, "Test");
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("etkiler")
                            .executes(context -> {
                                if (currentGame == null) {
                                    return 0;
                                }
                                currentGame.getOptions().forEach((id, desc) -> context.getSource().method_45068(
                                        class_2561.method_43470(id + " · " + desc).method_27692(class_124.field_1054)));
                                return 1;
                            }))
                    .then(class_2170.method_9247("ayar")
                            .then(class_2170.method_9244("ad", StringArgumentType.word())
                                    .executes(context -> runSetting(context, ""))
                                    .then(class_2170.method_9244("deger", StringArgumentType.greedyString())
                                            .executes(context -> runSetting(context,
                                                    StringArgumentType.getString(context, "deger"))))))
                    .executes(context -> showHelp(context.getSource())) // /quaralio = yardım
                    .then(class_2170.method_9247("mudahale")
                            .requires(source -> source.method_9259(2)) // oyun kurallarını kaldırır: yalnız yetkili
                            .executes(context -> {
                                // Passes whatever method_44023 returns; setIntervention treats a
                                // null player by changing only the flag.
                                setIntervention(context.getSource().method_44023(), !interventionMode);
                                return 1;
                            }))
                    .then(class_2170.method_9247("gamemode")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("mod", IntegerArgumentType.integer(0, 3))
                                    .executes(context -> {
                                        class_3222 p = context.getSource().method_44023();
                                        int mod = IntegerArgumentType.getInteger(context, "mod");
                                        if (p == null) {
                                            return 0;
                                        }
                                        // Modes 0 and 1 turn intervention on, 2 and 3 turn it off.
                                        // Unlike setIntervention, this never calls onJoin, so
                                        // turning intervention off here leaves the player as is.
                                        p.method_7336(class_1934.method_8384(mod));
                                        // 0 ve 1 modlarında müdahale açık, 2 ve 3'te kapalı.
                                        interventionMode = mod <= 1;
                                        p.method_64398(class_2561.method_43470("Oyun modu " + mod
                                                + (interventionMode
                                                ? " · müdahale açık (blok kırıp koyabilirsin)"
                                                : " · müdahale kapalı"))
                                                .method_27692(class_124.field_1065));
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("yardim")
                            .executes(context -> showHelp(context.getSource())))
                    .then(class_2170.method_9247("durum")
                            .executes(context -> {
                                // Reports the game name, LauncherBridge.getStatus() and, when a
                                // game runs, its queue size.
                                context.getSource().method_45068(class_2561.method_43470("Quaralio: "
                                        + (currentGame == null ? "oyun yok" : currentGame.getDisplayName())
                                        + " · launcher " + LauncherBridge.getStatus()
                                        + (currentGame == null ? "" : " · kuyruk " + currentGame.getQueueSize())));
                                return 1;
                            }))
            );
        });
    }

    /** /quaralio ayar <ad> [değer]: oyunun onCommand'ına iletir; değer yoksa argümansız. */
    private static int runSetting(CommandContext<class_2168> context, String value) {
        // Returns 0 without feedback when no game is active.
        if (currentGame == null) {
            return 0;
        }
        class_3222 actor = context.getSource().method_44023();
        try {
            // The value is split on single spaces, so "a  b" becomes a, an empty string and b. An
            // empty value passes an empty array, the same as the command's no-value branch.
            currentGame.onCommand(
                    StringArgumentType.getString(context, "ad"),
                    value.isEmpty() ? new String[0] : value.split(" "),
                    actor);
            return 1;
        } catch (RuntimeException e) {
            context.getSource().method_45068(class_2561.method_43470(
                    "Geçersiz değer: " + e.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }

    /** /quaralio — etki listesi + tuş tuş kullanım. */
    private static int showHelp(class_2168 source) {
        // Builds one help row from two joined text parts, each indented by two spaces.
        BiConsumer<String, String> row = (command, description) -> source.method_45068(
                class_2561.method_43470("  " + command).method_27692(class_124.field_1054)
                        .method_10852(class_2561.method_43470("  " + description)
                                .method_27692(class_124.field_1080)));
        source.method_45068(class_2561.method_43470(
                "━━ Quaralio" + (currentGame == null ? "" : " · " + currentGame.getDisplayName()) + " ━━")
                .method_27695(class_124.field_1060, class_124.field_1067));
        // Sabit kullanım — oyun ne olursa olsun aynı:
        row.accept("/quaralio yardim", "bu liste");
        row.accept("/quaralio durum", "oyun, launcher bağlantısı, bekleyen etki sayısı");
        row.accept("/quaralio etkiler", "bu oyunun bütün etkileri ve açıklamaları");
        row.accept("/quaralio dene <etki>", "bir etkiyi hediye gelmiş gibi hemen dene (Tab ile tamamlanır)");
        row.accept("/quaralio ayar <komut> …", "oyuna özel komutlar (aşağıda)");
        row.accept("/quaralio mudahale", "müdahale modunu aç/kapat: açıkken blok kırıp koyabilirsin");
        row.accept("/quaralio gamemode <0-3>", "oyun modu (0 hayatta kalma, 1 yaratıcı: müdahale açık · 2 macera, 3 izleyici: kapalı)");
        row.accept("M", "Quaralio Ayarları: oyun ayarları, hediye eşleme, bonus, test");
        row.accept("Q", "sağdaki tabloyu aç / kapat");
        row.accept("Esc → Quaralio Ayarları", "aynı ayar ekranı");
        // With no game only the fixed rows are shown.
        if (currentGame == null) {
            return 1;
        }
        // Tek satır etki listesi.
        source.method_45068(class_2561.method_43470("Etkiler: ").method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470(String.join(", ", currentGame.getOptions().keySet()))
                        .method_27692(class_124.field_1068)));
        // Each entry must hold a command at [0] and a description at [1].
        List<String[]> custom = currentGame.getStatusLines();
        if (!custom.isEmpty()) {
            source.method_45068(class_2561.method_43470("Oyuna özel (/quaralio ayar …):")
                    .method_27692(class_124.field_1060));
            for (String[] line : custom) {
                row.accept(line[0], line[1]);
            }
        }
        return 1;
    }

    /** Dünya klasörü adını döndürür. */
    public static String getWorldFolderName(MinecraftServer srv) {
        // normalize folds away "." and ".." parts so getFileName returns the real folder name; a
        // root path has no file name and yields an empty string.
        Path worldDir = srv.method_27050(class_5218.field_24188)
                .toAbsolutePath().normalize();
        return worldDir.getFileName() == null ? "" : worldDir.getFileName().toString();
    }

    /** Dünya klasöründen (quaralio-<oyun id>_...) oyun kimliğini okur; yoksa null. */
    public static String readGameId(MinecraftServer srv) {
        // Uses the same folder-name lookup as getWorldFolderName and passes the result to
        // parseGameId.
        Path worldDir = srv.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
        String name = worldDir.getFileName() == null ? "" : worldDir.getFileName().toString();
        return parseGameId(name);
    }

    /** "quaralio-<oyun id>..." klasör adından oyun kimliğini çıkarır; oyun yoksa null. */
    public static String parseGameId(String name) {
        if (name == null || !name.startsWith(PREFIX)) {
            return null;
        }
        String rest = name.substring(PREFIX.length());
        int underscore = rest.indexOf('_');
        // Only the text before the first underscore counts. quaralio-parkur_2 gives parkur and
        // quaralio-kaos gives kaos; quaralio-_x keeps _x because an underscore at position 0 is
        // ignored, and _x then fails the lookup.
        String gameId = underscore > 0 ? rest.substring(0, underscore) : rest;
        // Ids not in gameFactories give null, so setupGame can call get on the factory without a
        // null check.
        return gameFactories.containsKey(gameId) ? gameId : null;
    }

    /**
     * Holds a game id whose license is not yet confirmed; onServerTick polls it until the license
     * is confirmed or the server stops.
     */
    private static String pendingGameId;

    /**
     * Worlds without a known game id return early and leave server unset.
     */
    private static void onServerStarted(MinecraftServer srv) {
        String gameId = readGameId(srv);
        if (gameId == null) {
            return;
        }
        server = srv;
        if (!LicenseVerifier.isLicensed(gameId)) {
            pendingGameId = gameId; // lisans doğrulanınca tikte açılacak
            return;
        }
        pendingGameId = null;
        setupGame(srv, gameId);
    }

    /**
     * Resets intervention, the HUD and AvatarRegistry before creating a fresh game from its
     * factory.
     */
    private static void setupGame(MinecraftServer srv, String gameId) {
        interventionMode = false;
        HudState.reset();
        AvatarRegistry.clear();
        Path marker = srv.method_27050(class_5218.field_24188).resolve("quaralio-kuruldu.txt");
        // firstRun is true when the marker file is absent from the world folder.
        boolean firstRun = !Files.exists(marker);
        currentGame = gameFactories.get(gameId).get();
        HudState.note = currentGame.getDisplayName();
        try {
            currentGame.init(srv, firstRun);
            // The marker is written only after init returns, so if init throws, the next start
            // still sees firstRun true; the game stays in currentGame either way.
            if (firstRun) {
                Files.writeString(marker, "Quaralio " + gameId + " " + System.currentTimeMillis());
            }
            QuaralioMod.LOGGER.info("Quaralio oyunu kuruldu: {} (ilk: {})", gameId, firstRun);
        } catch (Exception error) {
            QuaralioMod.LOGGER.error("Quaralio oyunu kurulamadı", error);
        }
    }

    /** Görevi verilen tik sayısı (en az 1) sonra ana thread'de çalıştırır. */
    public static void scheduleTask(int delayTicks, Runnable task) {
        // Example: at tickCount 100, a delay of 60 is due at 160 and a delay of 0 at 101, so a
        // task added from inside another task never runs in the same pass.
        scheduledTicks.add(new long[]{tickCount + Math.max(1, delayTicks)});
        scheduledTasks.add(task);
    }

    private static void onServerTick(MinecraftServer srv) {
        // Incrementing first means a task due at tick N runs on the pass where the counter reaches
        // N.
        tickCount++;
        // zamanlı işler
        for (int i = 0; i < scheduledTicks.size(); i++) {
            if (scheduledTicks.get(i)[0] <= tickCount) {
                // Removes the task and its tick at the same index, then steps i back so the
                // element that shifted into i is checked too.
                Runnable task = scheduledTasks.remove(i);
                scheduledTicks.remove(i);
                i--;
                // Each task's exception is logged and the remaining tasks still run.
                try {
                    task.run();
                } catch (Exception e) {
                    QuaralioMod.LOGGER.warn("Quaralio zamanlı iş: {}", e.toString());
                }
            }
        }
        // launcher olaylarını ana thread'de işle (tik başına en fazla 200)
        JsonObject message;
        int budget = 200;
        // Events beyond 200 stay in LauncherBridge.events for the next tick.
        while (budget-- > 0 && (message = LauncherBridge.events.poll()) != null) {
            handleLauncherMessage(srv, message);
        }
        // bekleyen lisans var mı? (launcher'dan sonradan gelebilir)
        if (currentGame == null && pendingGameId != null && tickCount % 20 == 0) {
            if (LicenseVerifier.isLicensed(pendingGameId)) {
                String gameId = pendingGameId;
                pendingGameId = null;
                setupGame(srv, gameId);
            } else if (tickCount % 100 == 0) {
                for (class_3222 player : srv.method_3760().method_14571()) {
                    player.method_7353(class_2561.method_43470(
                                    "Quaralio lisansı doğrulanamadı · oyunu Quaralio Launcher'dan aç")
                            .method_27692(class_124.field_1061), true);
                }
            }
        }
        if (currentGame == null) {
            return;
        }
        // processQueue runs before onTick; an exception from either is logged and ends this tick's
        // game calls.
        try {
            currentGame.processQueue();
            currentGame.onTick();
        } catch (Exception e) {
            QuaralioMod.LOGGER.warn("Quaralio tik hatası: {}", e.toString());
        }
    }

    private static void handleLauncherMessage(MinecraftServer srv, JsonObject message) {
        String type = LauncherBridge.getString(message, "tip", "");
        // The message has already been taken off the queue, so with no game it is dropped.
        if (currentGame == null) {
            return;
        }
        // The runner is built on the world returned by method_30002.
        CommandRunner runner = new CommandRunner(srv, srv.method_30002());
        switch (type) {
            case "hosgeldin" -> runner.showChat(CommandRunner.styledText(
                    "✔ Quaralio Launcher bağlı · " + currentGame.getDisplayName(), class_124.field_1060));
            case "red" -> runner.showTitle("Launcher gerekli",
                    "Oyunu Quaralio Launcher'dan aç", "red");
            case "olay" -> {
                JsonObject event = message.getAsJsonObject("olay");
                if ("yorum".equals(LauncherBridge.getString(event, "tur", ""))) {
                    return; // yorumlar oyuna etki etmez
                }
                // Other event kinds are parsed with the current game id and passed to trigger.
                currentGame.trigger(GiftEvent.parse(event, currentGame.getId()));
            }
            // Unknown message types are ignored.
            default -> {
            }
        }
    }

    /**
     * Iterates the live key set in insertion order.
     */
    public static Iterator<String> gameIds() {
        return gameFactories.keySet().iterator();
    }
}
