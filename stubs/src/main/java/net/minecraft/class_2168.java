// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (a player, or null
// for the console), and where its feedback and errors go.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final Consumer<String> output;

    public class_2168(MinecraftServer server, class_3222 player, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.output = output;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    /**
     * broadcastToOps is ignored; Minecraft also sends the feedback to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get().toString());
    }

    /** Errors are shown in red. */
    public void method_9213(class_2561 message) {
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061).toString());
    }
}
