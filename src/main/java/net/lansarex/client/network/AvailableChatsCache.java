/*
 * Caches the chat summaries the server sends to this client. requestRefresh sends a rate-limited
 * list request, and the receiver set up in register replaces the whole list on the client thread
 * when the reply arrives. Disconnecting clears the list. snapshot gives callers a read-only view
 * of the live list. register must run before any reply can be cached.
 */
package net.lansarex.client.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.lansarex.common.LansaRexPayloads;

public class AvailableChatsCache {
    /**
     * A copy-on-write list lets callers iterate the list while the receiver clears and refills it,
     * without a concurrent-modification failure.
     */
    private static final List<LansaRexPayloads.ChatSummary> chats = new CopyOnWriteArrayList<>();
    /**
     * Time of the last accepted request; 0 means none yet, and the cooldown check skips it.
     */
    private static final AtomicLong lastRequestMs = new AtomicLong(0);
    private static final long REQUEST_COOLDOWN_MS = 1500;

    public static void register() {
        try {
            ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> { try { chats.clear(); } catch (Exception ignored) { } });
            // Replace the cached list with the server's response on the client thread
            ClientPlayNetworking.registerGlobalReceiver(LansaRexPayloads.ChatListResponsePayload.TYPE, (payload, context) -> context.client().execute(() -> {
                try {
                    // A reply replaces the list rather than merging into it, and a null list from
                    // the server leaves the cache empty.
                    chats.clear();
                    List<LansaRexPayloads.ChatSummary> in = payload.chats();
                    if (in != null) chats.addAll(in);
                } catch (Exception ignored) { }
            }));
        } catch (Exception ignored) { }
    }

    public static void requestRefresh() {
        try {
            long now = System.currentTimeMillis();
            long last = lastRequestMs.get();
            // Example: with the last send at 10000 ms, a call at 11000 returns and a call at 11600
            // goes on.
            if (now - last < REQUEST_COOLDOWN_MS && last != 0) return;
            // If another thread changed the timestamp since it was read, this call gives way, so
            // only one request goes out per window.
            if (!lastRequestMs.compareAndSet(last, now)) return;
            if (ClientPlayNetworking.canSend(LansaRexPayloads.ChatListRequestPayload.TYPE)) {
                ClientPlayNetworking.send(new LansaRexPayloads.ChatListRequestPayload());
            }
        } catch (Exception ignored) { }
    }

    public static List<LansaRexPayloads.ChatSummary> snapshot() {
        // The wrapper is a view of the live list, not a copy, so it shows later refills.
        try { return java.util.Collections.unmodifiableList(chats); } catch (Exception ignored) { return java.util.Collections.emptyList(); }
    }

    /**
     * Zeroing the timestamp lets the next requestRefresh send at once.
     */
    public static void resetAll() { try { chats.clear(); lastRequestMs.set(0); } catch (Exception ignored) { } }
}
