/*
 * Offers group-management actions for one member: promote to owner, mute or unmute, kick and ban.
 * Promote, kick and ban go through a confirmation dialog via confirmAction. Mute is sent at once
 * and returns to the parent screen. Each action sends its command through ChatClientCommand using
 * the member name given to the constructor, with null treated as an empty name.
 */
package net.lansarex.client.ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;
import net.lansarex.client.session.ChatSessionState;

public class LansaRexMemberActionsScreen extends Screen {
    private final Screen parent;
    private final String playerName;

    public LansaRexMemberActionsScreen(Screen parent, String playerName) {
        super(Component.literal("Manage " + playerName));
        this.parent = parent;
        this.playerName = playerName;
    }

    @Override
    protected void init() {

        try {
            int centerX = this.width / 2;
            int y = 60;
            // A null name becomes "", so the muted lookup and every command below receive a
            // non-null string.
            String pn = (playerName == null ? "" : playerName);

            // The muted state is read once per init. Both the button label and the value sent on
            // click come from this snapshot, not from a fresh lookup at click time.
            boolean isMuted = ChatSessionState.getMuted().contains(pn);

            // Promote to Owner (with confirmation)
            this.addRenderableWidget(Button.builder(Component.literal("Promote to Owner").withStyle(ChatFormatting.GOLD), button -> {

                try {

                    // The promote command is sent only after the dialog is confirmed. Declining
                    // sends nothing.
                    confirmAction("Promote", "Promote " + pn + " to owner? You will lose owner rights.", () -> {
                        try {
                            ChatClientCommand.sendPromote(pn);
                        } catch (Exception ignored) {
                        }
                    });

                } catch (Exception ignored) {
                }

            }).bounds(centerX - 80, y, 160, 20).build());
            y += 28;

            // Mute / Unmute
            this.addRenderableWidget(Button.builder(Component.literal(isMuted ? "Unmute" : "Mute").withStyle(ChatFormatting.AQUA), button -> {

                try {

                    // Sends the inverse of the state read at init: a member shown as muted is sent
                    // false, which unmutes them. The screen then returns to the parent at once,
                    // without asking for confirmation.
                    ChatClientCommand.sendMute(pn, !isMuted);
                    minecraft.setScreen(parent);

                } catch (Exception ignored) {
                }

            }).bounds(centerX - 80, y, 160, 20).build());

            y += 28;

            // Kick (with confirmation)
            this.addRenderableWidget(Button.builder(Component.literal("Kick from Chat").withStyle(ChatFormatting.YELLOW), button -> {

                try {

                    confirmAction("Kick", "Kick " + pn + " from the chat?", () -> {
                        try {
                            ChatClientCommand.sendKick(pn);
                        } catch (Exception ignored) {
                        }
                    });

                } catch (Exception ignored) {
                }

            }).bounds(centerX - 80, y, 160, 20).build());
            y += 28;

            // Ban (with confirmation)
            this.addRenderableWidget(Button.builder(Component.literal("Ban from Chat").withStyle(ChatFormatting.RED), button -> {

                try {

                    confirmAction("Ban", "Ban " + pn + " from the chat? They won't be able to rejoin.", () -> {
                        try {
                            ChatClientCommand.sendBan(pn);
                        } catch (Exception ignored) {
                        }
                    });

                } catch (Exception ignored) {
                }

            }).bounds(centerX - 80, y, 160, 20).build());
            y += 28;

            // Back button
            this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> this.onClose())
                    .bounds(centerX - 60, this.height - 30, 120, 20)
                    .build());

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a Yes/Cancel dialog. On Yes it runs onConfirm, if one is given, and goes back to the
     * parent list. On Cancel it reopens this screen so the user can pick another action. The
     * callback runs before the screen switch, so the command is sent while the dialog is still the
     * current screen.
     */
    private void confirmAction(String title, String message, Runnable onConfirm) {

        try {

            minecraft.setScreen(new ConfirmScreen(confirmed -> {

                try {

                    if (confirmed && onConfirm != null) onConfirm.run();

                    minecraft.setScreen(confirmed ? parent : this);

                } catch (Exception ignored) {
                }

            }, Component.literal(title), Component.literal(message), Component.literal("Yes"), Component.literal("Cancel")));

        } catch (Exception ignored) {
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            // This repeats the constructor's null guard because the header is rebuilt on every
            // frame from the stored name.
            String header = "Manage " + (playerName == null ? "" : playerName);
            g.text(this.font, header, centerX - this.font.width(header) / 2, 20, 0xFFFFFFFF);
            super.extractRenderState(g, mouseX, mouseY, partialTick);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClose() {

        super.onClose();

        try {
            // Returns to the screen that opened this one, normally the member list.
            if (minecraft != null) minecraft.setScreen(parent);
        } catch (Exception ignored) {
        }

    }
}
