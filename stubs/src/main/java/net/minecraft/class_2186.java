// Stand-in for Minecraft's EntityArgumentType (class_2186): a player given by name, who must be
// online when the command runs.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 {
    public static ArgumentType<String> method_9305() {
        return name -> name;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        for (class_3222 p : context.getSource().method_9211().method_3760().method_14571()) {
            if (p.method_5820().equals(playerName)) return p;
        }
        throw new CommandSyntaxException("No player was found");
    }

    private class_2186() {}
}
