package net.lansarex.client.input;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.lansarex.client.config.ModSettingsState;
import net.lansarex.client.ui.LansaRexChangeKeyScreen;
import net.lansarex.client.ui.LansaRexChangePasswordScreen;
import net.lansarex.client.ui.LansaRexCreateScreen;
import net.lansarex.client.ui.LansaRexGroupScreen;
import net.lansarex.client.ui.LansaRexInviteScreen;
import net.lansarex.client.ui.LansaRexJoinListScreen;
import net.lansarex.client.ui.LansaRexMembersScreen;
import net.lansarex.client.ui.LansaRexMoveChatOverlayScreen;
import net.lansarex.client.ui.LansaRexPasswordScreen;
import net.lansarex.client.ui.LansaRexSettingsScreen;

import org.lwjgl.glfw.GLFW;

/**
 * Tracks the configurable menu-open hotkey purely through GLFW polling.
 */
public class LansaRexKeyBindings {

    /**
     * Edge-detection state kept across ticks so that holding the key fires only once.
     */
    private static boolean wasMenuPressed = false;
    private static int lastMenuKey = -1;
    /**
     * Starts at 0 so the first press always passes the debounce check.
     */
    private static long lastMenuTriggerMs = 0L;

    public static void register() {
        try {
            ClientTickEvents.END_CLIENT_TICK.register(LansaRexKeyBindings::onClientTick);
        } catch (Exception ignored) {
            // Registration errors should not crash the client.
        }
    }

    public static void onClientTick(Minecraft mc) {
        try {
            // Polls only while in a world, and does nothing on menus without a player.
            if (mc == null || mc.player == null) return;
            if (mc.getWindow() == null) return;

            int menuKey = ModSettingsState.get().getMenuKey();
            // A negative key code disables the hotkey completely.
            if (menuKey < 0) return;

            // Clears edge state when the key changes, so the old key's pressed state cannot
            // suppress the new key's first press.
            if (menuKey != lastMenuKey) {
                lastMenuKey = menuKey;
                wasMenuPressed = false;
            }

            long window;
            try {
                // If the window handle or key state cannot be read, the tick is abandoned and
                // wasMenuPressed is left unchanged.
                window = mc.getWindow().handle();
            } catch (Exception t) {
                return;
            }
            boolean isPressed;
            try {
                isPressed = GLFW.glfwGetKey(window, menuKey) == GLFW.GLFW_PRESS;
            } catch (Exception t) {
                return;
            }

            // A printable menu key pressed while a text field has focus is typed text, so it
            // neither opens the menu over the field nor closes the screen that holds it.
            boolean typing = mc.screen != null && mc.screen.getFocused() instanceof EditBox
                    && GLFW.glfwGetKeyName(menuKey, 0) != null;

            long now = System.currentTimeMillis();
            // Only trigger on press edge, debounced to 250 ms
            if (isPressed && !wasMenuPressed && !typing && (now - lastMenuTriggerMs) > 250) {
                if (mc.screen != null && isLansaRexScreen(mc.screen)) {
                    // Toggle off: return to normal gameplay when any LansaRex screen is open
                    mc.setScreen(null);
                } else {
                    openMenu(mc);
                }
                // The timestamp only moves when an action fires, so ignored presses do not extend
                // the debounce.
                lastMenuTriggerMs = now;
            }
            wasMenuPressed = isPressed;
        } catch (Exception ignored) {
            // Avoid crashing the client if polling fails.
        }
    }

    /**
     * These screens are the ones the hotkey closes instead of opening the menu. A new LansaRex
     * screen must be added here to toggle the same way.
     */
    private static boolean isLansaRexScreen(Screen screen) {
        if (screen == null) return false;
        return screen instanceof LansaRexGroupScreen
            || screen instanceof LansaRexSettingsScreen
            || screen instanceof LansaRexChangeKeyScreen
            || screen instanceof LansaRexChangePasswordScreen
            || screen instanceof LansaRexCreateScreen
            || screen instanceof LansaRexInviteScreen
            || screen instanceof LansaRexJoinListScreen
            || screen instanceof LansaRexMembersScreen
            || screen instanceof LansaRexMoveChatOverlayScreen
            || screen instanceof LansaRexPasswordScreen;
    }

    private static void openMenu(Minecraft mc) {
        try {
            if (mc == null) return;
            // The current screen, which may be null, becomes the parent, so closing the menu can
            // return to it.
            Screen parent = mc.screen;
            mc.setScreen(new LansaRexGroupScreen(parent));
        } catch (Exception ignored) {
            // No-op: keep gameplay responsive even if GUI fails to open.
        }
    }

    private static void openSettings(Minecraft mc) {
        try {
            if (mc == null) return;
            Screen parent = mc.screen;
            mc.setScreen(new LansaRexSettingsScreen(parent));
        } catch (Exception ignored) {
            // no-op
        }
    }
}
