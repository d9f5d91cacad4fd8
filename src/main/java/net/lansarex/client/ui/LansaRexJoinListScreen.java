/*
 * Lists the joinable groups from the client's chat cache as buttons that a search box can filter,
 * and sends a join request when one is picked. Opening the screen asks the cache to refresh. Each
 * tick compares the search text and a fingerprint of the cache contents with the last values seen,
 * and rebuilds the button list when either changes. The search box is kept across rebuilds. Every
 * other widget is tracked in dynamicWidgets so that rebuildList can remove exactly those before
 * adding fresh ones. Public groups without a password are joined directly, and all other groups go
 * through the password screen.
 */
package net.lansarex.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lansarex.client.ChatClientCommand;
import net.lansarex.client.network.AvailableChatsCache;
import net.lansarex.common.LansaRexPayloads;

public class LansaRexJoinListScreen extends Screen {
    private final Screen parent;
    private EditBox searchBox;
    private String filter = "";
    /**
     * Starts at -1 so the first tick always differs from any real size, since even a null snapshot
     * counts as 0. That forces one rebuild after the cache is first read.
     */
    private int lastCacheSize = -1;
    private int lastCacheHash = 0;

    public LansaRexJoinListScreen(Screen parent) {
        super(Component.literal("Available Groups"));
        this.parent = parent;
    }

    /**
     * Builds a fingerprint that changes when a name, visibility flag or password flag changes, not
     * only when entries are added or removed. It starts from the list size and folds each field in
     * with the multiplier 31, skipping null entries. For one entry "a" that is public with no
     * password: h = 1, then 31·1 + 97 = 128, then 31·128 + 1 = 3969, then 31·3969 + 0 = 123039.
     */
    private static int computeCacheHash(List<LansaRexPayloads.ChatSummary> list) {
        if (list == null) return 0;
        int h = list.size();
        for (LansaRexPayloads.ChatSummary s : list) {
            if (s == null) continue;
            h = 31 * h + (s.name() == null ? 0 : s.name().hashCode());
            h = 31 * h + (s.isPublic() ? 1 : 0);
            h = 31 * h + (s.hasPassword() ? 1 : 0);
        }
        return h;
    }

    @Override
    protected void init() {

        try {
            int centerX = this.width / 2;
            // Trigger server refresh when opening this screen
            try { AvailableChatsCache.requestRefresh(); } catch (Exception ignored) {}
            // Search field at top
            searchBox = new EditBox(this.font, centerX - 100, 30, 200, 20, Component.literal("Search"));
            searchBox.setHint(Component.literal("Search group..."));
            searchBox.setMaxLength(32);
            this.addRenderableWidget(searchBox);

            // Initial list
            rebuildList();

        } catch (Exception ignored) {
        }
    }

    /**
     * Holds every widget added by rebuildList, including the Back button. Without it, each rebuild
     * would stack duplicate buttons on the screen.
     */
    private final List<AbstractWidget> dynamicWidgets = new ArrayList<>();

    private void removeDynamicWidgets() {

        try {
            // Iterates over a copy so the list can be cleared afterwards without disturbing the
            // loop. The search box is never in this list, so it survives the rebuild.
            for (AbstractWidget w : new ArrayList<>(dynamicWidgets)) {

                if (w == null) continue;

                try { this.removeWidget(w); } catch (Exception ignored) {}

            }
            dynamicWidgets.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the previous dynamic widgets, filters the cache snapshot by a case-insensitive
     * substring of the search text, and lays out at most 10 group buttons 22 pixels apart from y =
     * 60. The tenth button sits at y = 258. An empty search matches every entry.
     */
    private void rebuildList() {

        try {
            removeDynamicWidgets();
            int centerX = this.width / 2;

            String q = filter == null ? "" : filter.toLowerCase();
            // Snapshot from server cache
            List<LansaRexPayloads.ChatSummary> source = AvailableChatsCache.snapshot();
            List<LansaRexPayloads.ChatSummary> filtered = source.stream()
                    .filter(s -> q.isEmpty() || (s != null && s.name() != null && s.name().toLowerCase().contains(q)))
                    .collect(Collectors.toList());

            int y = 60;
            int shown = Math.min(10, filtered.size());
            for (int i = 0; i < shown; i++) {
                final LansaRexPayloads.ChatSummary summary = filtered.get(i);
                final String name = summary.name();

                // Color-code by visibility / password
                String suffix;
                ChatFormatting color;
                // Only a group that is public and has no password gets the aqua "[Public]" label.
                // Any other combination is shown as "[Private]" in gold, matching the click
                // handler below.
                if (summary.isPublic() && !summary.hasPassword()) {
                    suffix = " [Public]";
                    color = ChatFormatting.AQUA;
                } else {
                    // Private or password-protected all require a password
                    suffix = " [Private]";
                    color = ChatFormatting.GOLD;
                }
                String label = "> " + name + suffix;

                Button btn = Button.builder(Component.literal(label).withStyle(color), button -> {

                    try {

                        // Open password screen for private or password-protected groups
                        if (!summary.isPublic() || summary.hasPassword()) {

                            if (minecraft != null) {
                                minecraft.setScreen(new LansaRexPasswordScreen(this, name));
                            }

                        } else {

                            // Joins with an empty password and closes every screen instead of
                            // returning to the parent.
                            ChatClientCommand.sendJoin(name, "");

                            if (minecraft != null) minecraft.setScreen(null);

                        }

                    } catch (Exception ignored) {
                    }

                }).bounds(centerX - 120, y, 240, 20).build();

                this.addRenderableWidget(btn);
                dynamicWidgets.add(btn);
                y += 22;
            }

            // Adds an inert grey placeholder so the screen does not look blank when nothing
            // matches the search.
            if (filtered.isEmpty()) {

                Button none = Button.builder(Component.literal("(no groups)").withStyle(ChatFormatting.GRAY), button -> {
                }).bounds(centerX - 100, y, 200, 20).build();

                this.addRenderableWidget(none);
                dynamicWidgets.add(none);
            }

            // Back button at bottom
            Button back = Button.builder(Component.literal("Back"), button -> this.onClose())
                    .bounds(centerX - 60, this.height - 30, 120, 20)
                    .build();
            // Back is also tracked as dynamic because rebuildList adds it again on every pass.
            this.addRenderableWidget(back);
            dynamicWidgets.add(back);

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
                // Rebuilds only when the text actually differs, so an unchanged search box causes
                // no work on each tick.
                if (!text.equals(filter)) {
                    filter = text;
                    rebuildList();
                }
            }


            // Rebuild only when cache content changes (size or hash differs)
            try {
                List<LansaRexPayloads.ChatSummary> snap = AvailableChatsCache.snapshot();
                int newSize = (snap == null) ? 0 : snap.size();
                int newHash = computeCacheHash(snap);
                // Either a size change or a fingerprint change triggers a rebuild. The stored
                // values are updated first so the same snapshot does not rebuild again on the next
                // tick.
                if (newSize != lastCacheSize || newHash != lastCacheHash) {
                    lastCacheSize = newSize;
                    lastCacheHash = newHash;
                    rebuildList();
                }
            } catch (Exception ignored) {
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {

        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            g.text(this.font, "Available Groups", centerX - this.font.width("Available Groups") / 2, 10, 0xFFFFFFFF);
            super.extractRenderState(g, mouseX, mouseY, partialTick);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClose() {
        // After the base close behaviour runs, this switches explicitly to the screen that opened
        // this one.
        super.onClose();

        try {
            if (minecraft != null) minecraft.setScreen(parent);
        } catch (Exception ignored) {
        }
    }
}
