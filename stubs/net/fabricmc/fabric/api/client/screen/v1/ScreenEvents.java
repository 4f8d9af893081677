// Stand-in for Fabric API's ScreenEvents: AFTER_INIT, fired after each screen's init.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Only AFTER_INIT exists in this stub; Fabric API also offers BEFORE_INIT.
 */
public final class ScreenEvents {
    private ScreenEvents() { }

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, hs -> (client, screen, w, h) -> {
        for (AfterInit a : hs) a.afterInit(client, screen, w, h);
    });

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
