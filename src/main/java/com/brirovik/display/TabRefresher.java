package com.brirovik.display;

import com.brirovik.config.ChhConfig;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Recomposes every online player's name tag each tabRefreshTicks server ticks. */
public final class TabRefresher {
    private static int ticksSinceRefresh;

    /**
     * A restart waits a full interval before the first refresh, since the count starts again from
     * zero.
     */
    public static void init(MinecraftServer server) {
        ticksSinceRefresh = 0;
    }

    /**
     * The interval is read from the config on every tick, so /ren tab-refresh applies from the
     * next tick on.
     */
    public static void tick(MinecraftServer server) {
        // Pre-increment: with 40 the refresh runs on ticks 40, 80 and so on. An interval lowered
        // below the current count refreshes on the next tick.
        if (++ticksSinceRefresh < ChhConfig.get().tabRefreshTicks) return;
        ticksSinceRefresh = 0;
        // A failure for one player is logged and the rest still get refreshed.
        for (class_3222 p : server.method_3760().method_14571()) {
            try { NameComposeService.refreshOne(server, p); }
            catch (Exception e) {
                System.err.println("[chh-mod] TabRefresher refresh failed for " + p.method_5820());
                e.printStackTrace();
            }
        }
    }

    private TabRefresher() {}
}
