/*
 * Waits for a single key press and saves it as the menu key in ModSettingsState, then returns to
 * the screen that opened it. Escape leaves without changing anything, and bare modifier keys are
 * ignored so the screen keeps waiting for a real key. A button resets the key to right Ctrl
 * instead. Every way out goes through onClose, which reopens the parent.
 */
package net.lansarex.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.lansarex.client.config.ModSettingsState;
import org.lwjgl.glfw.GLFW;

public class LansaRexChangeKeyScreen extends Screen {
    private final Screen parent;
    private boolean listening = true;

    public LansaRexChangeKeyScreen(Screen parent) {
        super(Component.literal("Change Menu Key"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        try {
            int centerX = this.width / 2;
            this.addRenderableWidget(Button.builder(Component.literal("Cancel").withStyle(ChatFormatting.RED), b -> this.onClose()).bounds(centerX - 60, this.height - 60, 120, 20).build());
            // This button is the only way to choose right Ctrl here, since keyPressed rejects
            // modifier keys.
            this.addRenderableWidget(Button.builder(Component.literal("Reset to Right Ctrl"), b -> {
                try {
                    ModSettingsState.get().setMenuKey(GLFW.GLFW_KEY_RIGHT_CONTROL);
                    this.onClose();
                } catch (Exception ignored) {}
            }).bounds(centerX - 100, this.height - 90, 200, 20).build());
        } catch (Exception ignored) {}
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        try {
            // With listening off, keys fall through to the normal screen handling.
            if (!listening) return super.keyPressed(keyEvent);
            int key = keyEvent.key();
            // ESC to cancel
            if (key == GLFW.GLFW_KEY_ESCAPE) { this.onClose(); return true; }
            // Do not allow setting bare modifiers
            if (key == GLFW.GLFW_KEY_LEFT_SHIFT || key == GLFW.GLFW_KEY_RIGHT_SHIFT ||
                key == GLFW.GLFW_KEY_LEFT_CONTROL || key == GLFW.GLFW_KEY_RIGHT_CONTROL ||
                key == GLFW.GLFW_KEY_LEFT_ALT  || key == GLFW.GLFW_KEY_RIGHT_ALT ||
                key == GLFW.GLFW_KEY_LEFT_SUPER || key == GLFW.GLFW_KEY_RIGHT_SUPER) {
                // Returning false leaves the key unhandled and keeps the screen open, so the user
                // can press another key.
                return false;
            }
            // A failed save is ignored and the screen still closes.
            try { ModSettingsState.get().setMenuKey(key); } catch (Exception ignored2) {}
            this.onClose();
            return true;
        } catch (Exception ignored) {}
        return super.keyPressed(keyEvent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            g.text(this.font, "Press any key to set as menu key", centerX - this.font.width("Press any key to set as menu key") / 2, 60, 0xFFFFFFFF);
            g.text(this.font, "ESC to cancel, Shift/Ctrl/Alt are modifiers only", centerX - this.font.width("ESC to cancel, Shift/Ctrl/Alt are modifiers only") / 2, 76, 0xFFAAAAAA);

            // The raw key code is the fallback text, kept when keyName throws.
            String menuKeyName = "Key " + ModSettingsState.get().getMenuKey();
            try {
                menuKeyName = LansaRexSettingsScreen.keyName(ModSettingsState.get().getMenuKey());
            } catch (Exception ignored) {}
            String line = "Current: " + menuKeyName;
            g.text(this.font, line, centerX - this.font.width(line) / 2, 100, 0xFFB19CD9);

            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {}
    }

    @Override
    public void onClose() {
        // super.onClose leaves no screen open; setting the parent right afterwards sends the user
        // back to it instead of to the game.
        super.onClose();
        try { if (this.minecraft != null) this.minecraft.setScreen(this.parent); } catch (Exception ignored) {}
    }
}
