// Stand-in for Brigadier's CommandDispatcher: runs a typed line through the registered command
// tree, and lists the suggestions for its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, source, arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Everything before the last space must parse; the word after it is the one completed. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int wordStart = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        // This takes raw text and throws if the part before the last word fails to parse, whereas
        // Brigadier completes asynchronously from parse results.
        ArgumentBuilder<S, ?> node = walk(input.substring(0, wordStart), source, arguments);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> suggestions = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child.getRequirement().test(source)) suggestions.addAll(child.listSuggestions(context, input.substring(wordStart)));
        }
        return suggestions;
    }

    /** Follows the line down the tree, one word or greedy argument at a time, to its last node. */
    private ArgumentBuilder<S, ?> walk(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            // The first child in registration order that parses wins, whereas Brigadier tries a
            // matching literal alone and otherwise tries every argument.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    int read = child.parse(rest, arguments);
                    if (read < 0) continue;
                    next = child;
                    rest = rest.substring(read).trim();
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument: ") + rest);
            }
            node = next;
        }
        return node;
    }
}
