// Stand-in for Brigadier's class, used only to build and run here.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's is built from an exception type and message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
