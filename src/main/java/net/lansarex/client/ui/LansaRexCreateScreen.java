/*
 * Builds the create-group form: a name box, a password box shown only in private mode, a mode
 * toggle and a create button. The private-mode flag drives the password box's visibility and
 * editability and both button labels, and toggleMode keeps them in step. Creating goes through
 * doCreate, which trims and checks the inputs and records the chat as created by this client in
 * ChatSessionState. It then sends the create command and closes every screen.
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
import net.lansarex.client.session.ChatSessionState;
import org.lwjgl.glfw.GLFW;

/**
 * Screen to create a new chat.
 */
public class LansaRexCreateScreen extends Screen {
    private final Screen parent;
    private EditBox nameInput;
    private EditBox passwordInput;
    /**
     * Starts public; init reads this flag, so widgets built again by init match the current mode.
     */
    private boolean isPrivateMode = false;
    

    private Button modeButton;
    private Button createButton;

    public LansaRexCreateScreen(Screen parent) {
        super(Component.literal("Create Group"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        try {
            int centerX = this.width / 2;
            // Widgets stack downward from y 50: name at 50, password at 76, mode button at 106 and
            // create button at 134.
            int y = 50;

            this.nameInput = new EditBox(this.font, centerX - 100, y, 200, 20, Component.literal("Group Name"));
            this.nameInput.setHint(Component.literal("Group name"));
            this.nameInput.setMaxLength(32);
            this.addRenderableWidget(this.nameInput);
            y += 26;

            this.passwordInput = new EditBox(this.font, centerX - 100, y, 200, 20, Component.literal("Password"));
            this.passwordInput.setHint(Component.literal("Password"));
            this.passwordInput.setMaxLength(64);
            // Hidden and locked in public mode; doCreate ignores its contents there anyway.
            this.passwordInput.visible = isPrivateMode;
            this.passwordInput.setEditable(isPrivateMode);
            this.addRenderableWidget(this.passwordInput);
            y += 30;
            
            this.modeButton = Button.builder(currentModeLabel(), b -> {
                try { toggleMode(); } catch (Exception ignored) {}
            }).bounds(centerX - 100, y, 200, 20).build();
            this.addRenderableWidget(this.modeButton);
            y += 28;
            
            this.createButton = Button.builder(currentCreateLabel(), b -> {
                try {
                    if (isPrivateMode) {
                        String pw = this.passwordInput == null ? null : this.passwordInput.getValue();
                        // A private chat with a blank password is not created; the labels are
                        // refreshed and no message is shown.
                        if (pw == null || pw.trim().isEmpty()) {
                            refreshLabels();
                            return;
                        }
                    }
                    doCreate();
                } catch (Exception ignored) {}
            }).bounds(centerX - 100, y, 200, 20).build();
            this.addRenderableWidget(this.createButton);
            
            this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> this.onClose()).bounds(centerX - 60, this.height - 30, 120, 20).build());
        } catch (Exception ignored) {}
    }

    private Component currentModeLabel() {
        return isPrivateMode
            ? Component.literal("Mode: Private").withStyle(ChatFormatting.RED)
            : Component.literal("Mode: Public").withStyle(ChatFormatting.GREEN);
    }
    private Component currentCreateLabel() {
        return isPrivateMode
            ? Component.literal("Create Private").withStyle(ChatFormatting.RED)
            : Component.literal("Create Public").withStyle(ChatFormatting.GREEN);
    }
    private void refreshLabels() {
        try {
            if (modeButton != null) modeButton.setMessage(currentModeLabel());
            if (createButton != null) createButton.setMessage(currentCreateLabel());
        } catch (Exception ignored) {}
    }

    /**
     * Leaving private mode empties the password box, so switching back to private starts with an
     * empty box.
     */
    private void toggleMode() {
        try {
            isPrivateMode = !isPrivateMode;
            if (this.passwordInput != null) {
                this.passwordInput.visible = isPrivateMode;
                this.passwordInput.setEditable(isPrivateMode);
                if (!isPrivateMode) this.passwordInput.setValue("");
            }
            refreshLabels();
        } catch (Exception ignored) {}
    }
    

    /**
     * Returns without doing anything on a missing, null or blank name, or on a private chat whose
     * trimmed password is empty.
     */
    private void doCreate() {
        try {
            if (this.nameInput == null) return;
            String chatName = this.nameInput.getValue();
            if (chatName == null) return;
            chatName = chatName.trim();
            if (chatName.isEmpty()) return;
            
            // In public mode the password is always the empty string, whatever the box holds.
            String password = isPrivateMode && this.passwordInput != null ? this.passwordInput.getValue() : "";
            if (password == null) password = "";
            // Surrounding spaces are removed, so "  abc  " is sent as "abc" and a password made
            // only of spaces counts as empty.
            password = password.trim();
            
            if (isPrivateMode && password.isEmpty()) return;
            
            // Marked before sending so the owner can be restored by onChatStateReceived when the
            // chat's state comes back.
            ChatSessionState.markChatAsCreatedByMe(chatName);
            ChatClientCommand.sendCreate(chatName, password);
            // Closes all screens instead of returning to the parent.
            if (this.minecraft != null) this.minecraft.setScreen(null);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        try {
            // Enter calls doCreate directly and reports the key as handled even when doCreate
            // returns without creating anything.
            if (keyEvent.key() == GLFW.GLFW_KEY_ENTER || keyEvent.key() == GLFW.GLFW_KEY_KP_ENTER) {
                doCreate();
                return true;
            }
        } catch (Exception ignored) {}
        return super.keyPressed(keyEvent);
    }

    

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            
            g.text(this.font, "Create Group", centerX - this.font.width("Create Group") / 2, 20, 0xFFFFFFFF);
            
            // The hint line under the title changes with the current mode.
            String hint = isPrivateMode ? "Private groups need a password" : "Public groups can be joined by anyone";
            g.text(this.font, hint, centerX - this.font.width(hint) / 2, 38, 0xFFAAAAAA);
            
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {}
    }

    @Override
    public void onClose() {
        super.onClose();
        try {
            // Back and Escape both return to the parent screen, unlike a successful create.
            if (this.minecraft != null) this.minecraft.setScreen(this.parent);
        } catch (Exception ignored) {}
    }
}
