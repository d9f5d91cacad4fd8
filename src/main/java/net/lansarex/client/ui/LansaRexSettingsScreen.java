/*
 * Builds a settings screen with four stacked option buttons and a Done button, reading and writing
 * every option through ModSettingsState's static accessors. init lays the buttons out at fixed
 * offsets, and extractRenderState draws a header panel before handing widget drawing to the
 * superclass. The two toggles flip a stored boolean and relabel themselves; the inventory toggle
 * also enables or disables the move-chat button. The other buttons open sub-screens that receive
 * this screen, and onClose goes back to the screen that opened this one.
 */
package net.lansarex.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.config.ModSettingsState;

import org.lwjgl.glfw.GLFW;

public class LansaRexSettingsScreen extends Screen {
    /**
     * Screen shown again when this one closes, handed to setScreen as is.
     */
    private final Screen parent;

    private Button soundToggle;
    private Button inventoryToggle;
    private Button moveChatButton;
    private Button changeKeyButton;

    public LansaRexSettingsScreen(Screen parent) {
        super(Component.literal("LansaRex Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        try {
            // init can run more than once on the same instance, so old widgets are dropped first
            // to keep buttons from piling up; each run also re-reads labels from the stored
            // settings.
            this.clearWidgets();
            int centerX = this.width / 2;
            int buttonWidth = 240;
            // Centers the column, e.g. width 480 gives centerX 240 and x 120, so buttons span 120
            // to 360.
            int x = centerX - buttonWidth / 2;
            int y = 100;

            // Sound toggle
            soundToggle = Button.builder(currentSoundLabel(), b -> {
                try {
                    // Reads the stored value rather than a field, so the label always matches what
                    // was saved.
                    boolean next = !ModSettingsState.isSoundEnabled();
                    ModSettingsState.setSoundEnabled(next);
                    b.setMessage(currentSoundLabel());
                } catch (Exception ignored) {}
            }).bounds(x, y, buttonWidth, 20).build();
            this.addRenderableWidget(soundToggle);

            // Log in inventory toggle
            inventoryToggle = Button.builder(currentInventoryLabel(), b -> {
                try {
                    boolean next = !ModSettingsState.isLogInInventory();
                    ModSettingsState.setLogInInventory(next);
                    b.setMessage(currentInventoryLabel());
                    // moveChatButton is assigned only after this lambda is built, hence the null
                    // check; by click time it is set.
                    if (moveChatButton != null) moveChatButton.active = next;
                } catch (Exception ignored) {}
            }).bounds(x, y + 26, buttonWidth, 20).build();
            this.addRenderableWidget(inventoryToggle);

            // Move chat button
            moveChatButton = Button.builder(Component.literal("Move Chat (Inventory Overlay)").withStyle(ChatFormatting.YELLOW), b -> {
                try {
                    this.minecraft.setScreen(new LansaRexMoveChatOverlayScreen(this));
                } catch (Exception ignored) {}
            }).bounds(x, y + 52, buttonWidth, 20).build();
            // Must match the stored setting here, since the toggle only updates it when clicked.
            moveChatButton.active = ModSettingsState.isLogInInventory();
            this.addRenderableWidget(moveChatButton);

            // Change key button
            changeKeyButton = Button.builder(Component.literal("Change Menu Key: " + keyName(ModSettingsState.get().getMenuKey())).withStyle(ChatFormatting.AQUA), b -> {
                try {
                    this.minecraft.setScreen(new LansaRexChangeKeyScreen(this));
                } catch (Exception ignored) {}
            }).bounds(x, y + 78, buttonWidth, 20).build();
            this.addRenderableWidget(changeKeyButton);

            // Done button
            this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> this.onClose())
                .bounds(centerX - 60, this.height - 40, 120, 20).build());
        } catch (Exception ignored) {}
    }

    private Component currentSoundLabel() {
        try {
            return labeledToggle("Sound", ModSettingsState.isSoundEnabled());
        } catch (Exception t) {
            return Component.literal("Sound: ?");
        }
    }

    private Component currentInventoryLabel() {
        try {
            return labeledToggle("Log in Inventory", ModSettingsState.isLogInInventory());
        } catch (Exception t) {
            return Component.literal("Log in Inventory: ?");
        }
    }

    /**
     * For ("Sound", true) this yields a white "Sound: " followed by a bold green "ON"; false gives
     * a red "OFF".
     */
    private Component labeledToggle(String name, boolean enabled) {
        try {
            String state = enabled ? "ON" : "OFF";
            ChatFormatting color = enabled ? ChatFormatting.GREEN : ChatFormatting.RED;
            return Component.literal(name + ": ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal(state).withStyle(color).withStyle(s -> s.withBold(true)));
        } catch (Exception t) {
            return Component.literal(name + ": ?");
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        try {
            // Order matters: backdrop, then panel and outline, then text, then widgets through
            // super so buttons sit on top.
            guiGraphics.fill(0, 0, this.width, this.height, 0xC0101018);
            // A 320-wide panel from y 30 to 90, ending above the first button at y 100.
            int left = this.width / 2 - 160, right = this.width / 2 + 160;
            int top = 30, bottom = top + 60;
            guiGraphics.fill(left, top, right, bottom, 0xDC1A1A1F);
            guiGraphics.outline(left, top, right - left, bottom - top, 0xFF6A4FB8);
            // Centers the text by shifting left by half its rendered width.
            guiGraphics.text(this.font, "LansaRex Settings", this.width / 2 - this.font.width("LansaRex Settings") / 2,top + 10, 0xFFFFFFFF);
            guiGraphics.text(this.font, "Configure your private chat experience", this.width / 2 - this.font.width("Configure your private chat experience") / 2,top + 24, 0xFFA0A0A0);

            super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {}
    }

    static String keyName(int glfwCode) {
        try {
            // GLFW gives a layout-dependent name only for printable keys and null otherwise, so
            // named fallbacks cover Insert and the modifier keys, and any other key shows its
            // code, e.g. "Key 300".
            String name = GLFW.glfwGetKeyName(glfwCode, 0);
            if (name == null) {
                if (glfwCode == GLFW.GLFW_KEY_INSERT) return "Insert";
                if (glfwCode == GLFW.GLFW_KEY_RIGHT_SHIFT) return "Right Shift";
                if (glfwCode == GLFW.GLFW_KEY_LEFT_SHIFT) return "Left Shift";
                if (glfwCode == GLFW.GLFW_KEY_RIGHT_CONTROL) return "Right Ctrl";
                if (glfwCode == GLFW.GLFW_KEY_LEFT_CONTROL) return "Left Ctrl";
                if (glfwCode == GLFW.GLFW_KEY_RIGHT_ALT) return "Right Alt";
                if (glfwCode == GLFW.GLFW_KEY_LEFT_ALT) return "Left Alt";
                return "Key " + glfwCode;
            }
            // Printable names are upper-cased, so "r" shows as "R".
            return name.toUpperCase();
        } catch (Exception t) {
            return "Key " + glfwCode;
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        try {
            if (this.minecraft != null) {
                // Runs after super.onClose, so the parent is the screen left showing.
                this.minecraft.setScreen(parent);
            }
        } catch (Exception ignored) {}
    }
}
