// Stand-in for Brigadier's ArgumentBuilder: here the builders themselves form the command tree
// that CommandDispatcher walks.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        // A second child with the same name is added again, whereas Brigadier merges it.
        arguments.add(argument);
        return getThis();
    }

    /** A source that fails the requirement neither runs nor sees this node and those below it. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    protected abstract T getThis();

    /**
     * Reads this node from the start of input, putting an argument's value into arguments; returns
     * the length read, or -1 when input does not start with this literal.
     */
    public abstract int parse(String input, Map<String, Object> arguments) throws CommandSyntaxException;

    public abstract List<String> listSuggestions(CommandContext<S> context, String typed) throws CommandSyntaxException;
}
