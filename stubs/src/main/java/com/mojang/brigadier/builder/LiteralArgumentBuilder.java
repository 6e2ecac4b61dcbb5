// Stand-in for Brigadier's LiteralArgumentBuilder: a fixed word such as a command's name.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public int parse(String input, Map<String, Object> arguments) {
        return input.equals(literal) || input.startsWith(literal + " ") ? literal.length() : -1;
    }

    @Override
    public List<String> listSuggestions(CommandContext<S> context, String typed) {
        // This is case-sensitive, while Brigadier matches the typed text in lower case.
        return literal.startsWith(typed) ? List.of(literal) : List.of();
    }
}
