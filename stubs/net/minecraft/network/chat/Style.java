// Stand-in for Minecraft's Style: a colour and boldness.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style withBold(Boolean bold) {
        return new Style(color, bold);
    }

    public Style applyFormat(ChatFormatting format) {
        // Unlike Minecraft, every non-BOLD format sets colour.
        return format == ChatFormatting.BOLD ? withBold(true) : new Style(format, bold);
    }
}
