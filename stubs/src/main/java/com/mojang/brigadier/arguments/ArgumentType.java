// Stand-in for Brigadier's ArgumentType: turns one word, or the rest of the line when greedy,
// into the argument's value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    /**
     * Here the word comes as a String; Brigadier reads from a StringReader.
     */
    T parse(String text) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }
}
