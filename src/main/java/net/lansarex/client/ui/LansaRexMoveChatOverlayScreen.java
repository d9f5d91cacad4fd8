/*
 * Lets the player reposition the chat log overlay shown on the inventory screen. One button turns
 * on the overlay's drag mode and then opens the inventory, where the dragging happens. Another
 * button writes -1 to both stored coordinates. Drag mode is switched off whenever this screen
 * ticks while a non-inventory screen is current, and again when this screen closes.
 */
package net.lansarex.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.config.ModSettingsState;
import net.lansarex.client.overlay.ChatLogOverlay;

public class LansaRexMoveChatOverlayScreen extends Screen {
    private final Screen parent;

    public LansaRexMoveChatOverlayScreen(Screen parent) {
        super(Component.literal("Move Chat Overlay"));
        this.parent = parent;
    }

    @Override
    protected void init() {

        try {
            int centerX = this.width / 2;

            // "Open Inventory & Drag" - opens InventoryScreen with drag mode active
            this.addRenderableWidget(Button.builder(Component.literal("Open Inventory & Drag").withStyle(ChatFormatting.GREEN), button -> {


                try {

                    Minecraft client = Minecraft.getInstance();

                    if (client == null) return;

                    // Enable drag mode before opening the inventory
                    ChatLogOverlay.enableDragMode();

                    // Replaces this screen with the inventory, so this screen stops being the
                    // current screen while the player drags.
                    client.setScreen(new InventoryScreen(client.player));

                } catch (Exception ignored) {
                }

            }).bounds(centerX - 110, 60, 220, 20).build());

            // Reset Position
            this.addRenderableWidget(Button.builder(Component.literal("Reset Position"), button -> {

                try {
                    // Writes -1 to both coordinates through the shared settings object. Nothing on
                    // this screen changes visibly when this happens.
                    ModSettingsState.get().setInventoryLogX(-1);
                    ModSettingsState.get().setInventoryLogY(-1);
                } catch (Exception ignored) {
                }

            }).bounds(centerX - 110, 86, 220, 20).build());

            // Back button
            this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> this.onClose())
                    .bounds(centerX - 60, this.height - 30, 120, 20)
                    .build());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void tick() {

        try {
            super.tick();

            // If drag mode is active but the player navigated elsewhere, stop it
            Minecraft client = Minecraft.getInstance();

            // When this screen is current again, client.screen is this screen and not an
            // InventoryScreen. The first tick after returning therefore turns drag mode off. The
            // null check leaves drag mode alone while no screen is open.
            if (ChatLogOverlay.isDragMode() && client != null && client.screen != null && !(client.screen instanceof InventoryScreen)){
                ChatLogOverlay.disableDragMode();
            }

        } catch (Exception ignored) {}

    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            g.text(this.font, "Move Chat Overlay", centerX - this.font.width("Move Chat Overlay") / 2, 20, 0xFFFFFFFF);
            g.text(this.font, "Open your inventory, then drag the panel", centerX - this.font.width("Open your inventory, then drag the panel") / 2, 38, 0xFFAAAAAA);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns off drag mode before anything else, so a failure later in the close sequence cannot
     * leave the overlay draggable. Unlike the silent catches elsewhere, failures here are printed
     * to the error stream.
     */
    @Override
    public void onClose() {

        // Always clean up drag mode first
        try {
            ChatLogOverlay.disableDragMode();
        } catch (Exception e) {
            System.err.println("[LansaRex] disableDragMode failed: " + e);
        }

        super.onClose();
        // If parent is the group screen, focus the message input

        if (parent instanceof LansaRexGroupScreen groupScreen) {

            try {
                groupScreen.focusMessageInput();
            } catch (Exception e) {
                System.err.println("[LansaRex] focusMessageInput failed: " + e);
            }

        }

    }
}
