// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs typed input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Adds a command tree; registering the same first word again replaces it. */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /**
     * Runs {@code input} (words separated by spaces; one leading '/' is ignored) for {@code source}
     * and returns the command's result. An unknown word, or input that ends on a word without an
     * action, throws.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        int pos = 0;
        for (String word : line.trim().split("\\s+")) {
            pos = line.indexOf(word, pos);
            node = level.get(word);
            if (node == null) {
                throw new CommandSyntaxException(level == roots ? "Unknown command" : "Incorrect argument for command", line, pos);
            }
            level = node.getChildren();
            pos += word.length();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", line, pos);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
