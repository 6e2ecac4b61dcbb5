/*
 * Registers two operator-only command trees. /chh reloads the config, saves data immediately,
 * resets a player's total time and cleans up display artifacts. /ren changes display and tracking
 * settings. Each /ren setter writes a field on the shared ChhConfig instance and saves it; display
 * settings then refresh every online player, and the AFK setting re-initialises TimeTracker.
 * tab-refresh only saves its value, so it takes effect only where the config is read later.
 */
package com.brirovik.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.brirovik.config.ChhConfig;
import com.brirovik.display.NameComposeService;
import com.brirovik.time.TimeTracker;
import com.brirovik.time.storage.TimeStorage;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** 管理命令：重载配置、保存、重置等；并提供 /ren 系列命令用于显示与位置设置。 */
public final class TimeCommands {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // /chh ...
        LiteralArgumentBuilder<class_2168> chhRoot = class_2170.method_9247("chh")
                .requires(TimeCommands::isOperatorOrConsole);

        chhRoot.then(class_2170.method_9247("reload-config").executes(ctx -> reload(ctx.getSource())));
        chhRoot.then(class_2170.method_9247("save-data").executes(ctx -> {
            // Same rotate-and-snapshot call as at server stop, but storage is not shut down, so
            // tracking continues.
            TimeStorage.rotateAndSnapshot();
            ctx.getSource().method_9226(() -> class_2561.method_43470("Data saved."), false);
            return 1;
        }));
        chhRoot.then(class_2170.method_9247("reset-total")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> {
                            class_3222 player = class_2186.method_9315(ctx, "player");
                            // Only the total for this player's key is set to zero; this branch
                            // touches nothing else.
                            TimeStorage.setTotalSeconds(player.method_5667(), 0L);
                            ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("Reset total time for " + player.method_5477().getString()),
                                    false
                            );
                            return 1;
                        })));
        chhRoot.then(class_2170.method_9247("cleanup-display").executes(ctx -> {
            // The count returned by cleanupModDisplay is reported back to the sender.
            int cleaned = NameComposeService.cleanupModDisplay(ctx.getSource().method_9211());
            ctx.getSource().method_9226(
                    () -> class_2561.method_43470("Cleaned display artifacts: " + cleaned),
                    false
            );
            return 1;
        }));
        dispatcher.register(chhRoot);

        // /ren ...
        LiteralArgumentBuilder<class_2168> renRoot = class_2170.method_9247("ren")
                .requires(TimeCommands::isOperatorOrConsole);

        // show <bool>
        renRoot.then(class_2170.method_9247("show")
                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                            // The value is saved before refreshAll, so it is kept even when a
                            // player's refresh fails, since those errors are swallowed.
                            ChhConfig.get().useScoreboard = enabled;
                            ChhConfig.save();
                            refreshAll(ctx.getSource().method_9211());
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Show is set to: " + enabled), false);
                            return 1;
                        })));

        // position <above|after|below>
        renRoot.then(class_2170.method_9247("position")
                .then(class_2170.method_9244("pos", StringArgumentType.word())
                        .suggests((ctx, b) -> class_2172.method_9265(Arrays.asList("above", "after", "below"), b))
                        .executes(ctx -> {
                            // Lower-cased first, so "ABOVE" is accepted and stored as "above";
                            // suggestions are only hints, so any other word reaches this check and
                            // returns 0.
                            String pos = StringArgumentType.getString(ctx, "pos").toLowerCase(Locale.ROOT);
                            if (!( "above".equals(pos) || "after".equals(pos) || "below".equals(pos) )) {
                                ctx.getSource().method_9213(class_2561.method_43470("Invalid position: above / after / below"));
                                return 0;
                            }
                            ChhConfig.get().timeDisplayPosition = pos;
                            ChhConfig.save();
                            refreshAll(ctx.getSource().method_9211());
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Position is set to: " + pos), false);
                            return 1;
                        })));

        // afk <10..86400>
        renRoot.then(class_2170.method_9247("afk")
                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(10, 24 * 60 * 60))
                        .executes(ctx -> {
                            int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                            ChhConfig.get().afkTimeoutSeconds = sec;
                            ChhConfig.save();
                            // Re-initialising the tracker applies the new timeout without a full
                            // reload.
                            TimeTracker.init(ctx.getSource().method_9211(), sec);
                            ctx.getSource().method_9226(() -> class_2561.method_43470("AFK timeout is set to: " + sec + " seconds"), false);
                            return 1;
                        })));

        // tab-refresh <1..1200>
        renRoot.then(class_2170.method_9247("tab-refresh")
                .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 1200))
                        .executes(ctx -> {
                            int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                            // Unlike the other setters, no refresh or re-initialisation follows
                            // the save.
                            ChhConfig.get().tabRefreshTicks = ticks;
                            ChhConfig.save();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("TAB refresh interval is set to: " + ticks + " ticks"), false);
                            return 1;
                        })));

        dispatcher.register(renRoot);
    }

    private static boolean isOperatorOrConsole(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) return true; // console
        return source.method_9211().method_3760().method_14569(player.method_72498());
    }

    /**
     * The config is loaded first, so the tracker gets the new AFK timeout and the name refresh
     * sees the new display settings.
     */
    private static int reload(class_2168 source) {
        ChhConfig.load(source.method_9211());
        TimeTracker.init(source.method_9211(), ChhConfig.get().afkTimeoutSeconds);
        refreshAll(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("Configuration reloaded."), false);
        return 1;
    }

    private static void refreshAll(MinecraftServer server) {
        // Each player's refresh has its own try block, so a failure is ignored and the loop goes
        // on to the remaining players.
        for (class_3222 p : server.method_3760().method_14571()) {
            try { NameComposeService.refreshOne(server, p); }
            catch (Throwable ignored) {}
        }
    }

    /**
     * Private constructor; every member is static.
     */
    private TimeCommands() {}
}
