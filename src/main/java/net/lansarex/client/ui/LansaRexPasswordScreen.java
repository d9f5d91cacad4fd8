/*
 * Asks for a password before joining a private or password-protected group. The text field's
 * responder keeps the Join button disabled while the field is empty. submit checks the same rule
 * again, sends the join request with the chat name and password, and closes every screen. Cancel
 * returns to the screen that opened this one, usually the group list.
 */
package net.lansarex.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;

public class LansaRexPasswordScreen extends Screen {
    private final Screen parent;
    private final String chatName;
    private EditBox passwordField;
    private Button submitButton;

    public LansaRexPasswordScreen(Screen parent, String chatName) {
        super(Component.literal("Password: " + chatName));
        this.parent = parent;
        this.chatName = chatName;
    }

    @Override
    protected void init() {

        try {
            int centerX = this.width / 2;
            int centerY = this.height / 2;

            // Password input
            passwordField = new EditBox(this.font, centerX - 100, centerY - 20, 200, 20, Component.literal("Password"));
            passwordField.setHint(Component.literal("Enter password...").withStyle(ChatFormatting.GRAY));
            // This allows passwords of up to 64 characters, twice the 32-character limit of the
            // search fields on the other screens.
            passwordField.setMaxLength(64);
            this.addRenderableWidget(passwordField);

            // Submit button
            submitButton = Button.builder(Component.literal("Join").withStyle(ChatFormatting.GREEN), button -> submit()).bounds(centerX - 100, centerY + 10, 95, 20).build();
            // The button starts disabled because the field starts empty and the responder only
            // runs when the text changes.
            submitButton.active = false;
            this.addRenderableWidget(submitButton);

            // Enable the submit button only when password is non-empty and set a responder to validate input
            passwordField.setResponder(text -> {
                try {

                    if (text == null) text = "";
                    submitButton.active = !text.isEmpty();

                } catch (Exception ignored) {
                }
                
            });

            // Cancel button
            this.addRenderableWidget(Button.builder(Component.literal("Cancel").withStyle(ChatFormatting.RED), button -> this.onClose()).bounds(centerX + 5, centerY + 10, 95, 20).build());

            // Focus the password field so user can type immediately
            try {
                // Giving the field initial focus lets the player type the password without
                // clicking first.
                this.setInitialFocus(passwordField);
            } catch (Exception ignored) {
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the field, treats null as empty, and stops on an empty value. Otherwise it sends the
     * join request and clears the screen stack, so a wrong password does not return the player to
     * this screen.
     */
    private void submit() {

        try {

            if (passwordField == null) return;

            String pwd = passwordField.getValue();

            if (pwd == null) pwd = "";

            // Prevent submission of empty password (button should already be disabled, but check again)
            if (pwd.isEmpty()) return;

            ChatClientCommand.sendJoin(chatName, pwd);

            if (minecraft != null) minecraft.setScreen(null);

        } catch (Exception ignored) {
        }

    }

    @Override
    public void tick() {

        try {
            super.tick();
        } catch (Exception ignored) {
        }

    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            int centerY = this.height / 2;
            // Draw centered message
            String message = "Enter password to join '" + chatName + "'";
            g.text(this.font, message, centerX - this.font.width(message) / 2, centerY - 50, 0xFFFFFFFF);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onClose() {
        super.onClose();

        try {
            // Returns to the parent, which re-runs its init. For the join list, that also asks the
            // cache to refresh again.
            if (minecraft != null) minecraft.setScreen(parent);
        } catch (Exception ignored) {
        }

    }
}
