/*
 * Wires the mod's modules into server start, per-tick, player join and leave, command registration
 * and server stop events. Startup loads the config before the tracker is initialised, because the
 * tracker reads its AFK timeout from that config. The four tick steps each have their own try
 * block, so one module that throws does not stop the others on that tick.
 */
package com.brirovik;

import com.brirovik.command.ChtitleCommands;
import com.brirovik.command.TimeCommands;
import com.brirovik.config.ChhConfig;
import com.brirovik.display.NameComposeService;
import com.brirovik.display.TabRefresher;
import com.brirovik.time.TimeTracker;
import com.brirovik.time.rollup.RollupScheduler;
import com.brirovik.time.storage.TimeStorage;
import com.brirovik.title.TitleManager;
import com.brirovik.title.TitlesStore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/** 入口：负责在各生命周期把模块拉起。 */
public class ChhMod implements ModInitializer {
    @Override
    public void onInitialize() {
        System.out.println("[chh-mod] starting...");

        // All startup steps share one try block, so an exception skips every later step and is
        // only printed; for example, a failed config load leaves the stores, tracker, refresher
        // and scheduler uninitialised.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            try {
                NameComposeService.cleanupModDisplay(server);
                ChhConfig.load(server);
                TitlesStore.init(server);
                TimeStorage.init(server);
                TimeTracker.init(server, ChhConfig.get().afkTimeoutSeconds);
                TabRefresher.init(server);
                RollupScheduler.init(server);
                System.out.println("[chh-mod] initialized");
            } catch (Exception e) {
                System.err.println("[chh-mod] initialization failed");
                e.printStackTrace();
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            try { TimeTracker.onTick(); } catch (Exception e) {
                System.err.println("[chh-mod] TimeTracker tick failed"); e.printStackTrace();
            }
            try { TabRefresher.tick(server); } catch (Exception e) {
                System.err.println("[chh-mod] TabRefresher tick failed"); e.printStackTrace();
            }
            try { RollupScheduler.tick(server); } catch (Exception e) {
                System.err.println("[chh-mod] RollupScheduler tick failed"); e.printStackTrace();
            }
            try {
                TimeStorage.tick();
            } catch (Exception e) {
                System.err.println("[chh-mod] TimeStorage tick failed"); e.printStackTrace();
            }
        });

        // 玩家登录
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The stored title is applied before the name refresh, so the refreshed display
            // includes it; an exception skips the remaining steps for this player only.
            try {
                class_3222 player = handler.field_14140;
                TimeTracker.onJoin(player);
                TitleManager.applyStoredTitle(server, player);
                NameComposeService.refreshOne(server, player);
            } catch (Exception e) {
                System.err.println("[chh-mod] join handler failed");
                e.printStackTrace();
            }
        });

        // 玩家退出
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The finally block makes the display release and cleanup run even when the tracker's
            // leave handling throws; errors in that block are swallowed.
            try { TimeTracker.onLeave(handler.field_14140); }
            finally {
                try {
                    NameComposeService.releasePlayerDisplay(server, handler.field_14140);
                    // Full display cleanup runs when the list holds one player or none, so it also
                    // fires if the departing player is still listed.
                    if (server.method_3760().method_14571().size() <= 1) {
                        NameComposeService.cleanupModDisplay(server);
                    }
                } catch (Throwable ignored) {}
            }
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            ChtitleCommands.register(dispatcher);
            TimeCommands.register(dispatcher);
        });

        // 停服
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Data is rotated and snapshotted before storage shuts down, and display cleanup runs
            // last; a throw skips the later steps.
            try {
                TimeStorage.rotateAndSnapshot();
                TimeStorage.shutdown();
                NameComposeService.cleanupModDisplay(server);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
