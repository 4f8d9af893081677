// Stand-in for Fabric API's PlayerBlockBreakEvents: BEFORE (may cancel) and AFTER a player breaks a block.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/**
 * Fabric API also has a CANCELED event, fired when BEFORE stops a break; this stub has none.
 */
public final class PlayerBlockBreakEvents {
    /** the break goes ahead only if every callback allows it */
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class, cs -> (world, player, pos, state, be) -> {
        for (Before c : cs) if (!c.beforeBlockBreak(world, player, pos, state, be)) return false;
        return true;
    });
    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, cs -> (world, player, pos, state, be) -> {
        for (After c : cs) c.afterBlockBreak(world, player, pos, state, be);
    });

    private PlayerBlockBreakEvents() {}

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }
}
