/*
 * Draws a chat log panel inside the inventory screen, with a text box for sending to the active
 * chat, and lets the user drag the panel to a new spot. register hooks the client tick to leave
 * drag mode when the inventory closes and to detect Enter. It also hooks every screen's init,
 * where an inventory gets the text box mounted and each screen gets a background renderer plus
 * scroll, key and mouse-release filters. renderBg does the per-frame work: it places the panel
 * from saved settings, moves and saves it while dragging, then draws the title and the window of
 * wrapped log entries picked by the scroll offset. These callbacks share the static fields, so the
 * box and drag flags belong to whichever inventory was mounted last.
 */
package net.lansarex.client.overlay;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;
import net.lansarex.client.config.ModSettingsState;
import net.lansarex.client.session.ChatSessionState;

import org.lwjgl.glfw.GLFW;

public class ChatLogOverlay {
    /**
     * Extra brightness for the newest entry. It is set to 1 when the log size changes and lowered
     * by 0.04 on each drawn frame, so it fades over 25 frames.
     */
    private static float fadeIn = 0f;
    /**
     * Log size seen on the previous frame, compared to spot new entries.
     */
    private static int lastMessageCount = 0;
    /**
     * Set when the user asks to move the panel. It hides the text box and turns the border gold.
     */
    private static volatile boolean dragMode = false;
    /**
     * True from a left press on the title strip until the left release is consumed by the
     * mouse-release filter.
     */
    private static volatile boolean dragging = false;
    /**
     * Mouse and panel positions when the drag began; the panel follows the mouse by its offset
     * from these.
     */
    private static volatile int dragStartMouseX = 0;
    private static volatile int dragStartMouseY = 0;
    private static volatile int dragStartPanelX = 0;
    private static volatile int dragStartPanelY = 0;
    /**
     * Panel size in GUI pixels, used for drawing, for the default bottom-right spot and for
     * keeping the panel on screen.
     */
    private static final int PANEL_W = 140;
    private static final int PANEL_H = 110;
    /**
     * The box mounted on the current inventory, or null. It is dropped when drag mode starts or
     * the inventory instance changes.
     */
    private static EditBox inventoryInput = null;
    /**
     * How many entries the window ends before the newest; 0 shows the newest.
     */
    private static int inventoryScrollOffset = 0;
    private static InventoryScreen lastInventoryRegistered = null;
    /**
     * Enter state on the previous tick, so holding the key sends only once.
     */
    private static volatile boolean wasEnterPressedForOverlay = false;

    public static void register() {
        // Client tick: disable drag mode when screen closes (and perform overlay Enter handling)
        try {
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                try {
                    if (dragMode) {
                        if (client != null && !(client.screen instanceof InventoryScreen)) {
                            disableDragMode();
                        }
                    }
                } catch (Exception ignored) {}

                // Overlay Enter handling: detect a transition on the Enter key
                // and send the overlay input if it's valid.
                try {
                    if (client != null && client.screen instanceof InventoryScreen) {
                        // The same conditions as mounting the box, plus the box having focus, so
                        // Enter does nothing while the box is unfocused.
                        boolean shouldHandleOverlay = isLogInInventory()
                                && ChatSessionState.hasActiveChat()
                                && !dragMode
                                && inventoryInput != null
                                && inventoryInput.isFocused();

                        if (shouldHandleOverlay) {
                            // Key state is polled from GLFW each tick, and both the main and the
                            // keypad Enter count.
                            long handle = client.getWindow().handle();
                            int state = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_ENTER);
                            int stateKp = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_KP_ENTER);
                            boolean isDown = (state == GLFW.GLFW_PRESS) || (stateKp == GLFW.GLFW_PRESS);
                            // Only the change from up to down sends, so a key held across ticks
                            // sends once.
                            if (isDown && !wasEnterPressedForOverlay) {
                                // Edge detected: treat as Enter press
                                trySendInputMessage();
                            }
                            wasEnterPressedForOverlay = isDown;
                        } else {
                            // Clearing the state whenever Enter is not handled makes the next
                            // press after the box regains focus count as new.
                            wasEnterPressedForOverlay = false;
                        }
                    } else {
                        wasEnterPressedForOverlay = false;
                    }
                } catch (Exception ignored) {}
            });

            // Register per-screen hooks: init inputs, draw background, and consume scroll/release events
            ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
                try {
                    if (screen instanceof InventoryScreen invScreen) {
                        // Only mount the inventory input when in log-in-inventory mode, active chat, not dragging, and a player exists
                        if (shouldMountInput(client)) {
                            mountInventoryInput(client, invScreen);
                        } else {
                            // Otherwise a box left from an earlier inventory is dropped, which
                            // turns off Enter handling and key capture.
                            inventoryInput = null;
                        }
                    }

                    // Draw overlay background behind Screen content
                    ScreenEvents.beforeExtract(screen).register((s, graphics, mouseX, mouseY, tickDelta) ->
                            renderBg(s, graphics, mouseX, mouseY, tickDelta));

                    // Scroll handling in inventory
                    ScreenMouseEvents.allowMouseScroll(screen).register((s, mouseX, mouseY, horizontal, vertical) -> {
                        try {
                            if (!(s instanceof InventoryScreen)) return true;
                            if (!isLogInInventory()) return true;
                            if (!ChatSessionState.hasActiveChat()) return true;
                            if (dragMode) return true;

                            // Scrolling only counts inside the panel's rectangle; elsewhere the
                            // inventory gets the event as usual.
                            int px = getX(s.width);
                            int py = getY(s.height);
                            boolean inPanel = mouseX >= px && mouseX <= px + PANEL_W && mouseY >= py && mouseY <= py + PANEL_H;
                            if (!inPanel) return true;
                            // Each notch moves one entry whatever its size. Upward scroll raises
                            // the offset toward older entries, capped at 999 here and at maxScroll
                            // while drawing.
                            int dir = (int) Math.signum(vertical);
                            if (dir != 0) {
                                inventoryScrollOffset = Math.max(0, Math.min(999, inventoryScrollOffset + dir));
                            }
                            // Returning false consumes the scroll so the inventory does not also
                            // act on it.
                            return false;
                        } catch (Exception ignored_) {
                            return true;
                        }
                    });

                    // While the inventory's input box is focused every key but Escape is the box's,
                    // so typed letters do not reach the inventory (its key closes it, Q drops and
                    // the digits swap the hovered item).
                    ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> {
                        try {
                            if (!(s instanceof InventoryScreen)) return true;
                            if (inventoryInput == null || !inventoryInput.isFocused()) return true;
                            // Escape still reaches the inventory, so it can close while the box
                            // has focus.
                            if (event.key() == GLFW.GLFW_KEY_ESCAPE) return true;
                            // The key goes to the box directly, and returning false keeps it from
                            // the screen.
                            inventoryInput.keyPressed(event);
                            return false;
                        } catch (Exception ignored_) { return true; }
                    });

                    // Allow mouse release when NOT dragging (so slot interactions work)
                    ScreenMouseEvents.allowMouseRelease(screen).register((s, event) -> {
                        try {
                            // Releases pass through unless they end a drag, so clicks on slots
                            // keep working.
                            if (!dragMode || !dragging) return true; // Allow normal release handling
                            if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;
                            // Stop dragging on left button release
                            dragging = false;
                            // Consume the release event to prevent sending to slots
                            return false;
                        } catch (Exception ignored_) { return true; }
                    });
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    private static boolean shouldMountInput(Minecraft client) {
        try {
            // A failure in any check counts as "do not mount".
            if (!isLogInInventory()) return false;
            if (!ChatSessionState.hasActiveChat()) return false;
            if (dragMode) return false;
            if (client == null || client.player == null) return false;
            return true;
        } catch (Exception ignored) { return false; }
    }

    private static boolean isLogInInventory() {
        try {
            // If the settings cannot be read, the panel counts as turned off.
            return ModSettingsState.isLogInInventory();
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void mountInventoryInput(Minecraft client, InventoryScreen screen) {
        try {
            // Create EditBox without background/border for transparency. Bordered false => no black box.
            inventoryInput = new EditBox(client.font, 0, 0, PANEL_W - 8, 14, Component.literal("Message"));
            inventoryInput.setMaxLength(1024);
            inventoryInput.setBordered(false);
            // It starts unfocused, so the key filter passes keys to the inventory until the box
            // gets focus.
            inventoryInput.setFocused(false);
            // Use mixin accessor to add widget to screen renderables
                    ((net.lansarex.client.mixin.MixinScreen) (Object) screen).invokeAddRenderableWidget(inventoryInput);
            // Remembered so renderBg can tell when a new inventory instance replaces this one.
            lastInventoryRegistered = screen;
        } catch (Exception ignored) { inventoryInput = null; }
    }

    private static void trySendInputMessage() {
        try {
            if (inventoryInput == null) return;
            // Blank or whitespace-only text and a missing chat name send nothing and leave the box
            // as it is.
            String text = inventoryInput.getValue();
            if (text == null) return;
            text = text.trim();
            if (text.isEmpty()) return;
            String chat = ChatSessionState.getActiveChatName();
            if (chat == null || chat.isEmpty()) return;
            ChatClientCommand.sendUiMessage(chat, text);
            // After a send the box is emptied and the view jumps back to the newest entries.
            inventoryInput.setValue("");
            inventoryScrollOffset = 0;
        } catch (Exception ignored) {}
    }

    /**
     * Dropping the box reference stops Enter and key capture; a box is mounted again only on the
     * next inventory init outside drag mode.
     */
    public static void enableDragMode() { dragMode = true; dragging = false; inventoryInput = null; }
    public static void disableDragMode() { dragMode = false; dragging = false; }
    public static boolean isDragMode() { return dragMode; }

    /**
     * A negative saved X means unset, and the panel then sits 4 pixels from the right edge.
     * Example: width 480 gives 480 - 140 - 4 = 336, and the result never goes below 0.
     */
    private static int getX(int sw) {
        try {
            int x = ModSettingsState.get().getInventoryLogX();
            return (x < 0) ? Math.max(0, sw - PANEL_W - 4) : x;
        } catch (Exception ignored) { return Math.max(0, sw - PANEL_W - 4); }
    }

    /**
     * The same rule for Y: height 270 gives 270 - 110 - 4 = 156.
     */
    private static int getY(int sh) {
        try {
            int y = ModSettingsState.get().getInventoryLogY();
            return (y < 0) ? Math.max(0, sh - PANEL_H - 4) : y;
        } catch (Exception ignored) { return Math.max(0, sh - PANEL_H - 4); }
    }

    /**
     * Runs before each frame of every screen; drawing happens only on an inventory with the log
     * setting on.
     */
    private static void renderBg(Screen screen, GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        try {
            if (screen == null || context == null) return;
            if (!(screen instanceof InventoryScreen)) {
                // If user left inventory while dragging, leave drag mode
                if (dragMode) disableDragMode();
                return;
            }
            if (!isLogInInventory()) return;
            // In drag mode the panel is drawn even with no active chat, so it can still be placed.
            if (!ChatSessionState.hasActiveChat() && !dragMode) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;

            // Drop the input if the screen instance changed
            if (inventoryInput != null && lastInventoryRegistered != screen) {
                inventoryInput = null;
            }
            int sw, sh;
            // If the GUI size cannot be read, nothing is drawn this frame.
            try { sw = context.guiWidth(); sh = context.guiHeight(); } catch (Exception ignored) { return; }
            int x = getX(sw);
            int y = getY(sh);

            // Reposition & resize existing input
            if (inventoryInput != null) {
                try {
                    // The box sits 4 pixels inside the left edge with its top 18 pixels above the
                    // panel's bottom, at y + 92.
                    inventoryInput.setX(x + 4);
                    inventoryInput.setY(y + PANEL_H - 18);
                    inventoryInput.setWidth(PANEL_W - 8);
                    inventoryInput.setHeight(14);
                } catch (Exception ignored) {}
            }

            // Drag logic
            if (dragMode) {
                // The top 14 pixels are the drag handle. A polled left press there starts a drag
                // and records the start positions.
                boolean inTitle = mouseX >= x && mouseX <= x + PANEL_W && mouseY >= y && mouseY <= y + 14;
                if (inTitle) {
                    try {
                        long window = mc.getWindow().handle();
                        if (!dragging && GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
                            dragging = true;
                            dragStartMouseX = mouseX;
                            dragStartMouseY = mouseY;
                            dragStartPanelX = x;
                            dragStartPanelY = y;
                        }
                    } catch (Exception ignored) {}
                }
                if (dragging) {
                    // Example: a drag started with the mouse at (100,50) and the panel at
                    // (300,150); the mouse now at (120,40) gives (320,140), which is then clamped
                    // so the whole panel stays on screen.
                    int nx = dragStartPanelX + (mouseX - dragStartMouseX);
                    int ny = dragStartPanelY + (mouseY - dragStartMouseY);
                    x = Math.max(0, Math.min(sw - PANEL_W, nx));
                    y = Math.max(0, Math.min(sh - PANEL_H, ny));
                }
            }

            // While dragging, the fade is frozen and the new position is saved each frame, so getX
            // and getY return it afterwards.
            if (!dragging) {
                int count = ChatSessionState.getCurrentLogSize();
                if (count != lastMessageCount) { lastMessageCount = count; fadeIn = 1f; } else { fadeIn = Math.max(0f, fadeIn - 0.04f); }
            } else {
                try { ModSettingsState.get().setInventoryLogX(x); ModSettingsState.get().setInventoryLogY(y); } catch (Exception ignored) {}
            }

            // Half-transparent black background; the border turns gold in drag mode.
            int bg = 0x90000000;
            int border = dragMode ? 0xFFFFD700 : 0xFF6A4FB8;
            context.fill(x, y, x + PANEL_W, y + PANEL_H, bg);
            context.outline(x, y, PANEL_W, PANEL_H, border);

            // Title
            String title;
            String chat = ChatSessionState.getActiveChatName();
            // The title tells the user what to do in each drag state, or names the active chat.
            if (dragMode && dragging) title = "Move: drop here";
            else if (dragMode) title = "Move Chat: drag panel";
            else if (chat != null && !chat.isEmpty()) title = chat + " Chat"; else title = "Join a group";
            int titleColor = dragMode ? 0xFFFFE08A : 0xFFB19CD9;
            context.text(mc.font, title, x + 4, y + 3, titleColor);

            int lineH = 10;
            // (110 - 36) / 10 = 7 lines, leaving room for the title and the input.
            int maxLines = Math.max(0, (PANEL_H - 36) / lineH);
            List<String> log; try { log = ChatSessionState.getCurrentLog(); if (log == null) log = java.util.Collections.emptyList(); } catch (Exception ignored_) { log = java.util.Collections.emptyList(); }
            int yy = y + 16;
            int msgPanelWidth = PANEL_W - 8;
            if (maxLines > 0 && !log.isEmpty()) {
                int total = log.size();
                // Entries wrap onto several lines, so the oldest window holds the oldest entries
                // whose lines fit.
                int oldestFit = 0;
                // When the loop ends, oldestFit counts the oldest entries whose lines all fit, and
                // equals total when everything fits.
                for (int lines = 0; oldestFit < total; oldestFit++) {
                    lines += wrapOverlayMessage(log.get(oldestFit), msgPanelWidth).length;
                    if (lines > maxLines) break;
                }
                // Using at least 1 lets the oldest entry be scrolled to on its own even when it
                // overflows. If all 5 entries fit, maxScroll is 0.
                int maxScroll = Math.max(0, total - Math.max(1, oldestFit));
                if (inventoryScrollOffset > maxScroll) inventoryScrollOffset = maxScroll;
                // The window ends inventoryScrollOffset entries before the newest and reaches back
                // while the entries' lines fit. Example: 20 one-line entries, 7 lines. Offset 0
                // shows 13 to 19, offset 3 shows 10 to 16, and maxScroll is 13.
                int end = total - inventoryScrollOffset;
                int start = end;
                // Walking back stops before the entry that would overflow, because the break comes
                // before start is lowered.
                for (int lines = 0; start > 0; start--) {
                    lines += wrapOverlayMessage(log.get(start - 1), msgPanelWidth).length;
                    // The newest entry of the window is drawn even when it alone overflows.
                    if (lines > maxLines && start < end) break;
                }
                for (int i = start; i < end; i++) {
                    String original = log.get(i);
                    if (original == null) continue;
                    // The newest entry's alpha runs from 220 just after arrival down to 132 (220
                    // times 0.6) once the fade is over; older entries stay at 220.
                    int alpha = (int)(220 * (i == total - 1 ? 0.6f + 0.4f * fadeIn : 1.0f));
                    // Alpha goes in the top byte over white.
                    int color = (alpha << 24) | 0xFFFFFF;
                    String[] wrapped = wrapOverlayMessage(original, msgPanelWidth);
                    for (int wi = 0; wi < wrapped.length; wi++) {
                        // No line is drawn from y + 88 down, keeping text off the box; an
                        // oversized newest entry is cut here.
                        if (yy >= y + PANEL_H - 22) break;
                        context.text(mc.font, wrapped[wi], x + 4, yy, color);
                        yy += lineH;
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    // Wrap a message into overlay lines no wider than maxWidth pixels (at most 50 lines)
    private static String[] wrapOverlayMessage(String message, int maxWidth) {
        // An empty or null message still counts as one blank line in the fitting loops.
        if (message == null || message.isEmpty()) return new String[]{""};
        List<String> lines = new java.util.ArrayList<>();
        // Each newline-separated segment starts on a fresh line.
        String[] segments = message.split("\n", -1);
        for (String seg : segments) {
            // Splitting on single spaces keeps the empty tokens between double spaces, so spacing
            // is kept when joined back.
            String[] tokens = seg.split(" ", -1);
            String current = "";
            for (String token : tokens) {
                if (current.isEmpty()) {
                    current = token;
                    // A word wider than the box is chopped into pieces. Each piece is the longest
                    // prefix that fits, but at least one character, so the loop always advances.
                    while (Minecraft.getInstance().font.width(current) > maxWidth && current.length() > 1) {
                        int cut = 1;
                        for (int i = 1; i <= current.length(); i++) {
                            if (Minecraft.getInstance().font.width(current.substring(0, i)) > maxWidth) { cut = Math.max(1, i - 1); break; }
                        }
                        lines.add(current.substring(0, cut));
                        current = current.substring(cut);
                    }
                    continue;
                }
                // Words are added greedily while the joined text still fits.
                String test = current + " " + token;
                if (Minecraft.getInstance().font.width(test) <= maxWidth) {
                    current = test;
                } else {
                    lines.add(current);
                    current = token;
                    while (Minecraft.getInstance().font.width(current) > maxWidth && current.length() > 1) {
                        int cut = 1;
                        for (int i = 1; i <= current.length(); i++) {
                            if (Minecraft.getInstance().font.width(current.substring(0, i)) > maxWidth) { cut = Math.max(1, i - 1); break; }
                        }
                        lines.add(current.substring(0, cut));
                        current = current.substring(cut);
                    }
                }
            }
            // The last partial line is kept, and an empty segment, as from two newlines in a row,
            // adds no line.
            if (!current.isEmpty() || tokens.length == 0) lines.add(current);
        }
        // Capping at 50 lines bounds the fitting and drawing loops in renderBg for very long
        // messages.
        if (lines.size() > 50) lines = lines.subList(0, 50);
        return lines.toArray(new String[0]);
    }
}
