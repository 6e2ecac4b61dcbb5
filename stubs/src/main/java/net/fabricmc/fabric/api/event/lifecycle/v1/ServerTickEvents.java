// Stand-in for Fabric API's ServerTickEvents: fired by the server console's tick verb.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK =
            new Event<>(handlers -> server -> handlers.forEach(h -> h.onEndTick(server)));

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    private ServerTickEvents() {}
}
