/*
 * Sends a new chat password taken from one text box through ChatClientCommand.sendChangePassword.
 * The Apply button and the Enter key do the same work: read the box, turn null into an empty
 * string, send it and return to the parent screen. The value is sent exactly as typed, without
 * trimming, and an empty value is sent too, which the hint presents as removing the password.
 */
package net.lansarex.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;
import org.lwjgl.glfw.GLFW;

public class LansaRexChangePasswordScreen extends Screen {
    private final Screen parent;
    private EditBox passwordInput;

    public LansaRexChangePasswordScreen(Screen parent) {
        super(Component.literal("Change Password"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        try {
            int centerX = this.width / 2;
            int y = 60;
            this.passwordInput = new EditBox(this.font, centerX - 100, y, 200, 20, Component.literal("New Password"));
            this.passwordInput.setHint(Component.literal("New password (empty to remove)"));
            // The box accepts at most 64 characters.
            this.passwordInput.setMaxLength(64);
            this.addRenderableWidget(this.passwordInput);
            
            this.addRenderableWidget(Button.builder(Component.literal("Apply").withStyle(ChatFormatting.GREEN), b -> {
                try {
                    String pw = this.passwordInput.getValue();
                    if (pw == null) pw = "";
                    ChatClientCommand.sendChangePassword(pw);
                    // Goes straight to the parent rather than through onClose.
                    this.minecraft.setScreen(this.parent);
                } catch (Exception ignored) {}
            }).bounds(centerX - 100, y + 30, 200, 20).build());
            
            this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> this.onClose()).bounds(centerX - 60, this.height - 30, 120, 20).build());
        } catch (Exception ignored) {}
    }
    

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        try {
            // Enter is caught before the widgets see it, so it submits no matter which element has
            // focus.
            if (keyEvent.key() == GLFW.GLFW_KEY_ENTER || keyEvent.key() == GLFW.GLFW_KEY_KP_ENTER) {
                // If init has not built the box yet, an empty string is sent.
                String pw = this.passwordInput == null ? "" : this.passwordInput.getValue();
                if (pw == null) pw = "";
                ChatClientCommand.sendChangePassword(pw);
                this.minecraft.setScreen(this.parent);
                return true;
            }
        } catch (Exception ignored) {}
        // Other keys reach the text box and buttons through the default handling.
        return super.keyPressed(keyEvent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            g.text(this.font, "Change Password", centerX - this.font.width("Change Password") / 2, 20, 0xFFFFFFFF);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {}
    }

    @Override
    public void onClose() {
        super.onClose();
        // Escape and the Back button both end here, so both return to the parent.
        try { if (this.minecraft != null) this.minecraft.setScreen(this.parent); } catch (Exception ignored) {}
    }
}
