// Stand-in for Brigadier's CommandSyntaxException: an unknown or incomplete command or a bad argument, with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
