// Stand-in for Brigadier's CommandSyntaxException: input that names no runnable command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /** {@code message} with the position ({@code cursor}) in {@code input} where the input went wrong. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": " + input);
    }
}
