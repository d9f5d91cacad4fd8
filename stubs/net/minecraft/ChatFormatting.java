// Stand-in for Minecraft's ChatFormatting: text colours and BOLD.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, LIGHT_PURPLE, GRAY, WHITE, BOLD
}
