// Stand-in for the host: Fabric Loader starting the mod's "main" entrypoints from fabric.mod.json,
// and a dedicated server run by lines on standard input (the verbs are in the README).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8646;

/**
 * Unlike a real dedicated server, nothing here happens on its own: joins, leaves, movement and
 * ticks come only from lines given to run, and other lines run as commands from a source with no
 * player.
 */
public final class ServerConsole {
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final PrintStream out;

    private ServerConsole(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        ServerConsole console = start(Path.of("run").toAbsolutePath(), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line is handled by run
        }
    }

    /** Starts the mod as Fabric does, registers its commands, then starts a server in runDirectory. */
    public static ServerConsole start(Path runDirectory, PrintStream out) throws Exception {
        JsonObject mod;
        try (Reader r = new InputStreamReader(ServerConsole.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        // Only string entries of the main list are started, each through its no-argument
        // constructor; Fabric Loader also accepts objects naming an adapter, and starts the server
        // list too on a dedicated server.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        ServerConsole console = new ServerConsole(new MinecraftServer(runDirectory), out);
        CommandRegistrationCallback.EVENT.invoker().register(console.dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(console.server);
        return console;
    }

    /** Handles one line; returns false after stop. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        class_3324 players = server.method_3760();
        class_269 scoreboard = server.method_3845();
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> {
                    class_3222 p = new class_3222(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                    players.method_14571().add(p);
                    ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, null, server);
                }
                case "leave" -> {
                    class_3222 p = player(w[1]);
                    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, server);
                    players.method_14571().remove(p);
                }
                case "op" -> players.operators.add(w[1]);
                case "team" -> {
                    class_268 team = scoreboard.method_1153(w[2]);
                    scoreboard.method_1172(w[1], team != null ? team : scoreboard.method_1171(w[2]));
                }
                case "move" -> {
                    class_3222 p = player(w[1]);
                    p.x = Double.parseDouble(w[2]);
                    p.y = Double.parseDouble(w[3]);
                    p.z = Double.parseDouble(w[4]);
                }
                case "tick" -> {
                    // Ticks happen only on this verb, one per count, rather than twenty times a
                    // second as on a real server.
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                    }
                }
                case "as" -> command(line.trim().split("\\s+", 3)[2], player(w[1]));
                case "complete" -> out.println(String.join(" ", dispatcher.getCompletionSuggestions(
                        line.stripLeading().substring(w[0].length()).stripLeading(), source(null))));
                case "show" -> show(scoreboard);
                case "stop" -> {
                    // Only SERVER_STOPPING fires; a real server fires SERVER_STOPPED after it
                    // shuts down.
                    ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                    return false;
                }
                default -> command(line.trim(), null);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            out.println("error: " + e.getMessage());
        }
        return true;
    }

    private void command(String command, class_3222 player) throws CommandSyntaxException {
        dispatcher.execute(command, source(player));
    }

    private class_2168 source(class_3222 player) {
        return new class_2168(server, player, out::println);
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }

    /** Each team with its name tag's parts, then the scores shown below the names. */
    private void show(class_269 scoreboard) {
        for (class_268 team : scoreboard.method_1159()) {
            out.println("team " + team.method_1197() + " prefix=\"" + team.prefix + "\" members=" + team.method_1204()
                    + " suffix=\"" + team.suffix + "\"");
        }
        class_266 below = scoreboard.method_1189(class_8646.field_45158);
        if (below != null) below.scores.forEach((holder, score) -> out.println("below " + below.name + " " + holder + " " + score));
    }
}
