// Stand-in for Brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public String getRemaining() {
        // Unlike Brigadier's getRemaining, this also moves the cursor to the end, which the greedy
        // string argument there does itself.
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }

    /**
     * Reads a "quoted string" or a word of letters, digits and _-.+ as Brigadier does.
     */
    public String readString() throws CommandSyntaxException {
        if (canRead() && peek() == '"') {
            int end = string.indexOf('"', cursor + 1);
            if (end < 0) throw new CommandSyntaxException("Unclosed quoted string", false);
            String quoted = string.substring(cursor + 1, end);
            cursor = end + 1;
            return quoted;
        }
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }
}
