package com.brirovik.time.rollup;

import com.brirovik.time.storage.TimeStorage;

import java.time.LocalDate;
import java.time.ZoneId;

import net.minecraft.server.MinecraftServer;

/**
 * Scheduled rollups for daily/weekly/monthly snapshots.
 *
 * We run a lightweight check on server ticks.
 * When the date rolls over, TimeStorage.rotateAndSnapshot() is invoked.
 */
public final class RollupScheduler {
    private static LocalDate lastRunDate;

    public static void init(MinecraftServer server) {
        lastRunDate = LocalDate.now(ZoneId.systemDefault());
    }

    /**
     * Compares the system-default-zone date on every tick, so a date change is seen on the first
     * tick after midnight local time.
     */
    public static void tick(MinecraftServer server) {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        if (!today.equals(lastRunDate)) {
            try {
                TimeStorage.rotateAndSnapshot();
                // Advanced only after a successful rotation, so a failed rollup is retried on the
                // next tick instead of being skipped for the day.
                lastRunDate = today;
            } catch (Throwable t) {
                System.err.println("[chh-mod] rollup failed for date switch");
                t.printStackTrace();
            }
        }
    }

    private RollupScheduler() {}
}
