/*
 * Draws a substitute hotbar on the HUD: the background strip, a frame over the slot index the
 * inventory reports, and the items in the first nine inventory slots, all placed from the screen
 * centre and bottom edge. Nothing is drawn without a player, when field_1842 is set, without a
 * running game, or when the check below returns.
 */
package com.quaralio.village;

import net.minecraft.class_10799;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Bir oyun etkinken vanilla hotbar görünmediğinde (izleyici modu ya da kamera başka
 * bir varlıkta) hud hotbar dokularını (hud/hotbar, hud/hotbar_selection) ve 9 slotu çizer.
 */
public final class HotbarRenderer {
    private static final class_2960 HOTBAR_TEXTURE = class_2960.method_60656("hud/hotbar");
    private static final class_2960 SELECTION_TEXTURE = class_2960.method_60656("hud/hotbar_selection");

    private HotbarRenderer() {
    }

    public static void renderHotbar(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) return;
        if (GameController.getGame() == null) return;
        // Returns only when method_7325 is false and the entity from method_1560 is the player
        // itself. Either condition alone lets drawing go on.
        if (!client.field_1724.method_7325() && client.method_1560() == client.field_1724) return;

        class_1661 inventory = client.field_1724.method_31548();
        int centerX = context.method_51421() / 2;
        int screenHeight = context.method_51443();
        int y = screenHeight - 22;

        // Hotbar arka planı
        context.method_52706(class_10799.field_56883, HOTBAR_TEXTURE, centerX - 91, y, 182, 22);
        // Seçim çerçevesi
        context.method_52706(class_10799.field_56883, SELECTION_TEXTURE, centerX - 91 - 1 + inventory.method_67532() * 20, y - 1, 24, 23);

        // 9 slotun içindeki eşyalar
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                // Slots are 20 pixels apart, so slot 0 sits at centerX - 88 and slot 8 at centerX
                // + 72. The y value is 19 pixels above the screen bottom, inside the 22-pixel
                // strip.
                int slotX = centerX - 90 + i * 20 + 2;
                int slotY = context.method_51443() - 16 - 3;
                context.method_51428(stack, slotX, slotY, i + 1);
                context.method_51431(client.field_1772, stack, slotX, slotY);
            }
        }
    }
}
