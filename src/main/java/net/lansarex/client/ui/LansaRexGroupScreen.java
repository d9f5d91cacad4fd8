/*
 * Builds the group chat menu, which has one of two layouts chosen by whether ChatSessionState
 * reports an active chat. With no chat it shows create and browse buttons and a view mode toggle.
 * In a chat it shows group actions in the left column and, in the right column, a scrollable
 * message log, an input box and a Send button. init asks both caches to refresh and then rebuilds
 * the widgets, and tick re-requests the refresh every 40 ticks and tracks the log size to fade the
 * newest entry. scrollOffset is shared by mouseScrolled, keyPressed and renderChatLog, and
 * renderChatLog clamps it each frame. Most steps catch and discard exceptions so that the UI keeps
 * running.
 */
package net.lansarex.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;
import net.lansarex.client.config.ModSettingsState;
import net.lansarex.client.network.AvailableChatsCache;
import net.lansarex.client.network.OnlinePlayerCache;
import net.lansarex.client.session.ChatSessionState;
import org.lwjgl.glfw.GLFW;

/**
 * Main dialog for group/player actions.
 * Left side: List of all commands and options for managing groups.
 * Right side: Message log panel showing recent chat messages.
 * Bottom right: Message input field for typing messages.
 */
public class LansaRexGroupScreen extends Screen {
    /**
     * The screen to show after a leave or disband is confirmed. onClose does not use it.
     */
    private final Screen parent;

    /**
     * Counts ticks so that tick can re-request the cache refresh on every multiple of 40.
     */
    private int tickCounter = 0;
    /**
     * Created only by the group view, so every use first checks it for null.
     */
    private EditBox messageInput;
    /**
     * Number of log entries skipped from the newest end. 0 shows the newest entries at the bottom.
     */
    private int scrollOffset = 0;
    /**
     * Log size seen on the last tick. Any change, up or down, counts as a new message.
     */
    private int lastMessageCount = 0;
    /**
     * Set to 1 when the log size changes and lowered by 0.05 each tick, so it reaches 0 after 20
     * quiet ticks.
     */
    private float messageFadeIn = 0f;

    public LansaRexGroupScreen(Screen parent) {
        super(Component.literal("LansaRex Groups"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        try {
            // Each request has its own try, so a failure in the first does not skip the second or
            // the widget build.
            try { AvailableChatsCache.requestRefresh(); } catch (Exception ignored) {}
            try { OnlinePlayerCache.requestRefresh(); } catch (Exception ignored) {}
            refreshWidgets();
        } catch (Exception ignored) {
            // never crash while initializing UI
        }
    }

    /**
     * clearWidgets runs first so that repeated calls, from init or from the mode toggle, do not
     * stack duplicate buttons.
     */
    private void refreshWidgets() {
        try {
            clearWidgets();

            int centerX = this.width / 2;

            // Left: command list
            if (ChatSessionState.hasActiveChat()) {
                initGroupView(centerX);
            } else {
                initNoGroupView(centerX);
            }

            // Top-right Settings button (accessible anytime)
            addRenderableWidget(Button.builder(Component.literal("Settings"),
                    btn -> {
                        // Passing this as the parent lets the settings screen come back to this
                        // menu.
                        try { this.minecraft.setScreen(new LansaRexSettingsScreen(this)); } catch (Exception ignored) {}
                    }).bounds(this.width - 90, 8, 80, 20).build());

            // Bottom Done button
            addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
                    .bounds(centerX - 60, this.height - 28, 120, 20).build());
        } catch (Exception ignored) {
            // avoid crashing UI
        }
    }

    private void initNoGroupView(int centerX) {
        try {
            // Side-by-side layout: left command buttons, right summary panel
            int leftX = centerX - 200;
            // Both columns are 180 px wide, with a 30 px gap between them. For example, width 400
            // gives centerX 200, a left column from 0 to 180 and a right column from 210 to 390.
            int rightX = centerX + 10;

            addRenderableWidget(Button.builder(Component.literal("Create Group").withStyle(ChatFormatting.BOLD), btn -> {
                try { this.minecraft.setScreen(new LansaRexCreateScreen(this)); } catch (Exception ignored) {}
            }).bounds(leftX, 50, 180, 20).build());

            addRenderableWidget(Button.builder(Component.literal("Available Groups").withStyle(ChatFormatting.BOLD), btn -> {
                try { this.minecraft.setScreen(new LansaRexJoinListScreen(this)); } catch (Exception ignored) {}
            }).bounds(leftX, 74, 180, 20).build());

            // Right summary panel: view mode toggle and hints
            int top = 110;
            // The label reads the mode when it is built. Calling init after the toggle rebuilds it
            // with the new mode and also sends new refresh requests.
            addRenderableWidget(Button.builder(Component.literal("Mode: " + ChatSessionState.getViewMode()).withStyle(ChatFormatting.GREEN), btn -> {
                try { ChatSessionState.toggleViewMode(); this.init(); } catch (Exception ignored) {}
            }).bounds(rightX, top, 180, 20).build());

            // This button and the next three have empty actions and serve only as text lines.
            addRenderableWidget(Button.builder(Component.literal("You are in GLOBAL mode.").withStyle(ChatFormatting.WHITE), btn -> {}).bounds(rightX, top + 26, 180, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Open a public group from").withStyle(ChatFormatting.GRAY), btn -> {}).bounds(rightX, top + 52, 180, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Available Groups").withStyle(ChatFormatting.GRAY), btn -> {}).bounds(rightX, top + 70, 180, 20).build());
            addRenderableWidget(Button.builder(Component.literal("to start chatting.").withStyle(ChatFormatting.GRAY), btn -> {}).bounds(rightX, top + 88, 180, 20).build());
        } catch (Exception ignored) {}
    }

    private void initGroupView(int centerX) {
        try {
            // Side-by-side layout: left commands, right chat log
            int leftX = centerX - 200;
            int rightX = centerX + 10;

            String chatLabel = ChatSessionState.getActiveChatName();
            // A missing chat name is shown as "Unknown" instead of failing the title.
            if (chatLabel == null) chatLabel = "Unknown";
            Component titleComp;
            if (ChatSessionState.isPublic()) {
                titleComp = Component.literal(chatLabel)
                        .withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(" [Public]").withStyle(ChatFormatting.GREEN));
            } else {
                titleComp = Component.literal(chatLabel)
                        .withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(" [Private]").withStyle(ChatFormatting.RED));
            }
            // A button with an empty action, used as the title of the group.
            addRenderableWidget(Button.builder(titleComp, btn -> {})
                    .bounds(leftX, 50, 180, 20).build());

            List<String> members = ChatSessionState.getMembers();
            // A null member list counts as 0 members.
            int memberCount = members == null ? 0 : members.size();
            // y moves down 24 px only after each button that is added, so optional buttons leave
            // no gaps.
            int y = 74;
            addRenderableWidget(Button.builder(Component.literal("Members (" + memberCount + ")").withStyle(ChatFormatting.AQUA), btn -> {
                try { this.minecraft.setScreen(new LansaRexMembersScreen(this)); } catch (Exception ignored) {}
            }).bounds(leftX, y, 180, 20).build());
            y += 24;

            addRenderableWidget(Button.builder(Component.literal("Invite Player").withStyle(ChatFormatting.GREEN), btn -> {
                try {
                    List<String> players = OnlinePlayerCache.snapshot();
                    // A null snapshot becomes an empty list. Because the invite screen gets a
                    // non-null list, it filters this list and does not read the cache itself.
                    if (players == null) players = new ArrayList<>();
                    this.minecraft.setScreen(new LansaRexInviteScreen(this, players));
                } catch (Exception ignored) {}
            }).bounds(leftX, y, 180, 20).build());
            y += 24;

            // Change Password appears only for the owner of a private chat.
            if (ChatSessionState.isCurrentPlayerOwner() && !ChatSessionState.isPublic()) {
                addRenderableWidget(Button.builder(Component.literal("Change Password").withStyle(ChatFormatting.YELLOW), btn -> {
                    try { this.minecraft.setScreen(new LansaRexChangePasswordScreen(this)); } catch (Exception ignored) {}
                }).bounds(leftX, y, 180, 20).build());
                y += 24;
            }

            addRenderableWidget(Button.builder(Component.literal("Leave Chat").withStyle(ChatFormatting.RED), btn -> confirmLeave())
                    .bounds(leftX, y, 180, 20).build());
            y += 24;

            // Disband appears for the owner, whether the chat is public or private.
            if (ChatSessionState.isCurrentPlayerOwner()) {
                addRenderableWidget(Button.builder(Component.literal("Disband Chat").withStyle(ChatFormatting.DARK_RED), btn -> confirmDisband())
                        .bounds(leftX, y, 180, 20).build());
            }

            // Right: Chat log panel and input
            int logTop = 50;
            // For example, height 240 puts logBottom at 155.
            int logBottom = this.height - 85;
            int logHeight = Math.max(60, logBottom - logTop);

            Component chatHeader = ChatSessionState.isPublic()
                    ? Component.literal("Group Chat (Public)").withStyle(ChatFormatting.GOLD)
                    : Component.literal("Group Chat (Private)").withStyle(ChatFormatting.GOLD);
            addRenderableWidget(Button.builder(chatHeader, btn -> {})
                    .bounds(rightX, logTop, 180, 20).build());

            // Message input
            int inputY = Math.min(this.height - 55, logBottom + 12);
            // The 140 px box plus a 4 px gap and the 36 px Send button fill the 180 px column.
            messageInput = new EditBox(this.font, rightX, inputY, 140, 20, Component.literal("Message"));
            String hint = ChatSessionState.isPublic() ? "Group msg + Enter" : "Private msg + Enter";
            messageInput.setHint(Component.literal(hint));
            messageInput.setMaxLength(1024);
            this.addRenderableWidget(messageInput);

            addRenderableWidget(Button.builder(Component.literal("Send").withStyle(ChatFormatting.BOLD), btn -> {
                try { sendCurrentMessage(); } catch (Exception ignored) {}
            }).bounds(rightX + 144, inputY, 36, 20).build());
        } catch (Exception ignored) {}
    }

    private void confirmLeave() {
        try {
            // The confirm screen replaces this one. Yes sends the leave and then goes to the
            // parent, or to no screen when the parent is null. Cancel shows this screen again.
            this.minecraft.setScreen(new ConfirmScreen(confirmed -> {
                try {
                    if (confirmed) {
                        ChatClientCommand.sendLeave();
                        if (parent != null) this.minecraft.setScreen(parent);
                        else this.minecraft.setScreen(null);
                    } else {
                        this.minecraft.setScreen(this);
                    }
                } catch (Exception ignored) {}
            }, Component.literal("Leave Chat"),
                    Component.literal("Are you sure you want to leave this chat?"),
                    Component.literal("Yes, Leave"), Component.literal("Cancel")));
        } catch (Exception ignored) {}
    }

    private void confirmDisband() {
        try {
            // Works like confirmLeave, but sends a disband. The button that opens it exists only
            // for the owner.
            this.minecraft.setScreen(new ConfirmScreen(confirmed -> {
                try {
                    if (confirmed) {
                        ChatClientCommand.sendDisband();
                        if (parent != null) this.minecraft.setScreen(parent);
                        else this.minecraft.setScreen(null);
                    } else {
                        this.minecraft.setScreen(this);
                    }
                } catch (Exception ignored) {}
            }, Component.literal("Disband Chat"),
                    Component.literal("Are you sure? This will DELETE the chat and remove ALL members."),
                    Component.literal("Yes, Disband"), Component.literal("Cancel")));
        } catch (Exception ignored) {}
    }
    
    /**
     * The text is trimmed, so "  hi " is sent as "hi". The method returns early on empty text or
     * when there is no active chat name, which leaves the box unchanged. The box is cleared only
     * after sendUiMessage returns without throwing.
     */
    private void sendCurrentMessage() {
        try {
            if (messageInput == null) return;
            String text = messageInput.getValue();
            if (text == null) return;
            text = text.trim();
            if (text.isEmpty()) return;
            String chatName = ChatSessionState.getActiveChatName();
            if (chatName == null || chatName.isEmpty()) return;
            ChatClientCommand.sendUiMessage(chatName, text);
            messageInput.setValue("");
        } catch (Exception ignored) {}
    }
    
    @Override
    public void tick() {
        try {
            super.tick();
            tickCounter++;
            
            // Track new messages for fade-in animation
            int currentMessageCount = ChatSessionState.getCurrentLogSize();
            // Comparing only the size means a change of content that keeps the same count does not
            // restart the fade.
            if (currentMessageCount != lastMessageCount) {
                lastMessageCount = currentMessageCount;
                messageFadeIn = 1f; // Start fade from full brightness
            } else {
                // Gradually dim the most recent message
                messageFadeIn = Math.max(0f, messageFadeIn - 0.05f);
            }
            
            // The refresh runs every 40 ticks, while this screen is ticking.
            if (tickCounter % 40 == 0) {
                try { AvailableChatsCache.requestRefresh(); } catch (Exception ignored) {}
                try { OnlinePlayerCache.requestRefresh(); } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        try {
            // Support scrolling over the chat log area
            int panelX = this.width / 2 + 10;
            int panelY = 80;
            int panelW = 180;
            int panelH = this.height - 165;
            if (panelH < 40) panelH = 40;
            if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH) {
                // Counts log entries, not wrapped lines. Wrapped entries leave fewer in the window,
                // so the offset may reach the oldest entry here; renderChatLog clamps it to the
                // real maximum on the next frame.
                int logSize = ChatSessionState.getCurrentLogSize();
                int maxScroll = Math.max(0, logSize - 1);
                // A positive scrollY (wheel up) raises the offset, which moves toward older
                // entries. The result is kept between 0 and maxScroll.
                this.scrollOffset = (int) Math.max(0, Math.min(maxScroll, this.scrollOffset + scrollY));
                return true;
            }
        } catch (Exception ignored) {}
        // Scrolls outside the log panel go to the default handling.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        try {
            if (messageInput != null && messageInput.isFocused()) {
                int keyCode = keyEvent.key();
                // Returning true consumes Enter so that no other handler acts on it after the
                // message is sent.
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    sendCurrentMessage();
                    return true;
                }
            }
            // Basic scroll with arrow keys when the message input is not focused
            if (messageInput == null || !messageInput.isFocused()) {
                // Down moves toward newer entries and stops at 0. Up has no upper limit here,
                // because renderChatLog clamps the offset on the next frame.
                if (keyEvent.key() == GLFW.GLFW_KEY_DOWN) { this.scrollOffset = Math.max(0, this.scrollOffset - 1); return true; }
                if (keyEvent.key() == GLFW.GLFW_KEY_UP) { this.scrollOffset = this.scrollOffset + 1; return true; }
            }
        } catch (Exception ignored) {}
        return super.keyPressed(keyEvent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        try {
            // The dim background is filled first, and super.extractRenderState runs last, so the
            // widgets are drawn over the text and the log.
            g.fill(0, 0, this.width, this.height, 0xC0101018);

            int centerX = this.width / 2;
            g.text(this.font, "LansaRex Groups", centerX - this.font.width("LansaRex Groups") / 2, 18, 0xFFFFFFFF);
            // The key name is read from the settings on every frame, so a change made on the
            // settings screen shows here right away.
            g.text(this.font, "Menu Key: " + LansaRexSettingsScreen.keyName(ModSettingsState.get().getMenuKey()), centerX - this.font.width("Menu Key: ...") / 2, 32, 0xFFAAAAAA);

            // The chat log fills the right column while the player is in a chat.
            if (ChatSessionState.hasActiveChat()) {
                // The log panel lines up with the right column that initGroupView uses.
                renderChatLog(g, centerX + 10);
            }

            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {
            // never crash while rendering
        }
    }
    
    private void renderChatLog(GuiGraphicsExtractor g, int panelX) {
        try {
            int panelY = 80;
            int panelH = this.height - 165;
            if (panelH < 40) panelH = 40;
            int panelW = 180;

            // Outlined panel with semi-transparent black background
            g.outline(panelX, panelY, panelW, panelH, 0xFF6A4FB8);
            g.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0x80000000); // semi-transparent black

            int lineHeight = 11;
            // For example, height 240 gives panelH 75, and (75 - 6) / 11 gives 6 visible rows.
            int visibleLines = Math.max(1, (panelH - 6) / lineHeight);

            List<String> log = ChatSessionState.getCurrentLog();
            int logSize = log == null ? 0 : log.size();
            // Leaves 4 px of padding on each side, so the 180 px panel wraps text at 172 px.
            int panelMaxWidth = panelW > 8 ? panelW - 8 : 200; // prefer avoid too-small widths

            // Clamp scroll offset to available range so new messages appear at bottom. Entries
            // wrap onto several rows, so the oldest window holds the oldest entries whose rows fit.
            int oldestFit = 0;
            // Adds up the wrapped rows of the oldest entries and stops at the first entry that
            // overflows. oldestFit becomes the number of entries that fit, or logSize when they
            // all fit. With 20 one-row entries and 6 rows, entry 6 makes 7 rows, so oldestFit is
            // 6.
            for (int rows = 0; oldestFit < logSize; oldestFit++) {
                rows += wrapMessage(log.get(oldestFit), panelMaxWidth).length;
                if (rows > visibleLines) break;
            }
            // Continuing that example, maxScroll is 14, and offset 14 shows entries 0 to 5. If the
            // oldest entry alone overflows, oldestFit is 0, the Math.max uses 1 instead, and the
            // offset can still end the window at the oldest entry.
            int maxScroll = Math.max(0, logSize - Math.max(1, oldestFit));
            scrollOffset = Math.min(Math.max(0, scrollOffset), maxScroll);

            // The window ends scrollOffset entries before the newest and reaches back while the
            // entries' rows fit. For example, 20 one-row entries, 6 visible and offset 2 show
            // indices 12 through 17.
            int endIdx = logSize - scrollOffset;
            int startIdx = endIdx;
            // The break comes before the decrement, so the entry that overflows stays out of the
            // window.
            for (int rows = 0; startIdx > 0; startIdx--) {
                rows += wrapMessage(log.get(startIdx - 1), panelMaxWidth).length;
                // The newest entry of the window is drawn even when it alone overflows the rows.
                if (rows > visibleLines && startIdx < endIdx) break;
            }

            int y = panelY + 4;
            for (int i = startIdx; i < endIdx; i++) {
                String raw = log.get(i);
                // A null entry still counted as one empty row in the loops above, so it takes up
                // space without being drawn.
                if (raw == null) continue;

                // Most recent message gets fade-in effect (white)
                // All messages use pure white text
                int alpha = (i == logSize - 1) ? (int)(255f * (0.5f + messageFadeIn * 0.5f)) : 255;
                // Packs the alpha into the top byte of an ARGB colour that is always white.
                int color = (alpha << 24) | 0xFFFFFF;

                // Wrap message across multiple lines
                String[] wrapped = wrapMessage(raw, panelMaxWidth);
                // Drawing stops at 12 px above the panel bottom, which only cuts a single entry
                // taller than the panel.
                for (int li = 0; li < wrapped.length && y < panelY + panelH - 12; li++) {
                    g.text(this.font, wrapped[li], panelX + 4, y, color);
                    y += lineHeight;
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onClose() {
        // Closes without going to parent, unlike the leave and disband paths.
        super.onClose();
        // Do not auto-return to parent
    }

    // Helper to programmatically focus the custom message input from the main screen
    public void focusMessageInput() {
        try {
            if (messageInput != null) {
                messageInput.setFocused(true);
                this.setFocused(messageInput);
            }
        } catch (Exception ignored) {}
    }

    // Word-wrap a message into multiple lines that fit within maxWidthPx using the current font
    private String[] wrapMessage(String text, int maxWidthPx) {
        if (text == null || text.isEmpty()) return new String[]{""};
        List<String> result = new ArrayList<>();
        // Respect explicit newlines
        String[] hardLines = text.split("\n", -1);
        for (String hardLine : hardLines) {
            // Splitting on single spaces turns repeated spaces into empty words, and those keep
            // the extra spaces in the joined line.
            String[] words = hardLine.split(" ", -1);
            String currentLine = "";
            for (String w : words) {
                String candidate = currentLine.isEmpty() ? w : currentLine + " " + w;
                int wpx = this.font.width(candidate);
                if (wpx <= maxWidthPx) {
                    currentLine = candidate;
                } else {
                    // When a word does not fit, the current line is saved and the word starts a
                    // new line.
                    if (!currentLine.isEmpty()) result.add(currentLine);
                    currentLine = w;
                    // If a single long word exceeds width, hard-split by characters
                    while (this.font.width(currentLine) > maxWidthPx && currentLine.length() > 1) {
                        // Split the word by characters that fit in width
                        int fit = 1;
                        for (int i = 1; i <= currentLine.length(); i++) {
                            if (this.font.width(currentLine.substring(0, i)) > maxWidthPx) {
                                fit = Math.max(1, i - 1);
                                break;
                            }
                            fit = i;
                        }
                        result.add(currentLine.substring(0, fit));
                        currentLine = currentLine.substring(fit);
                    }
                }
            }
            // An empty hard line adds no row, so text made only of newlines returns an empty array
            // and takes no rows.
            if (!currentLine.isEmpty() || words.length == 0) result.add(currentLine);
        }
        // Cap excessive lines to avoid overflow in a small panel
        if (result.size() > 50) {
            result = result.subList(0, 50);
        }
        return result.toArray(new String[0]);
    }
}
