/*
 * Swaps the game's options.txt between per-profile copies in quaralio/profiller. switchProfile
 * flushes settings to options.txt and saves that file as the outgoing profile. It then either
 * seeds a new profile from it or loads the stored profile back into options.txt, keeping the
 * device keys, and asks the game to reload. saveProfile only copies options.txt into the active
 * profile's file. currentProfile is the state both methods rely on.
 */
package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Profil başına ayar dosyası: options.txt her profil için ayrı bir dosyada
 * saklanır; profil değişince o profilin ayarları yüklenir.
 */
public final class OptionsProfiles {
    private OptionsProfiles() {
    }

    /** Bunlar profil değişiminde mevcut options.txt'den korunur — cihaza ait ayarlar. */
    private static final Set<String> DEVICE_KEYS = Set.of(
            "version", "lang", "resourcePacks", "incompatibleResourcePacks", "fullscreen",
            "fullscreenResolution", "overrideWidth", "overrideHeight", "onboardAccessibility",
            "skipMultiplayerWarning", "joinedFirstServer", "tutorialStep", "pauseOnLostFocus"
    );

    /**
     * Null until the first accepted switch. While it is null, saveProfile does nothing and no
     * outgoing copy is made.
     */
    private static String currentProfile;

    private static Path getOptionsFile(class_310 minecraft) {
        return minecraft.field_1697.toPath().resolve("options.txt");
    }

    private static Path getProfileFile(class_310 minecraft, String profile) {
        return minecraft.field_1697.toPath().resolve("quaralio").resolve("profiller").resolve(profile + ".txt");
    }

    public static void switchProfile(class_310 minecraft, String profile) {
        // Names must be 1 to 40 lowercase letters, digits or hyphens, which keeps them plain file
        // names. For example, "Ana" or "a/b" is ignored.
        if (profile == null || !profile.matches("[a-z0-9-]{1,40}") || profile.equals(currentProfile)) return;
        try {
            // Mevcut ayarları diske yazdır
            minecraft.field_1690.method_1640();
            Path optionsFile = getOptionsFile(minecraft);
            Path profileFile = getProfileFile(minecraft, profile);
            Files.createDirectories(profileFile.getParent());
            // Mevcut ayarları eski profile geri yaz
            if (currentProfile != null) {
                Files.copy(optionsFile, getProfileFile(minecraft, currentProfile), StandardCopyOption.REPLACE_EXISTING);
            }
            String previous = currentProfile;
            // Set before the load steps, so an exception later in this block still leaves the new
            // name active.
            currentProfile = profile;
            // A first-time profile keeps the current options unchanged and returns without any
            // reload.
            if (!Files.exists(profileFile)) {
                // Yeni profil: mevcut ayarlardan başlat
                Files.copy(optionsFile, profileFile, StandardCopyOption.REPLACE_EXISTING);
                QuaralioMod.LOGGER.info("Quaralio profil: {} için yeni ayar profili (mevcut ayarlardan)", profile);
                return;
            }
            Map<String, String> current = readOptions(optionsFile);
            Map<String, String> stored = readOptions(profileFile);
            // Device keys are taken from the live file. A device key missing there keeps whatever
            // value the profile stored.
            for (String key : DEVICE_KEYS) {
                if (current.containsKey(key)) stored.put(key, current.get(key));
            }
            writeOptions(optionsFile, stored);
            minecraft.field_1690.method_1636();
            class_304.method_1426();
            QuaralioMod.LOGGER.info("Quaralio profil: {} → {} ayarları yüklendi", previous == null ? "-" : previous, profile);
        } catch (Exception exception) {
            QuaralioMod.LOGGER.warn("Quaralio profil değiştirilemedi ({}): {}", profile, exception.toString());
        }
    }

    /** Ayar değişikliklerini o anki profile geri kaydet. */
    public static void saveProfile(class_310 minecraft) {
        if (currentProfile == null) return;
        try {
            minecraft.field_1690.method_1640();
            Files.createDirectories(getProfileFile(minecraft, currentProfile).getParent());
            Files.copy(getOptionsFile(minecraft), getProfileFile(minecraft, currentProfile), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception exception) {
            QuaralioMod.LOGGER.warn("Quaralio profil kaydedilemedi ({}): {}", currentProfile, exception.toString());
        }
    }

    private static Map<String, String> readOptions(Path file) throws IOException {
        Map<String, String> options = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int index = line.indexOf(':');
            // Lines with no colon, or starting with one, are dropped. For "a:b:c" the key is "a"
            // and the value is "b:c", and a repeated key keeps its last value.
            if (index <= 0) continue;
            options.put(line.substring(0, index), line.substring(index + 1));
        }
        return options;
    }

    private static void writeOptions(Path file, Map<String, String> options) throws IOException {
        StringBuilder builder = new StringBuilder();
        options.forEach((key, value) -> builder.append(key).append(':').append(value).append('\n'));
        // Atomik yaz: önce geçici dosyaya, sonra taşı
        Path temp = file.resolveSibling(file.getFileName() + ".quaralio");
        Files.writeString(temp, builder.toString(), StandardCharsets.UTF_8);
        // ATOMIC_MOVE throws if the file system cannot move atomically, which leaves the .quaralio
        // temp file and the old options.txt in place.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
