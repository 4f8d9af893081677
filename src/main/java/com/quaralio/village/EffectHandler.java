package com.quaralio.village;

import com.quaralio.mod.QuaralioMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/// Base for a game: maps gifts to effects, queues and applies them, and keeps
/// the game's settings in a properties file in the world folder.
public abstract class EffectHandler {
    protected net.minecraft.server.MinecraftServer server;
    protected net.minecraft.class_3218 world;
    protected CommandRunner runner;

    /// A queued effect together with the gift that caused it.
    protected record QueuedEffect(String effectName, GiftEvent gift) {}
    private final java.util.Deque<QueuedEffect> pendingEffects = new java.util.ArrayDeque<>();
    private int cooldownTicks;
    private final Map<String, String> settings = new LinkedHashMap<>();

    public abstract String getId();

    public abstract String getDisplayName();

    /// effect name -> display label; ordered from cheapest to most expensive
    public abstract LinkedHashMap<String, String> getOptions();

    protected abstract void onLoad(boolean firstLoad);

    protected abstract void applyEffect(String effectName, GiftEvent gift);

    /// Ticks to wait after applying the given effect before the next one.
    protected int getCooldownTicks(String effectName) { return 4; }

    /// Called on every server tick while the game runs (GameController); does nothing by default.
    public void onTick() {}

    /// Called for a joining player; does nothing by default.
    public void onJoin(net.minecraft.class_3222 player) {}

    /// Game-specific command; saved settings are passed here too by default.
    /// Does nothing by default.
    public void onCommand(String cmd, String[] args, net.minecraft.class_3222 player) {}

    /// Whether the game handles placing this block; false by default.
    public boolean canPlaceBlock(net.minecraft.class_3222 player, net.minecraft.class_2338 pos, net.minecraft.class_2680 state) { return false; }

    /// The game-specific reaction to breaking a block. Does nothing by default.
    public void onBlockBreak(net.minecraft.class_3222 player, net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {}

    /// Right click on a block position; false by default.
    public boolean canUseBlockAt(net.minecraft.class_1657 player, net.minecraft.class_2338 pos) { return false; }

    /// The whole right click of the player (hand + hit); by default only the
    /// clicked block position is passed on.
    public boolean onUseBlock(net.minecraft.class_1657 player, net.minecraft.class_1268 hand, net.minecraft.class_3965 hit) {
        return canUseBlockAt(player, hit.method_17777());
    }

    /// Attacking an entity; false by default.
    public boolean canAttackEntity(net.minecraft.class_1657 player, net.minecraft.class_1297 entity) { return false; }

    /// Each game provides its own "Status" lines (label/value).
    public List<String[]> getStatusLines() { return List.of(); }

    /// A setting the game offers; `value` is its default.
    public record EffectDefinition(String key, String label, String category, int min, int max, String value, String... choices) {}

    public List<EffectDefinition> getEffectDefinitions() {
        return List.of();
    }

    /// The stored value of a setting, else its default, else empty.
    public final String getSetting(String key) {
        // A stored value wins even when it is empty. Otherwise the first definition with that key
        // supplies the default.
        String value = settings.get(key);
        if (value != null) return value;
        for (EffectDefinition def : getEffectDefinitions()) {
            if (def.key().equals(key)) return def.value();
        }
        return "";
    }

    public final int getIntSetting(String key) {
        // Empty or non-numeric values give 0.
        try { return Integer.parseInt(getSetting(key).trim()); } catch (Exception e) { return 0; }
    }

    /// Is the value of the setting "aktif"?
    public final boolean isEnabled(String key) {
        return "aktif".equals(getSetting(key));
    }

    /// Applies a setting; by default it is passed to onCommand as if the first
    /// player had typed it.
    protected void applySetting(String key, String value) {
        // The value is split on single spaces into arguments.
        onCommand(key, value.split(" "), runner.getFirstPlayer());
    }

    /// Stores the setting and applies it right away, then saves all settings to disk.
    public final void setSetting(String key, String value) {
        // The value is stored before it is applied, so it is saved even if applying throws.
        settings.put(key, value);
        try { applySetting(key, value); } catch (Exception e) {
            QuaralioMod.LOGGER.warn("Quaralio ayar {}: {}", key, e.toString());
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Newlines become spaces so each setting stays on one line, as init reads it. The
            // whole file is rewritten each time, and write errors are dropped.
            settings.forEach((k, valueText) -> sb.append(k).append('=').append(valueText.replace('\n', ' ')).append('\n'));
            Files.writeString(settingsFile(), sb.toString());
        } catch (Exception ignored) {}
    }

    private Path settingsFile() {
        return server.method_27050(net.minecraft.class_5218.field_24188).resolve("quaralio-ayar.properties");
    }

    public final void init(net.minecraft.server.MinecraftServer server, boolean firstLoad) {
        this.server = server;
        this.world = server.method_30002();
        this.runner = new CommandRunner(server, world);
        try {
            // A missing file leaves settings empty. Lines split at the first '=', so values may
            // contain '='. Lines without '=' or starting with it are skipped, and later duplicates
            // win.
            for (String line : Files.readAllLines(settingsFile())) {
                int eq = line.indexOf('=');
                if (eq > 0) settings.put(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (Exception ignored) {}
        // Saved values are re-applied only after onLoad. Stored keys without a definition are kept
        // and saved but not applied.
        onLoad(firstLoad);
        // Re-apply the saved values of the game's own settings.
        for (EffectDefinition def : getEffectDefinitions()) {
            if (settings.containsKey(def.key())) try { applySetting(def.key(), settings.get(def.key())); } catch (Exception ignored) {}
        }
    }

    public final void trigger(GiftEvent gift) {
        // Use the gift's own effect, else pick one by the gift's coin value.
        String effectName = gift.effect();
        // Only a null effect falls back to the tier pick. An empty name counts as unknown and
        // queues nothing.
        if (effectName == null) effectName = pickNameByTier(gift.coins());
        boolean known = effectName != null && !effectName.isEmpty() && getOptions().containsKey(effectName);
        // Every gift is shown; the effect label is added when it maps to one.
        if (gift.isGift()) {
            String nick = CommandRunner.trimName(gift.nick());
            com.quaralio.village.HudState.addTitleEntry(nick, gift.giftName(), Math.max(1, gift.amount()), known ? getOptions().get(effectName) : "");
            runner.showActionBar(nick + " · " + com.quaralio.village.EmoteNames.translate(gift.giftName()) +
                    (gift.amount() > 1 ? " ×" + gift.amount() : "") +
                    (known ? " → " + getOptions().get(effectName) : ""), "gold");
        }
        // Only gifts that map to an effect are queued.
        if (!known) return;

        // One queued effect per gift count, at most 200.
        int count = Math.min(gift.getCount(), 200);
        for (int i = 0; i < count; i++) pendingEffects.add(new QueuedEffect(effectName, gift));
    }

    /// Picks an effect by coin value (by definition order from cheap to expensive) for a gift with no named effect.
    protected String pickNameByTier(int coins) {
        String[] keys = getOptions().keySet().toArray(new String[0]);
        // getOptions must not be empty, or the index is −1. The tier is spread over the keys: with
        // 4 options, tier 3 gives round(1.5) = 2 and tier 6 gives 3.
        int tier = coins < 5 ? 0 : coins < 20 ? 1 : coins < 100 ? 2 : coins < 1000 ? 3 : coins < 10000 ? 4 : coins < 30000 ? 5 : 6;
        return keys[Math.min(keys.length - 1, Math.round(tier * (keys.length - 1) / 6f))];
    }

    /// Applies one queued effect at a time, with a cooldown between them.
    public final void processQueue() {
        // The cooldown counts down one per call before anything is polled.
        if (cooldownTicks > 0) { cooldownTicks--; return; }
        QueuedEffect next = pendingEffects.poll();
        if (next == null) return;
        try {
            applyEffect(next.effectName(), next.gift());
        } catch (Exception e) {
            // One failing effect must not stop the queue
            QuaralioMod.LOGGER.warn("Quaralio etki hatası {}: {}", next.effectName(), e.toString());
        }
        // Each game decides its own cooldown per effect.
        int cooldown = getCooldownTicks(next.effectName());
        // A long queue shortens the cooldown: above 10 to a half, above 30 to a third.
        cooldownTicks = pendingEffects.size() > 30 ? cooldown / 3 : pendingEffects.size() > 10 ? cooldown / 2 : cooldown;
    }

    public int getQueueSize() {
        return pendingEffects.size();
    }

    /// Game-specific status line; by default the queue size.
    public String getStatus() {
        return "kuyruk=" + pendingEffects.size();
    }

    /// Gift test: queue up the real effect with a fake viewer.
    public final void queueTestEffect(String effectName, String viewer) {
        // Queued directly, without the getOptions check, the count cap or any HUD entry.
        pendingEffects.add(new QueuedEffect(effectName, new GiftEvent("hediye", "test_" + viewer, viewer, "",
                "Test", 1, 1, effectName, 1, 1, 0, 1, true)));
    }

    protected static Map<String, String> mapOf(String... keyDef) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A trailing key without a value is ignored.
        for (int i = 0; i + 1 < keyDef.length; i += 2) {
            map.put(keyDef[i], keyDef[i + 1]);
        }
        return map;
    }
}
