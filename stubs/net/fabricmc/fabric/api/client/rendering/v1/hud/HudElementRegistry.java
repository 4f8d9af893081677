// Stand-in for Fabric API's HudElementRegistry: the vanilla HUD elements in order (painted plainly), with added ones attached and replaced ones wrapped.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_10799;
import net.minecraft.class_1661;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * Fabric API's class also offers addFirst, addLast and removeElement, which this stub lacks.
 */
public final class HudElementRegistry {
    private HudElementRegistry() { }

    /** stand-in: one element in drawing order */
    public static final class Entry {
        public final class_2960 id;
        public HudElement element;

        Entry(class_2960 id, HudElement element) { this.id = id; this.element = element; }
    }

    private static final List<Entry> ELEMENTS = new ArrayList<>();

    private static void vanilla(class_2960 id, HudElement element) { ELEMENTS.add(new Entry(id, element)); }

    private static class_746 survivalPlayer() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null || p.method_7325() ? null : p;
    }

    static {
        HudElement nothing = (ctx, tc) -> { };
        vanilla(VanillaHudElements.MISC_OVERLAYS, nothing);
        vanilla(VanillaHudElements.CROSSHAIR, (ctx, tc) -> {
            int cx = ctx.method_51421() / 2, cy = ctx.method_51443() / 2;
            ctx.method_25294(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
            ctx.method_25294(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
        });
        vanilla(VanillaHudElements.SPECTATOR_MENU, nothing);
        vanilla(VanillaHudElements.HOTBAR, (ctx, tc) -> {
            class_746 p = survivalPlayer();
            if (p == null) return;
            class_1661 inv = p.method_31548();
            int cx = ctx.method_51421() / 2, y = ctx.method_51443() - 22;
            ctx.method_52706(class_10799.field_56883, class_2960.method_60656("hud/hotbar"), cx - 91, y, 182, 22);
            ctx.method_52706(class_10799.field_56883, class_2960.method_60656("hud/hotbar_selection"), cx - 92 + inv.method_67532() * 20, y - 1, 24, 23);
            for (int i = 0; i < 9; i++) {
                ctx.method_51428(inv.method_5438(i), cx - 88 + i * 20, y + 3, i + 1);
                ctx.method_51431(class_310.method_1551().field_1772, inv.method_5438(i), cx - 88 + i * 20, y + 3);
            }
        });
        vanilla(VanillaHudElements.ARMOR_BAR, nothing);
        // Ten full squares whatever the player's health, where the game's bar follows the health
        // the player has.
        vanilla(VanillaHudElements.HEALTH_BAR, (ctx, tc) -> {
            if (survivalPlayer() == null) return;
            int x = ctx.method_51421() / 2 - 91, y = ctx.method_51443() - 39;
            for (int i = 0; i < 10; i++) ctx.method_25294(x + i * 8, y, x + i * 8 + 7, y + 7, 0xFFD01010);
        });
        // Ten full squares whatever the hunger level, where the game's food bar follows it.
        vanilla(VanillaHudElements.FOOD_BAR, (ctx, tc) -> {
            if (survivalPlayer() == null) return;
            int x = ctx.method_51421() / 2 + 91, y = ctx.method_51443() - 39;
            for (int i = 0; i < 10; i++) ctx.method_25294(x - i * 8 - 7, y, x - i * 8, y + 7, 0xFF9A6A2A);
        });
        vanilla(VanillaHudElements.AIR_BAR, nothing);
        vanilla(VanillaHudElements.MOUNT_HEALTH, nothing);
        vanilla(VanillaHudElements.INFO_BAR, (ctx, tc) -> {
            if (survivalPlayer() == null) return;
            int cx = ctx.method_51421() / 2, y = ctx.method_51443() - 29;
            ctx.method_25294(cx - 91, y, cx + 91, y + 5, 0xFF1A3A10);
        });
        vanilla(VanillaHudElements.EXPERIENCE_LEVEL, nothing);
        vanilla(VanillaHudElements.HELD_ITEM_TOOLTIP, nothing);
        vanilla(VanillaHudElements.SPECTATOR_TOOLTIP, nothing);
        vanilla(VanillaHudElements.STATUS_EFFECTS, nothing);
        vanilla(VanillaHudElements.BOSS_BAR, nothing);
        vanilla(VanillaHudElements.SLEEP, nothing);
        vanilla(VanillaHudElements.DEMO_TIMER, nothing);
        vanilla(VanillaHudElements.SCOREBOARD, nothing);
        vanilla(VanillaHudElements.OVERLAY_MESSAGE, nothing);
        vanilla(VanillaHudElements.TITLE_AND_SUBTITLE, nothing);
        vanilla(VanillaHudElements.CHAT, nothing);
        vanilla(VanillaHudElements.PLAYER_LIST, nothing);
        vanilla(VanillaHudElements.SUBTITLES, nothing);
    }

    private static int indexOf(class_2960 id) {
        for (int i = 0; i < ELEMENTS.size(); i++) if (ELEMENTS.get(i).id.equals(id)) return i;
        throw new IllegalArgumentException("Unknown HUD element: " + id);
    }

    public static void attachElementBefore(class_2960 beforeThis, class_2960 id, HudElement element) {
        ELEMENTS.add(indexOf(beforeThis), new Entry(id, element));
    }

    public static void attachElementAfter(class_2960 afterThis, class_2960 id, HudElement element) {
        ELEMENTS.add(indexOf(afterThis) + 1, new Entry(id, element));
    }

    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        Entry e = ELEMENTS.get(indexOf(id));
        e.element = replacer.apply(e.element);
    }

    /** stand-in: the elements in drawing order */
    public static List<Entry> elements() { return ELEMENTS; }
}
