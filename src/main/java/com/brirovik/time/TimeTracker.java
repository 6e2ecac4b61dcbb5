/*
 * Counts each online player's active play time and passes whole seconds to TimeStorage. init must
 * run before onTick does anything; onJoin records the player's hotbar slot, rotation and position,
 * and onLeave drops every map entry for them. onTick, meant to be called once per server tick,
 * marks a player active when any of those values changed. While their last activity lies within
 * the AFK timeout, it adds 50 ms per tick and carries sub-second remainders in tickMs.
 */
package com.brirovik.time;

import com.brirovik.time.storage.TimeStorage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TimeTracker {
    /**
     * Wall-clock milliseconds of each player's last detected activity.
     */
    private static final Map<UUID, Long> lastActive = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> lastSlot = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> lastYaw = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> lastPitch = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> lastX = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> lastY = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> lastZ = new ConcurrentHashMap<>();
    /**
     * Milliseconds accrued but not yet passed on as whole seconds; each value stays below 1000.
     */
    private static final Map<UUID, Long> tickMs = new ConcurrentHashMap<>();
    private static int afkTimeoutSeconds = 60;
    private static MinecraftServer SERVER;

    public static void init(MinecraftServer server, int afkSeconds) {
        SERVER = server;
        // The timeout is floored at 10 seconds; for example, a configured 5 becomes 10.
        afkTimeoutSeconds = Math.max(10, afkSeconds);
    }

    public static void onJoin(class_3222 p) {
        UUID id = p.method_5667();
        lastActive.put(id, System.currentTimeMillis());
        lastSlot.put(id, p.method_31548().method_67532());
        lastYaw.put(id, p.method_36454());
        lastPitch.put(id, p.method_36455());
        lastX.put(id, p.method_23317());
        lastY.put(id, p.method_23318());
        lastZ.put(id, p.method_23321());
        tickMs.put(id, 0L);
        TimeStorage.onJoin(p);
    }

    public static void onLeave(class_3222 p) {
        UUID id = p.method_5667();
        tickMs.remove(id);
        lastActive.remove(id);
        lastSlot.remove(id);
        lastYaw.remove(id);
        lastPitch.remove(id);
        lastX.remove(id);
        lastY.remove(id);
        lastZ.remove(id);
        TimeStorage.onLeave(id);
    }

    public static void onTick() {
        if (SERVER == null) return;
        long now = System.currentTimeMillis();

        for (class_3222 p : SERVER.method_3760().method_14571()) {
            UUID id = p.method_5667();
            int currentSlot = p.method_31548().method_67532();
            boolean active = false;
            // Missing slot and rotation entries use values that differ from real ones, so an
            // unseeded player counts as active; a missing position defaults to the current one and
            // never counts as movement.
            if (currentSlot != lastSlot.getOrDefault(id, -1)) {
                lastSlot.put(id, currentSlot); active = true;
            }
            if (p.method_36454() != lastYaw.getOrDefault(id, Float.MIN_VALUE) || p.method_36455() != lastPitch.getOrDefault(id, Float.MIN_VALUE)) {
                lastYaw.put(id, p.method_36454()); lastPitch.put(id, p.method_36455()); active = true;
            }
            if (Math.abs(p.method_23317() - lastX.getOrDefault(id, p.method_23317())) > 0.001
                    || Math.abs(p.method_23318() - lastY.getOrDefault(id, p.method_23318())) > 0.001
                    || Math.abs(p.method_23321() - lastZ.getOrDefault(id, p.method_23321())) > 0.001) {
                lastX.put(id, p.method_23317()); lastY.put(id, p.method_23318()); lastZ.put(id, p.method_23321()); active = true;
            }
            if (active) lastActive.put(id, now);

            // With no recorded activity, since equals the current time, so nothing accrues until
            // activity is seen.
            long since = now - lastActive.getOrDefault(id, 0L);
            if (since <= afkTimeoutSeconds * 1000L) {
                // Each tick counts as 50 ms whatever time really passed; for example, 950 + 50 =
                // 1000 sends 1 second and leaves 0.
                long acc = tickMs.getOrDefault(id, 0L) + 50L;
                if (acc >= 1000L) {
                    long seconds = acc / 1000L;
                    tickMs.put(id, acc % 1000L);
                    TimeStorage.addOnlineSeconds(id, seconds);
                } else {
                    tickMs.put(id, acc);
                }
            } else {
                // Once a player is idle past the timeout, any pending remainder is dropped.
                tickMs.put(id, 0L);
            }
        }
    }

    private TimeTracker() {}
}
