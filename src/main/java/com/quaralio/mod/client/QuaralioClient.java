/*
 * Registers client hooks for screens, HUD, a block entity renderer, world rendering and two key
 * bindings, then drives the rest from one end-of-tick handler. Each tick adjusts render distance
 * and camera perspective for specific game ids and advances other tick helpers. It also handles
 * key presses, reacts to launcher requests to close or switch games, and counts down a delay after
 * a class_442 screen opens before opening or creating the world for the launcher's game id.
 * openWorld and changeWorld share lastWorldId, so a launcher request, identified by its time
 * value, opens a world once unless the field is reset to -1.
 */
package com.quaralio.mod.client;

import com.quaralio.mod.QuaralioMod;
import com.quaralio.village.AvatarBlock;
import com.quaralio.village.AvatarRenderer;
import com.quaralio.village.GameController;
import com.quaralio.village.HotbarRenderer;
import com.quaralio.village.HudRenderer;
import com.quaralio.village.LauncherBridge;
import com.quaralio.village.OptionsProfiles;
import com.quaralio.village.OverheadIconRenderer;
import com.quaralio.village.PlacementTicker;
import com.quaralio.village.SettingsScreen;
import com.quaralio.village.TestRunner;
import com.quaralio.village.ModConfig;
import com.quaralio.village.ZoomController;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.lwjgl.glfw.GLFW;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3229;
import net.minecraft.class_3232;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_7172;
import net.minecraft.class_7225;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7723;
import net.minecraft.class_7924;

@Environment(EnvType.CLIENT)
public class QuaralioClient implements ClientModInitializer {

    /**
     * Time value of the last launcher request that openWorld acted on; -1 means none, so any
     * request with a known game id is accepted.
     */
    private static long lastWorldId = -1L;
    /**
     * Ticks left before openWorld runs; set to 10 whenever a class_442 screen finishes init,
     * counted down only in onClientTick.
     */
    private static int openWorldDelay;

    /**
     * Both bindings are assigned in onInitializeClient; the tick handler checks them for null
     * before reading presses.
     */
    private static class_304 menuKey;
    private static class_304 tabloKey;
    /**
     * Render distance saved before it was raised to 22; -1 means nothing is saved, so the restore
     * branch stays idle.
     */
    private static int savedRenderDistance = -1;
    /**
     * True only while syncPerspective itself changed the perspective, so a perspective the player
     * picked is not reverted.
     */
    private static boolean perspectiveChanged;

    @Override
    public void onInitializeClient() {
        // Runs after every screen's init; w and h are the screen size, used to place the button 10
        // px from the left and 30 px above the bottom edge.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (screen instanceof class_442) {
                openWorldDelay = 10;
            }
            // Duraklatma menüsüne "Quaralio Ayarları" düğmesi
            if (screen instanceof class_433
                    && GameController.getGame() != null) {
                // Adds to the screen's button list, so the button lives only as long as that
                // screen; the current screen is handed to SettingsScreen, unlike the key path,
                // which passes null.
                Screens.getButtons(screen).add(class_4185
                        .method_46430(class_2561.method_43470("\u2699 Quaralio Ayarları (M)"), button -> {
                            client.method_1507(new SettingsScreen(screen));
                        })
                        .method_46434(10, h - 30, 180, 20)
                        .method_46431());
            }
        });
        // Özel HUD
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("quaralio", "hud"),
                HudRenderer::renderHud);
        // Envanter görünümü
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655("quaralio", "envanter"),
                HotbarRenderer::renderHotbar);

        // Oyundayken bu vanilla HUD öğeleri gizli
        class_2960[] hide = {
                VanillaHudElements.CROSSHAIR,
                VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.INFO_BAR,
                VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.FOOD_BAR,
                VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.STATUS_EFFECTS,
                VanillaHudElements.BOSS_BAR
        };
        // Each listed element is wrapped so the original renderer runs only while no game is
        // active; during a game the wrapper draws nothing.
        for (class_2960 id : hide) {
            HudElementRegistry.replaceElement(id, element -> (ctx, tc) -> {
                if (GameController.getGame() == null) {
                    element.render(ctx, tc);
                }
            });
        }

        // Avatar modeli render
        BlockEntityRendererRegistry.register(
                com.quaralio.village.AvatarBlock.blockEntityType,
                context -> new AvatarRenderer());

        // Varlıkların üzerindeki ikonlar
        WorldRenderEvents.AFTER_ENTITIES.register(OverheadIconRenderer::renderOverheadIcons);

        // Quaralio tuşları (kendi kategorisinde)
        class_304.class_11900 quaralioCategory = class_304.class_11900
                .method_74698(class_2960.method_60655("quaralio", "genel"));
        // Defaults are M and Q, both in the shared quaralio category; players may rebind them.
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.quaralio.menu", GLFW.GLFW_KEY_M, quaralioCategory));
        tabloKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.quaralio.tablo", GLFW.GLFW_KEY_Q, quaralioCategory));
        // Yakınlaştırma tuşu
        ZoomController.registerKey(quaralioCategory);

        // All per-tick logic goes through onClientTick, after the client tick ends.
        ClientTickEvents.END_CLIENT_TICK.register(QuaralioClient::onClientTick);
        // Kapanırken profili kaydet
        ClientLifecycleEvents.CLIENT_STOPPING
                .register(OptionsProfiles::saveProfile);
    }

    // Ülke Modu'nda görüş mesafesi en az 22; moddan çıkınca eski değer geri gelir
    private static void adjustRenderDistance(class_310 client) {
        // Needs a loaded world (field_1687) and the game id "ulke-modu"; otherwise the restore
        // branch may run.
        boolean inCountryMode = client.field_1687 != null
                && GameController.getGame() != null
                && "ulke-modu".equals(
                        GameController.getGame().getId());
        class_7172<Integer> rd = client.field_1690.method_42503();
        // Example: distance 12 in country mode saves 12, sets 22 and writes options; the next tick
        // sees 22, so the saved 12 is kept. If the distance is already 22 or more, nothing is
        // saved and leaving the mode restores nothing.
        if (inCountryMode && rd.method_41753() < 22) {
            savedRenderDistance = rd.method_41753();
            rd.method_41748(22);
            client.field_1690.method_1643();
        } else if (!inCountryMode && savedRenderDistance > 0) {
            // Runs once after leaving the mode, then clears the saved value so later ticks skip
            // it.
            rd.method_41748(savedRenderDistance);
            savedRenderDistance = -1;
            client.field_1690.method_1643();
        }
    }

    // Son Kalan'da kamera başka bir varlıktayken birinci şahıstan üçüncü
    // şahıs görünüme geçer; durum bitince birinci şahsa döner
    private static void syncPerspective(class_310 client) {
        // The camera counts as elsewhere when method_1560 returns an entity other than field_1724,
        // only in "son-kalan".
        boolean cameraOnOther = client.field_1724 != null
                && GameController.getGame() != null
                && "son-kalan".equals(
                        GameController.getGame().getId())
                && client.method_1560() != null
                && client.method_1560() != client.field_1724;
        // Switches only from field_26664, so other perspectives the player chose are left alone.
        if (cameraOnOther
                && client.field_1690.method_31044() == class_5498.field_26664) {
            client.field_1690.method_31043(class_5498.field_26665);
            perspectiveChanged = true;
        } else if (!cameraOnOther && perspectiveChanged) {
            // Restores field_26664 even if the player changed the perspective while the camera was
            // elsewhere.
            client.field_1690.method_31043(class_5498.field_26664);
            perspectiveChanged = false;
        }
    }

    /**
     * Order matters: settings and helpers first, then keys, then the launcher close and
     * world-switch checks, which return early and skip the world-open countdown.
     */
    private static void onClientTick(class_310 client) {
        adjustRenderDistance(client);
        syncPerspective(client);
        TestRunner.tick(client);
        ZoomController.update(client);
        PlacementTicker.tick(client);

        // M: Quaralio Ayarları (yalnız oyundayken, başka ekran açık değilse)
        while (menuKey != null && menuKey.method_1436()) {
            if (client.field_1755 == null && GameController.getGame() != null) {
                client.method_1507(new SettingsScreen(null));
            }
        }
        // Q: tabloyu aç/kapat
        while (tabloKey != null && tabloKey.method_1436()) {
            if (client.field_1755 == null && GameController.getGame() != null) {
                ModConfig.toggleForced();
            }
        }

        // Launcher oyunu kapattıysa profili kaydedip Minecraft'ı da kapat
        if (LauncherBridge.closeRequested) {
            // The flag is cleared first so the close runs once; the profile is saved before the
            // world is left, then method_1592 stops the client and the tick ends.
            LauncherBridge.closeRequested = false;
            QuaralioMod.LOGGER.info("Quaralio Launcher oyunu kapattı");
            OptionsProfiles.saveProfile(client);
            if (client.field_1687 != null) {
                client.method_73360(class_638.field_61021);
            }
            client.method_1592();
            return;
        }
        // Launcher başka bir oyun istiyorsa mevcut dünyadan çık
        LauncherBridge.BridgeInfo gorunenBridge = LauncherBridge.getCurrentInfo();
        // Both the bridge info and the method_1576 result must be present, along with a loaded
        // world, before the running game id is compared.
        class_1132 gorunenOyun = client.method_1576();
        if (gorunenBridge != null && client.field_1687 != null
                && gorunenOyun != null) {
            String canli = GameController.readGameId(gorunenOyun);
            // The world is left only when the launcher's game id differs from the running one and
            // has a game factory. An unknown id keeps the current world.
            if (canli != null && !canli.equals(gorunenBridge.gameId())
                    && GameController.gameFactories.containsKey(gorunenBridge.gameId())) {
                QuaralioMod.LOGGER.info("Quaralio: {} → {} geçiliyor",
                        canli, gorunenBridge.gameId());
                // Resetting lastWorldId lets openWorld accept the new request even if its time
                // value matches the last one opened.
                lastWorldId = -1L;
                client.method_73360(class_638.field_61021);
                return;
            }
        }

        // While method_18506 returns non-null, the delay is held at 10, so the countdown starts
        // over only once it returns null.
        if (openWorldDelay > 0 && client.method_18506() != null) {
            openWorldDelay = 10;
            return;
        }
        // Example: after ten ticks with method_18506 null, the pre-decrement hits 0 and the world
        // opens only if the screen is still class_442 and no world is loaded; otherwise nothing
        // opens until another class_442 screen inits.
        if (openWorldDelay > 0 && --openWorldDelay == 0
                && client.field_1755 instanceof class_442 titleScreen
                && client.field_1687 == null) {
            openWorld(client, titleScreen);
        }
    }

    private static void openWorld(class_310 client, class_437 screen) {
        LauncherBridge.BridgeInfo info = LauncherBridge.getCurrentInfo();
        // Missing bridge info or an id without a game factory does nothing and leaves lastWorldId
        // unchanged.
        if (info == null || !GameController.gameFactories.containsKey(info.gameId())) return;
        // Returning to the class_442 screen after leaving a world does not reopen the same request
        // unless lastWorldId was reset by changeWorld or the switch branch.
        if (info.time() == lastWorldId) return;
        // Set before the attempt, so a failed open is not retried for the same request.
        lastWorldId = info.time();

        // Bu oyunun ayar profiline geç
        OptionsProfiles.switchProfile(client, info.gameId());

        String worldName = ModConfig.getWorldName(info.gameId());
        try {
            // If method_230 reports a world with this name, it is opened and the callback shows
            // screen again; otherwise a new world is created.
            if (client.method_1586().method_230(worldName)) {
                QuaralioMod.LOGGER.info("Quaralio dünyası açılıyor: {}", worldName);
                client.method_41735().method_57784(worldName, () -> client.method_1507(screen));
            } else {
                QuaralioMod.LOGGER.info("Quaralio dünyası oluşturuluyor: {}", worldName);
                class_1928 gameRules = new class_1928(class_7701.field_40183);
                // Dünya adında "_" varsa sonrasını başlığa ekle
                String suffix = worldName.contains("_")
                        ? " \u00b7 " + worldName.substring(worldName.indexOf('_') + 1)
                        : "";
                class_1940 levelInfo = new class_1940(
                        getModeTitle(info.gameId()) + suffix,
                        class_1934.field_9220, false, class_1267.field_5801, true,
                        gameRules,
                        class_7712.field_40260);
                // The seed is the hash of "quaralio-" plus the game id, so every newly created
                // world for one id gets the same seed.
                class_5285 genOpts = new class_5285(
                        ("quaralio-" + info.gameId()).hashCode(), false, false);
                client.method_41735().method_41895(
                        worldName, levelInfo, genOpts, createModeWorldType(info.gameId()), screen);
            }
        } catch (Exception e) {
            // Any exception is only logged; lastWorldId is already set, so this request is not
            // tried again.
            QuaralioMod.LOGGER.error("Quaralio dünyası açılamadı", e);
        }
    }

    /**
     * Dünya değiştirildiğinde çağrılır: yeni adı kaydeder ve ana menüye döner;
     * dünya oradan yeniden açılır.
     */
    public static void changeWorld(class_310 client, String gameMode, String worldName) {
        // The name is stored first, so the next openWorld, which reads it through
        // ModConfig.getWorldName, picks up the new world once a class_442 screen inits and the
        // delay runs out.
        ModConfig.setWorldName(gameMode, worldName);
        lastWorldId = -1L;
        QuaralioMod.LOGGER.info("Quaralio: dünya değişiyor → {}", worldName);
        client.method_73360(class_638.field_61021);
    }

    private static String getModeTitle(String modeId) {
        // Unknown ids fall back to the plain "Quaralio" title.
        return switch (modeId) {
            case "blok-dizme"         -> "Quaralio · Blok Dizme";
            case "piramit-insaat"     -> "Quaralio · Piramit İnşaat";
            case "parkur"             -> "Quaralio · Parkur";
            case "kusatma"            -> "Quaralio · Kuşatma";
            case "kaos"               -> "Quaralio · Kaos Adası";
            case "ulke-modu"          -> "Quaralio · Ülke Modu";
            case "son-kalan"          -> "Quaralio · Son Kalan";
            default                   -> "Quaralio";
        };
    }

    private static Function<class_7225.class_7874, class_7723>
    createModeWorldType(String modeId) {
        // Three ids get the custom flat generator; every other id uses method_64225.
        boolean duzDunya = modeId.equals("blok-dizme") || modeId.equals("kaos")
                || modeId.equals("son-kalan");
        if (!duzDunya) {
            return class_5317::method_64225;
        }
        // Bu modlarda ova biyomlu, tek hava katmanlı boş düz dünya
        return key -> {
            var biyomlar = key.method_46762(class_7924.field_41236);
            var yer = biyomlar.method_46747(class_1972.field_9451);
            // Starts from an empty class_3232, then method_46727 replaces its layers with one
            // class_3229 of height 1 built from field_10124.
            var yapi = new class_3232(
                    Optional.empty(), yer, List.of())
                    .method_46727(List.of(
                            new class_3229(1, class_2246.field_10124)),
                            Optional.empty(), yer);
            return class_5317.method_41598(key)
                    .method_45522(key, new class_2897(yapi));
        };
    }
}
