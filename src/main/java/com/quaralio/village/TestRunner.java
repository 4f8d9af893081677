package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

/// Test mode: if the `QUARALIO_TEST` environment variable is set, drives
/// the running world by applying the listed effects one after another and
/// capturing screenshots on a fixed schedule.
public final class TestRunner {
    private TestRunner() {}

    /**
     * The whole runner stays idle unless QUARALIO_TEST is set. Its value is a comma-separated
     * effect list, split once on the first active tick.
     */
    private static final String testScript = System.getenv("QUARALIO_TEST");
    private static int tickCount;
    private static int effectIndex;
    private static String[] effects;
    private static double[] cameraPos; // x, y, z, yaw, pitch
    private static final boolean videoMode = "1".equals(System.getenv("QUARALIO_VIDEO"));
    private static final int effectInterval = parseIntOrDefault(System.getenv("QUARALIO_ADIM"), 120);
    private static double[][] pathKeyframes; // x,y,z,yaw,pitch per keyframe
    private static boolean windowConfigured;

    /**
     * Any failure gives the fallback, including a null input, which fails at trim().
     */
    private static int parseIntOrDefault(String raw, int fallback) {
        try { return Integer.parseInt(raw.trim()); } catch (Exception e) { return fallback; }
    }

    /// Sizes and positions the client window once, from QUARALIO_PENCERE and QUARALIO_KONUM.
    private static void configureWindow(net.minecraft.class_310 client) {
        // The flag is set before the window is touched. If a malformed size or position throws
        // below, the window is not retried.
        if (windowConfigured) return;
        windowConfigured = true;
        String size = System.getenv("QUARALIO_PENCERE");
        if (size == null) size = "1920,1080";
        String[] wh = size.split(",");
        long window = client.method_22683().method_4490();
        org.lwjgl.glfw.GLFW.glfwSetWindowAttrib(window, org.lwjgl.glfw.GLFW.GLFW_DECORATED, org.lwjgl.glfw.GLFW.GLFW_FALSE);
        org.lwjgl.glfw.GLFW.glfwSetWindowAttrib(window, org.lwjgl.glfw.GLFW.GLFW_FLOATING, org.lwjgl.glfw.GLFW.GLFW_TRUE);
        String pos = System.getenv("QUARALIO_KONUM");
        if (pos == null) pos = "0,0";
        String[] xy = pos.split(",");
        org.lwjgl.glfw.GLFW.glfwSetWindowPos(window, Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
        org.lwjgl.glfw.GLFW.glfwSetWindowSize(window, Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
    }

    // Moves the player along the QUARALIO_YOL keyframes, one segment per
    // QUARALIO_YOL_SN seconds, with smoothstep easing.
    private static void followPath(net.minecraft.class_310 client, int localTick) {
        // Keyframes are parsed once and cached. While QUARALIO_YOL is unset this stays null, so the
        // check repeats every tick and the player never moves.
        if (pathKeyframes == null) {
            String raw = System.getenv("QUARALIO_YOL"); // x,y,z,yaw,pitch;...
            if (raw == null || raw.isBlank()) return;
            String[] frames = raw.split(";");
            pathKeyframes = new double[frames.length][];
            for (int i = 0; i < frames.length; i++) {
                String[] v = frames[i].split(",");
                pathKeyframes[i] = new double[] {Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()), Double.parseDouble(v[2].trim()), Double.parseDouble(v[3].trim()), Double.parseDouble(v[4].trim())};
            }
        }
        // This is the duration of each segment at 20 ticks per second. With the default 8 s a
        // segment is 160 ticks, so localTick 240 gives progress 1.5: segment 1, halfway.
        double segmentSeconds = parseIntOrDefault(System.getenv("QUARALIO_YOL_SN"), 8);
        double segmentTicks = segmentSeconds * 20.0;
        // Negative ticks clamp to 0, which holds the player on the first keyframe until the path
        // starts.
        double progress = Math.max(0, localTick) / segmentTicks;
        int segments = pathKeyframes.length - 1;
        // Past the last segment, index stays at the final keyframe with localT 0, so the player
        // rests there. With a single keyframe, start and end are the same frame.
        int index = Math.min(segments, (int) progress);
        double localT = index >= segments ? 0.0 : progress - index;
        // Smoothstep 3t² − 2t³. For example, 0.25 maps to 0.15625 and 0.5 maps to 0.5.
        double eased = localT * localT * (3.0 - 2.0 * localT);
        double[] start = pathKeyframes[index];
        double[] end = pathKeyframes[Math.min(segments, index + 1)];
        double yawDelta = end[3] - start[3]; // Wrap the yaw angle along the shortest arc
        // Maps the difference into [-180, 180). From 10 to 350 the raw 340 becomes (340 + 540) %
        // 360 − 180 = −20. Adding 540 keeps the left operand of % positive.
        yawDelta = ((yawDelta % 360 + 540) % 360) - 180;
        net.minecraft.class_746 player = client.field_1724;
        player.method_18800(0, 0, 0);
        player.method_5814(
                start[0] + (end[0] - start[0]) * eased,
                start[1] + (end[1] - start[1]) * eased,
                start[2] + (end[2] - start[2]) * eased);
        player.method_36456((float) (start[3] + yawDelta * eased));
        player.method_5847(player.method_36454()); // Head follows the body yaw
        player.method_36457((float) (start[4] + (end[4] - start[4]) * eased));
    }

    public static void tick(net.minecraft.class_310 client) {
        // All schedules below count from the first tick on which a world, a player and a game
        // exist.
        if (testScript == null || client.field_1687 == null || client.field_1724 == null) return;
        if (GameController.getGame() == null) return;
        if (effects == null) {
            effects = testScript.split(",");
        }
        tickCount++;

        // Video mode: no screenshots; the camera follows the path and effects
        // are applied on a timer.
        if (videoMode) {
            configureWindow(client);
            client.field_1690.field_1842 = false;
            if (client.field_1755 instanceof net.minecraft.class_433) client.method_1507(null);
            // Switch every player to spectator before recording starts.
            if (tickCount == 120) {
                net.minecraft.class_1132 server = client.method_1576();
                if (server != null) server.execute(() -> server.method_3760().method_14571().forEach(p ->
                        server.method_3734().method_44252(server.method_3739(), "gamemode spectator " + p.method_5820())));
            }
            // Follow the camera path; it starts moving at tick 200.
            if (tickCount >= 140) followPath(client, tickCount - 200);
            // After tick 200, one effect every QUARALIO_ADIM ticks.
            if (tickCount == 200) QuaralioMod.LOGGER.info("QUARALIO_VIDEO kayit basla");
            // Effect k (0-based) is applied at tick 200 + (k+1)·effectInterval. One interval after
            // the last effect the finish branch runs. effectIndex then passes the list length, so
            // the finish runs only once.
            int v = tickCount - 200;
            if (v > 0 && v % effectInterval == 0) {
                if (effectIndex < effects.length) {
                    String eff = effects[effectIndex].trim();
                    applyEffect(client, eff);
                    QuaralioMod.LOGGER.info("QUARALIO_TEST etki: {}", eff);
                } else if (effectIndex == effects.length) {
                    QuaralioMod.LOGGER.info("QUARALIO_TEST bitti");
                    client.method_73360(net.minecraft.class_638.field_61021);
                    client.method_1592();
                }
                effectIndex++;
            }
            return;
        }

        // Close the pause menu
        if (client.field_1755 instanceof net.minecraft.class_433) {
            client.method_1507(null);
        }

        // At tick 150, fix the camera from QUARALIO_KAMERA, or else from the
        // player's current position and look.
        if (tickCount == 150 && cameraPos == null) {
            String raw = System.getenv("QUARALIO_KAMERA");
            if (raw != null && !raw.isBlank()) {
                String[] parts = raw.split(",");
                cameraPos = new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]), Double.parseDouble(parts[4])};
            } else {
                cameraPos = new double[] {client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(), client.field_1724.method_36454(), client.field_1724.method_36455()};
            }
        }
        // Every second, unless QUARALIO_SERBEST=1, put the first player back at the
        // fixed camera and keep them flying if they are allowed to fly.
        if (cameraPos != null && tickCount % 20 == 0 && client.method_1576() != null
                && !"1".equals(System.getenv("QUARALIO_SERBEST"))) {
            net.minecraft.class_1132 server = client.method_1576();
            server.execute(() -> {
                if (server.method_3760().method_14571().isEmpty()) return;
                net.minecraft.class_3222 p = server.method_3760().method_14571().get(0);
                // Teleports only when the player has drifted. Yaw is not compared, only position
                // and pitch.
                if (p.method_73189().method_1028(cameraPos[0], cameraPos[1], cameraPos[2]) > 0.5
                        || Math.abs(p.method_36455() - cameraPos[4]) > 1.0) {
                    p.method_48105(server.method_30002(), cameraPos[0], cameraPos[1], cameraPos[2], java.util.Set.of(), (float) cameraPos[3], (float) cameraPos[4], true);
                }
                if (p.method_31549().field_7478 && !p.method_31549().field_7479) {
                    p.method_31549().field_7479 = true;
                    p.method_7355();
                }
            });
        }

        // QUARALIO_KAPAK=1 hides the HUD.
        if ("1".equals(System.getenv("QUARALIO_KAPAK"))) {
            client.field_1690.field_1842 = true;
            // Re-apply the current yaw for the first 300 ticks.
            if (client.field_1724 != null && tickCount < 300) {
                client.field_1724.method_36456(client.field_1724.method_36454());
            }
        }

        // Opening screenshot before the first effect
        if (tickCount == 200) {
            takeScreenshot(client, "0-acilis");
        }

        // Every 6 seconds apply one effect and capture halfway through and after
        int n = tickCount - 200;
        if (n > 0 && n % 120 == 0) {
            if (effectIndex < effects.length) {
                String effect = effects[effectIndex].trim();
                applyEffect(client, effect);
                QuaralioMod.LOGGER.info("QUARALIO_TEST etki: {}", effect);
            } else if (effectIndex == effects.length + 1) {
                QuaralioMod.LOGGER.info("QUARALIO_TEST bitti");
                client.method_73360(net.minecraft.class_638.field_61021);
                client.method_1592();
            }
            effectIndex++;
        }
        // By this point effectIndex has already been incremented, so the label is the 1-based
        // number of the effect just applied.
        if (n > 120 && n % 120 == 30 && effectIndex <= effects.length) {
            takeScreenshot(client, (effectIndex) + "a-hemen");
        }
        if (n > 0 && n % 120 == 100) {
            takeScreenshot(client, effectIndex + "-" + (effectIndex - 1 < effects.length && effectIndex >= 1 ? effects[effectIndex - 1].trim() : "son"));
        }
    }

    /**
     * Prefixes are checked in order. Text matching none of them is treated as an effect name and
     * shown like a gift. "bekle" only uses up a slot.
     */
    private static void applyEffect(net.minecraft.class_310 client, String effect) {
        if (effect.equals("durum")) {
            net.minecraft.class_1132 server = client.method_1576();
            if (server != null) server.execute(() ->
                    QuaralioMod.LOGGER.info("QUARALIO_TEST durum[{}]: {}",
                            effectIndex, GameController.getGame() == null ? "-" : GameController.getGame().getStatus()));
            return;
        }
        if (effect.startsWith("bagis:")) {
            // bagis:viewer[;nick[;effectName]]
            String[] parts = effect.substring("bagis:".length()).split(";");
            String viewer = parts[0];
            // nick falls back to the viewer name.
            String nick = parts.length > 1 ? parts[1] : parts[0];
            String forcedEffect = parts.length > 2 ? parts[2] : null;
            net.minecraft.class_1132 server = client.method_1576();
            if (server != null) server.execute(() -> GameController.getGame().trigger(new GiftEvent("hediye", viewer, nick, "/avatar/" + viewer, "Rose", 1, 1, forcedEffect, 1, 1, 0, 1, false)));
            return;
        }
        // blok:x;y;z;... - reads several blocks at once into one line
        if (effect.startsWith("blok:")) {
            String[] coords = effect.substring("blok:".length()).split(";");
            net.minecraft.class_1132 server = client.method_1576();
            if (server != null) server.execute(() -> {
                StringBuilder line = new StringBuilder("QUARALIO_TEST blok:");
                // Coordinates are read in groups of three. An incomplete trailing group is
                // ignored, and an unparsable number becomes 0.
                for (int i = 0; i + 2 < coords.length; i += 3) {
                    net.minecraft.class_2338 pos = new net.minecraft.class_2338(parseIntOrDefault(coords[i], 0), parseIntOrDefault(coords[i + 1], 0), parseIntOrDefault(coords[i + 2], 0));
                    line.append(' ').append(pos.method_23854()).append('=')
                            .append(net.minecraft.class_7923.field_41175.method_10221(server.method_30002().method_8320(pos).method_26204()));
                }
                QuaralioMod.LOGGER.info(line.toString());
            });
            return;
        }
        // hizli:N - runs the block game's placement handler N times for the first player
        if (effect.startsWith("hizli:")) {
            // An unparsable count gives 10 placements.
            int count = parseIntOrDefault(effect.substring("hizli:".length()), 10);
            net.minecraft.class_1132 server = client.method_1576();
            if (!(GameController.getGame() instanceof BlockStackGame builder) || server == null) return;
            for (int i = 0; i < count; i++) {
                // Each placement is a separate server task, run in submission order.
                server.execute(() -> {
                    if (server.method_3760().method_14571().isEmpty()) return;
                    builder.onBlockPlaced(server.method_3760().method_14571().get(0), net.minecraft.class_2246.field_10421.method_9564());
                });
            }
            return;
        }
        if (effect.startsWith("ekran:")) {
            String target = effect.substring("ekran:".length());
            // Any target other than "kapat" is a tab index, and a non-number selects tab 0. The
            // tab is set before the screen is created.
            if ("kapat".equals(target)) client.method_1507(null);
            else {
                SettingsScreen.selectTab(parseIntOrDefault(target, 0));
                client.method_1507(new SettingsScreen(null));
            }
            return;
        }
        // ayar:key=value applies a game setting without the screen
        if (effect.startsWith("ayar:") && effect.contains("=")) {
            // The key ends at the first '='. The value may contain more, so "ayar:a=b=c" sets a to
            // "b=c".
            String key = effect.substring("ayar:".length(), effect.indexOf('='));
            String val = effect.substring(effect.indexOf('=') + 1);
            client.method_1576().execute(() -> GameController.getGame().setSetting(key, val));
            return;
        }
        if (effect.startsWith("/")) {
            net.minecraft.class_1132 server = client.method_1576();
            // Runs the command as the first player, or as the server if nobody is online.
            server.execute(() -> server.method_3734().method_44252(server.method_3760().method_14571().isEmpty() ? server.method_3739() : server.method_3760().method_14571().get(0).method_64396(), effect.substring(1)));
            return;
        }
        if (effect.equals("bekle")) return;
        // Show the effect like an ordinary gift from a rotating test viewer and gift.
        String viewer = viewerNames[effectIndex % viewerNames.length];
        String gift = SettingsScreen.giftNames.keySet().stream().skip(effectIndex % Math.max(1, SettingsScreen.giftNames.size())).findFirst().orElse("Rose");
        HudState.addTitleEntry(viewer, gift, 1 + (effectIndex % 3) * 4, GameController.getGame().getOptions().getOrDefault(effect, effect));
        client.method_1576().execute(() -> new CommandRunner(client.method_1576(), client.method_1576().method_30002()).showActionBar(viewer + " · " + EmoteNames.translate(gift) + " → " + GameController.getGame().getOptions().getOrDefault(effect, effect), "gold"));
        // Queue the real effect.
        client.method_1576().execute(() -> GameController.getGame().queueTestEffect(effect, viewer));
    }

    private static final String[] viewerNames = {"Ahmet", "Zeynep", "Mehmet", "Elif", "Mustafa", "Selin", "Emre", "Merve", "Burak", "Deniz",
            "Kerem", "Ece", "Yusuf", "Fatma", "Can", "Ayse", "Ali", "Buse", "Onur", "Irem"};

    private static void takeScreenshot(net.minecraft.class_310 client, String name) {
        if (client.field_1724 != null) {
            QuaralioMod.LOGGER.info("QUARALIO_TEST konum {} bakış {} {} · sunucu {}",
                    client.field_1724.method_73189(), client.field_1724.method_36454(), client.field_1724.method_36455(),
                    client.method_1576() != null && !client.method_1576().method_3760().method_14571().isEmpty() ? client.method_1576().method_3760().method_14571().get(0).method_73189() : "-");
        }
        // Characters other than letters, digits, '.', '_' and '-' become '_', so "1-x:y" becomes
        // "1-x_y".
        String safe = name.replaceAll("[^\\p{L}\\p{N}._-]", "_");
        net.minecraft.class_318.method_22690(
                client.field_1697,
                "quaralio-test-" + safe + ".png",
                client.method_1522(),
                1,
                text -> QuaralioMod.LOGGER.info("ekran: {}", text.getString()));
    }
}
