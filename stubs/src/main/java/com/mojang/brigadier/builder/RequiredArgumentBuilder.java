// Stand-in for Brigadier's RequiredArgumentBuilder: a named argument of some type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public int parse(String input, Map<String, Object> arguments) throws CommandSyntaxException {
        String text = type.greedy() ? input : input.split(" ", 2)[0];
        arguments.put(name, type.parse(text));
        return text.length();
    }

    @Override
    public List<String> listSuggestions(CommandContext<S> context, String typed) throws CommandSyntaxException {
        // With no provider this gives no suggestions, whereas Brigadier falls back to the argument
        // type's own, such as true and false for bool.
        if (suggestionsProvider == null) return List.of();
        return suggestionsProvider.getSuggestions(context, new SuggestionsBuilder(typed)).join().getList();
    }
}
