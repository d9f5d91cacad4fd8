/*
 * Keeps the names of online players, filled from two sources that each replace the whole list.
 * Each requestRefresh reads the client's tab list right away and then may send a rate-limited
 * request to the server. The receiver set up in register writes the server's reply on the client
 * thread. Whichever source wrote last wins. Joining a server triggers a refresh, and leaving
 * clears both the names and the cooldown.
 */
package net.lansarex.client.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.lansarex.common.LansaRexPayloads;

/**
 * Caches the names of online players, taken from the client's tab list
 * and from the server's player list response.
 */
public class OnlinePlayerCache {
    private static final List<String> players = new CopyOnWriteArrayList<>();
    /**
     * Time of the last accepted server request; 0 means none yet, which skips the cooldown.
     */
    private static final AtomicLong lastRequestMs = new AtomicLong(0);
    private static final long REQUEST_COOLDOWN_MS = 1500;

    public static void register() {
        try { 
            // Joining fills the cache at once from the tab list and asks the server too.
            ClientPlayConnectionEvents.JOIN.register((h, s, c) -> { try { requestRefresh(); } catch (Exception ignored) { } }); 

            // resetAll also zeroes the timestamp, so the first request on the next server is not
            // held back by the cooldown.
            ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> { try { resetAll(); } catch (Exception ignored) { } }); 

            // Handle incoming player list response from server
            ClientPlayNetworking.registerGlobalReceiver(LansaRexPayloads.PlayerListResponsePayload.TYPE, (payload, context) -> context.client().execute(() -> {
                try {
                    // The server's names replace whatever the tab list put here, in the order and
                    // with any repeats the server sent.
                    players.clear();
                    List<String> in = payload.players();
                    if (in != null) {
                        players.addAll(in);
                    }
                } catch (Exception ignored) { }
            }));
        } catch (Exception ignored) { }
    }

    public static void requestRefresh() {
        // First, extract players from the client's tab list
        try { refreshFromTabList(); } catch (Exception ignored) { }
        
        // Then request from the server as well
        try {
            long now = System.currentTimeMillis();
            long last = lastRequestMs.get();
            // Example: with the last send at 10000 ms, a call at 11000 is within 1500 ms and
            // returns, while a call at 11600 goes on.
            if (now - last < REQUEST_COOLDOWN_MS && last != 0) return;
            // If another thread moved the timestamp since it was read, this call gives way, so one
            // request goes out per window.
            if (!lastRequestMs.compareAndSet(last, now)) return;
            
            if (ClientPlayNetworking.canSend(LansaRexPayloads.PlayerListRequestPayload.TYPE)) {
                // Request the player list from the server
                ClientPlayNetworking.send(new LansaRexPayloads.PlayerListRequestPayload());
            }
        } catch (Exception ignored) { }
    }
    
    /**
     * Extract player names from the client's tab list
     */
    private static void refreshFromTabList() {
        try {
            Minecraft mc = Minecraft.getInstance();
            // Without a local player there is no tab list worth reading yet.
            if (mc == null || mc.player == null) return;
            
            var connection = mc.getConnection();
            if (connection == null) return;
            
            List<String> playerNames = new java.util.ArrayList<>();
            
            // Get players from the tab list (PlayerInfo objects)
            for (var playerInfo : connection.getOnlinePlayers()) {
                try {
                    // Entries with no profile are skipped, and a failure on one entry does not
                    // stop the others.
                    if (playerInfo != null && playerInfo.getProfile() != null) {
                        String name = playerInfo.getProfile().name();
                        playerNames.add(name);
                    }
                } catch (Exception ignored) { }
            }
            
            // An empty tab list leaves the previous names in place instead of clearing them.
            if (!playerNames.isEmpty()) {
                players.clear();
                players.addAll(playerNames);
            }
        } catch (Exception ignored) { }
    }

    public static List<String> snapshot() {
        // This is a read-only view of the live list, so it changes as either source refills the
        // cache.
        try { return java.util.Collections.unmodifiableList(players); } catch (Exception ignored) { return java.util.Collections.emptyList(); }
    }

    public static void resetAll() { try { players.clear(); lastRequestMs.set(0); } catch (Exception ignored) { } }
}
