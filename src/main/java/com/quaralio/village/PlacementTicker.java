/*
 * On each client tick, while the use key is held during a BlockStackGame with a block item in
 * hand, sends the held block's default state to the game on the integrated server at most once
 * every two ticks, then swings the hand.
 */
package com.quaralio.village;

import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/** Blok koyma isteğini (sağ tık) tuş basılı tutulduğu sürece sunucuya iletir. */
public final class PlacementTicker {
    private static int cooldownTicks;

    private PlacementTicker() {
    }

    public static void tick(class_310 client) {
        // Counts down even when the tick returns early, so the delay also runs out while the key
        // is released.
        if (cooldownTicks > 0) cooldownTicks--;
        if (client.field_1724 == null || client.field_1755 != null || !client.method_1569()) return;
        if (!client.field_1690.field_1904.method_1434()) return;  // sağ tık değil
        if (!(GameController.getGame() instanceof BlockStackGame game)) return;
        class_1799 held = client.field_1724.method_6047();
        if (!(held.method_7909() instanceof class_1747 blockItem)) return;

        // Platformun altında bir bloğa bakılıyorsa gönderme
        boolean abovePlatform = client.field_1724.method_23318() > game.topY() + 0.5;
        boolean looksAtBlock = client.field_1765 != null && client.field_1765.method_17783() == class_239.class_240.field_1332;
        // At or below the platform height, aiming at a block skips sending. Above it, sending
        // happens whatever is aimed at.
        if (!abovePlatform && looksAtBlock) return;

        // İki tick bekleme aralığı
        if (cooldownTicks > 0) return;
        // The next two ticks bring this to 1 and then 0, so sending resumes on the second tick
        // after.
        cooldownTicks = 2;
        class_1132 server = client.method_1576();
        if (server == null) return;
        class_2680 state = blockItem.method_7711().method_9564();
        UUID playerId = client.field_1724.method_5667();
        // The player is looked up again by UUID on the server thread and skipped if absent.
        server.execute(() -> {
            class_3222 p = server.method_3760().method_14602(playerId);
            if (p != null) game.onBlockPlaced(p, state);
        });
        // Kolda hafif salla (görsel geri bildirim)
        client.field_1724.method_6104(class_1268.field_5808);
    }
}
