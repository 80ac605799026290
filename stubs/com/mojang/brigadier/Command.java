// Stand-in for Brigadier's Command: the action run when a command's input is complete.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /** Returns a result count: 0 for failure, a positive number for success. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
