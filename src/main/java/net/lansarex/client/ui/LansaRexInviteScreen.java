/*
 * Shows a list of player names that can be searched, where clicking a name sends an invite and
 * returns to the parent screen. The names come from the list given by the caller, or from
 * OnlinePlayerCache.snapshot when that list is null. tick rebuilds the buttons when the search
 * text changes or when a size-and-hash fingerprint of the source list changes. The rebuilt buttons
 * are tracked in dynamicWidgets so that each rebuild removes the previous ones, while the search
 * box is left in place.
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
import net.lansarex.client.ChatClientCommand;
import net.lansarex.client.network.OnlinePlayerCache;

/**
 * Simple invite list refreshed from server.
 */
public class LansaRexInviteScreen extends Screen {
    private final Screen parent;
    /**
     * When not null, this list is used instead of the cache for both filtering and change
     * detection.
     */
    private final List<String> players;
    private EditBox searchBox;
    private String filter = "";
    /**
     * Starts at -1, which no real size equals, so the first tick always rebuilds the list.
     */
    private int lastCacheSize = -1;
    private int lastCacheHash = 0;

    public LansaRexInviteScreen(Screen parent, List<String> players) {
        super(Component.literal("Invite Player"));
        this.parent = parent;
        this.players = players;
    }

    /**
     * Starts with the list size and folds in each element's hash as 31 * h + hash, with null as 0.
     * For example, ["a"] gives 31 * 1 + 97 = 128.
     */
    private static int computeCacheHash(List<String> list) {
        if (list == null) return 0;
        int h = list.size();
        for (String s : list) {
            h = 31 * h + (s == null ? 0 : s.hashCode());
        }
        return h;
    }

    @Override
    protected void init() {
        try {
            int centerX = this.width / 2;
            // Ask the server for the current players; the list is rebuilt when they arrive.
            try { OnlinePlayerCache.requestRefresh(); } catch (Exception ignored) {}

            int searchY = 50;
            searchBox = new EditBox(this.font, centerX - 90, searchY, 180, 20, Component.literal("Search"));
            searchBox.setHint(Component.literal("Search player..."));
            searchBox.setMaxLength(32);
            this.addRenderableWidget(searchBox);

            rebuildList();
        } catch (Exception ignored) {}
    }

    // Track dynamic widgets added for the list so we can remove and recreate when filter changes
    private final List<net.minecraft.client.gui.components.AbstractWidget> dynamicWidgets = new java.util.ArrayList<>();

    private void removeDynamicWidgets() {
        try {
            // Loops over a copy, so removing widgets cannot change the list being looped over.
            for (net.minecraft.client.gui.components.AbstractWidget w : new java.util.ArrayList<>(dynamicWidgets)) {
                if (w == null) continue;
                try { this.removeWidget(w); } catch (Exception ignored) {}
            }
            dynamicWidgets.clear();
        } catch (Exception ignored) {}
    }

    private void rebuildList() {
        try {
            removeDynamicWidgets();

            int centerX = this.width / 2;
            // Matching is a substring match that ignores case. An empty query keeps every name.
            String q = filter == null ? "" : filter.toLowerCase();
            List<String> source = players != null ? players : OnlinePlayerCache.snapshot();
            List<String> filtered = source.stream()
                    .filter(n -> q.isEmpty() || (n != null && n.toLowerCase().contains(q)))
                    .collect(Collectors.toList());

            int y = 80;
            // At most 10 names are shown, 22 px apart, starting at y 80.
            int shown = Math.min(10, filtered.size());
            for (int i = 0; i < shown; i++) {
                String name = filtered.get(i);
                var btn = Button.builder(Component.literal(name).withStyle(ChatFormatting.AQUA), b -> {
                    try {
                        ChatClientCommand.sendInvite(name);
                        // Goes to the parent directly instead of through onClose.
                        this.minecraft.setScreen(parent); // return to parent after inviting
                    } catch (Exception ignored) {}
                }).bounds(centerX - 80, y, 160, 20).build();
                this.addRenderableWidget(btn);
                dynamicWidgets.add(btn);
                y += 22;
            }

            if (filtered.isEmpty()) {
                var empty = Button.builder(Component.literal("(no players)").withStyle(ChatFormatting.GRAY), b -> {}).bounds(centerX - 80, y, 160, 20).build();
                this.addRenderableWidget(empty);
                dynamicWidgets.add(empty);
            }

            var back = Button.builder(Component.literal("Back"), b -> onClose())
                    .bounds(centerX - 60, this.height - 30, 120, 20).build();
            this.addRenderableWidget(back);
            dynamicWidgets.add(back);
        } catch (Exception ignored) {}
    }

    @Override
    public void tick() {
        try {
            super.tick();
            // If the search box changed, rebuild list to reflect the new filter
            if (searchBox != null) {
                String text = searchBox.getValue() == null ? "" : searchBox.getValue();
                // filter starts as "", so an untouched search box causes no rebuild.
                if (!text.equals(filter)) {
                    filter = text;
                    rebuildList();
                }
            }

            // Detect cache changes (size or content) and rebuild if needed so the invite
            // list reflects incremental updates from the server.
            try {
                List<String> snap = players != null ? players : OnlinePlayerCache.snapshot();
                int newSize = snap == null ? 0 : snap.size();
                int newHash = computeCacheHash(snap);
                // Either a size change or a hash change triggers a rebuild. A change that keeps
                // both the same is not seen.
                if (newSize != lastCacheSize || newHash != lastCacheHash) {
                    lastCacheSize = newSize;
                    lastCacheHash = newHash;
                    rebuildList();
                }
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        try {
            g.fill(0, 0, this.width, this.height, 0xC0101018);
            int centerX = this.width / 2;
            g.text(this.font, "Invite Player", centerX - this.font.width("Invite Player") / 2, 10, 0xFFFFFFFF);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        } catch (Exception ignored) {}
    }

    @Override
    public void onClose() {
        super.onClose();
        // Unlike the group screen, closing here always returns to the parent, when the client is
        // available.
        try { if (this.minecraft != null) this.minecraft.setScreen(parent);} catch (Exception ignored) {}
    }
}
