// Stand-in for Brigadier's CommandSyntaxException; "unknown" marks an unknown command or argument.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final boolean unknown;

    public CommandSyntaxException(String message, boolean unknown) {
        super(message);
        this.unknown = unknown;
    }

    public boolean isUnknown() {
        return unknown;
    }
}
