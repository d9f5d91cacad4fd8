/*
 * Shows the active chat's member names as buttons that a search box can filter. Clicking a name
 * opens the actions screen for that member. The list is rebuilt only when the search text changes
 * on a tick; later changes to the member list in ChatSessionState are not picked up while the text
 * stays the same. Rebuilding clears every widget and adds the search box back, so the search field
 * is the one widget that persists between rebuilds.
 */
package net.lansarex.client.ui;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.session.ChatSessionState;

public class LansaRexMembersScreen extends Screen {
    private final Screen parent;
    private EditBox searchBox;
    private String filter = "";

    public LansaRexMembersScreen(Screen parent) {
        super(Component.literal("Members"));
        this.parent = parent;
    }

    @Override
    protected void init() {

        try {
            int centerX = this.width / 2;

            // Search field at top
            searchBox = new EditBox(this.font, centerX - 100, 30, 200, 20, Component.literal("Search"));
            searchBox.setHint(Component.literal("Search members..."));
            searchBox.setMaxLength(32);
            this.addRenderableWidget(searchBox);

            // Initial list
            rebuildList();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears all widgets, adds the search box back, and then lays out up to 8 matching names 22
     * pixels apart from y = 60, followed by a placeholder when nothing matches and the Back
     * button. An empty filter keeps every entry, including null ones.
     */
    private void rebuildList() {

        try {
            // clearWidgets also removes the search box, which is why it is added back right after.
            this.clearWidgets();
            int centerX = this.width / 2;
            // Search box persists
            if (searchBox != null) {
                this.addRenderableWidget(searchBox);
            }

            // Lower-casing both the query and each name makes the match case-insensitive. For
            // example, "st" matches "Steve".
            String q = filter == null ? "" : filter.toLowerCase();
            List<String> source = ChatSessionState.getMembers();
            List<String> filtered = source.stream()
                    .filter(n -> q.isEmpty() || (n != null && n.toLowerCase().contains(q)))
                    .collect(Collectors.toList());

            int y = 60;
            int shown = Math.min(8, filtered.size());
            for (int i = 0; i < shown; i++) {
                final String name = filtered.get(i);
                Button btn = Button.builder(Component.literal(name).withStyle(ChatFormatting.AQUA), button -> {
                    try {
                        // Passes this screen as the parent, so Back or a completed action on the
                        // actions screen returns here and init runs again.
                        minecraft.setScreen(new LansaRexMemberActionsScreen(this, name));
                    } catch (Exception ignored) {
                    }
                }).bounds(centerX - 100, y, 200, 20).build();
                this.addRenderableWidget(btn);
                y += 22;
            }

            if (filtered.isEmpty()) {
                this.addRenderableWidget(Button.builder(Component.literal("(no members)").withStyle(ChatFormatting.GRAY), button -> {
                }).bounds(centerX - 100, y, 200, 20).build());
            }

            // Back button at bottom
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
            if (searchBox != null) {
                String text = searchBox.getValue();
                if (text == null) text = "";
                // The comparison with the last filter keeps rebuildList from running on every tick
                // when nothing was typed.
                if (!text.equals(filter)) {
                    filter = text;
                    rebuildList();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            // The header follows the current active chat name on every frame, and an absent name
            // is shown as an empty string.
            String chatName = ChatSessionState.getActiveChatName();
            if (chatName == null) chatName = "";
            String header = "Members of " + chatName;
            g.text(this.font, header, centerX - this.font.width(header) / 2, 10, 0xFFFFFFFF);

            super.extractRenderState(g, mouseX, mouseY, partialTick);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClose() {
        super.onClose();

        try {
            if (minecraft != null) minecraft.setScreen(parent);
        } catch (Exception ignored) {
        }

    }
}
