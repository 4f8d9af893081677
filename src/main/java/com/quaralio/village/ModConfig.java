/*
 * Keeps client settings in one properties file in the game directory's config folder. The file is
 * read once on first access and rewritten in full by every setter. isActive combines the stored
 * "tablo" value with a toggle that lasts only for the session, and updateFade moves a 0-to-1 value
 * toward that state using wall-clock time.
 */
package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.class_310;

/** İstemci-yalın yardımcılar: tablo animasyonu + dünya adları deposu (quaralio-istemci.properties). */
public final class ModConfig {
    private ModConfig() {}

    private static final Properties PROPERTIES = new Properties();
    private static boolean loaded;
    private static void loadProperties() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable file is tried only once and
        // then treated as empty, which gives the defaults.
        loaded = true;
        try (BufferedReader reader = Files.newBufferedReader(getConfigFile())) {
            PROPERTIES.load(reader);
        } catch (Exception ignored) {
        }
    }

    public static boolean isTabloOpen() {
        loadProperties();
        // Any value other than "acik", including no value, counts as closed.
        return "acik".equals(PROPERTIES.getProperty("tablo", "tus"));
    }

    public static void setTabloOpen(boolean open) {
        loadProperties();
        PROPERTIES.setProperty("tablo", open ? "acik" : "tus");
        saveProperties();
    }

    /** Oyun türü için kayıtlı dünya adı — yoksa ya da uyuşmuyorsa varsayılan. */
    public static String getWorldName(String gameMode) {
        loadProperties();
        String value = PROPERTIES.getProperty("dunya." + gameMode, "");
        // A stored name is used only if it parses to this same mode. Otherwise defaults are
        // "quaralio-ulke-modu_3", "quaralio-parkur_2" or "quaralio-<mode>".
        return GameController.parseGameId(value) != null && gameMode.equals(GameController.parseGameId(value)) ? value
                : GameController.PREFIX + gameMode + ("ulke-modu".equals(gameMode) ? "_3" : "parkur".equals(gameMode) ? "_2" : "");
    }

    public static void setWorldName(String gameMode, String worldName) {
        loadProperties();
        PROPERTIES.setProperty("dunya." + gameMode, worldName);
        saveProperties();
    }

    private static Path getConfigFile() {
        return class_310.method_1551().field_1697.toPath().resolve("config").resolve("quaralio-istemci.properties");
    }

    /**
     * Stores the whole PROPERTIES set, so keys read from the file are written back along with
     * changed ones. Failures are only logged.
     */
    private static void saveProperties() {
        try {
            Files.createDirectories(getConfigFile().getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(getConfigFile())) {
                PROPERTIES.store(writer, "Quaralio istemci ayarlari");
            }
        } catch (Exception exception) {
            QuaralioMod.LOGGER.warn("Quaralio istemci ayarı yazılamadı: {}", exception.toString());
        }
    }

    /**
     * Never saved, so it is false again after a restart.
     */
    private static boolean forced;
    private static float fade;
    /**
     * Set at class load, so the first updateFade call sees a large gap, which the 0.1 second cap
     * limits.
     */
    private static long lastFadeTime = System.currentTimeMillis();

    public static void toggleForced() { forced = !forced; }
    public static boolean isActive() { return isTabloOpen() || forced; }

    /** Tablonun ~0.2 saniyede açılıp kapanması; geçen gerçek süreye göre güncellenir. */
    public static float updateFade() {
        long now = System.currentTimeMillis();
        float deltaSeconds = Math.min(0.1f, (now - lastFadeTime) / 1000.0f);
        lastFadeTime = now;
        // The rate is 5 per second: with 50 ms elapsed while active, a fade of 0.3 becomes 0.3 +
        // 0.05 × 5 = 0.55. The result is clamped to 0..1.
        fade = Math.max(0, Math.min(1, fade + (isActive() ? deltaSeconds : -deltaSeconds) * 5));
        return fade;
    }
}
