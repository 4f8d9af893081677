// Stand-in for Fabric API's ClientLifecycleEvents: CLIENT_STOPPING, fired when the client quits.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/**
 * Fabric API's class also declares CLIENT_STARTED, which this stub lacks.
 */
public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() { }

    public static final Event<ClientStopping> CLIENT_STOPPING = EventFactory.createArrayBacked(ClientStopping.class, hs -> client -> {
        for (ClientStopping h : hs) h.onClientStopping(client);
    });

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(class_310 client);
    }
}
