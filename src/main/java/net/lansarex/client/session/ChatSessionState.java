/*
 * Holds the client's chat session as static state: the open chat's name, visibility, owner,
 * members and muted names, plus two capped message logs (group and global) and which of them the
 * view shows. Screens and network handlers read and write it only through static methods, so
 * scalar fields are volatile and lists are copy-on-write, which lets readers iterate snapshots
 * while writers change them. setActiveChat clears the per-chat lists and switches to the group
 * view, while clearActiveChat resets everything including the owner. Chats this client created are
 * remembered by name so ownership can be restored when their state arrives later.
 */
package net.lansarex.client.session;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

/**
 * Thread-safe store for current chat session state.
 */
public final class ChatSessionState {
    private ChatSessionState() {}

    public static boolean hasActiveChat() { return activeChatName != null; }
    public static String getActiveChatName() {
        try { return activeChatName; } catch (Exception ignored) { return null; }
    }
    public static boolean isPublic() {
        try { return isPublic; } catch (Exception ignored) { return true; }
    }
    public static List<String> getMembers() {
        // Returns a read-only view over the live list, not a copy, so later setMembers calls show
        // through it.
        try { return Collections.unmodifiableList(members); } catch (Exception ignored) { return Collections.emptyList(); }
    }
    public static List<String> getMuted() {
        try { return Collections.unmodifiableList(muted); } catch (Exception ignored) { return Collections.emptyList(); }
    }

    public enum ViewMode { GROUP, GLOBAL }
    /**
     * Starts on GLOBAL; only toggleViewMode, setActiveChat and clearActiveChat change it.
     */
    private static volatile ViewMode viewMode = ViewMode.GLOBAL;
    public static ViewMode getViewMode() { try { return viewMode; } catch (Exception ignored) { return ViewMode.GLOBAL; } }
    /**
     * Flips between the two modes: GROUP becomes GLOBAL and GLOBAL becomes GROUP.
     */
    public static void toggleViewMode() {
        try { viewMode = (viewMode == ViewMode.GROUP) ? ViewMode.GLOBAL : ViewMode.GROUP; } catch (Exception ignored) { viewMode = ViewMode.GLOBAL; }
    }
    public static int getCurrentLogSize() {
        try { List<String> l = (viewMode == ViewMode.GROUP) ? groupLog : globalLog; return l == null ? 0 : l.size(); } catch (Exception ignored) { return 0; }
    }
    /**
     * Picks the group log in GROUP mode and the global log otherwise; the global log is never
     * cleared by chat changes, so it survives switching chats.
     */
    public static List<String> getCurrentLog() {
        try { List<String> l = (viewMode == ViewMode.GROUP) ? groupLog : globalLog; return l == null ? Collections.emptyList() : Collections.unmodifiableList(l); } catch (Exception ignored) { return Collections.emptyList(); }
    }
    public static List<String> getGroupLog() { try { return Collections.unmodifiableList(groupLog); } catch (Exception ignored) { return Collections.emptyList(); } }
    public static List<String> getGlobalLog() { try { return Collections.unmodifiableList(globalLog); } catch (Exception ignored) { return Collections.emptyList(); } }

    /**
     * Switching chats drops the previous chat's members, muted names and group messages and shows
     * the group view, but leaves the owner as it was, so it has to be set separately through
     * setActiveChatOwner or onChatStateReceived.
     */
    public static void setActiveChat(String name, boolean pub) {
        try { activeChatName = name; isPublic = pub; members.clear(); groupLog.clear(); muted.clear(); viewMode = ViewMode.GROUP; } catch (Exception ignored) {}
    }

    public static UUID getActiveChatOwner() { return activeChatOwner; }

    public static void setActiveChatOwner(UUID owner) { activeChatOwner = owner; }

    /**
     * Stores the name before the server confirms anything and sets the owner at once to the local
     * player's profile id; with no player present only the name is stored.
     */
    public static void markChatAsCreatedByMe(String chatName) {
        try {
            if (chatName == null) return;
            iCreatedChats.add(chatName);

            Minecraft client = Minecraft.getInstance();
            if (client != null && client.player != null) {
                activeChatOwner = client.player.getGameProfile().id();
            }
        } catch (Exception ignored) {}
    }

    /**
     * For a chat this client created, puts the owner back to the local player's id, for example
     * after clearActiveChat has reset it. Names are matched exactly and are never removed from the
     * set.
     */
    public static void onChatStateReceived(String chatName) {
        try {
            if (chatName == null) return;

            if (iCreatedChats.contains(chatName)) {
                Minecraft client = Minecraft.getInstance();
                if (client != null && client.player != null) {
                    activeChatOwner = client.player.getGameProfile().id();
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * An unknown owner or a missing player both count as not being the owner.
     */
    public static boolean isCurrentPlayerOwner() {
        try {
            if (activeChatOwner == null) return false;
            Minecraft client = Minecraft.getInstance();
            if (client == null || client.player == null) return false;
            return activeChatOwner.equals(client.player.getGameProfile().id());
        } catch (Exception ignored) { return false; }
    }

    /**
     * Returns to the start-up state: no chat, public, empty lists, global view. The created-chat
     * set and the global log are kept.
     */
    public static void clearActiveChat() {
        try { activeChatName = null; activeChatOwner = null; isPublic = true; members.clear(); groupLog.clear(); muted.clear(); viewMode = ViewMode.GLOBAL; } catch (Exception ignored) {}
    }

    /**
     * Replaces the whole list; a null argument leaves it empty.
     */
    public static void setMembers(List<String> newMembers) {
        try { members.clear(); if (newMembers != null) members.addAll(newMembers); } catch (Exception ignored) {}
    }

    public static void setMuted(List<String> newMuted) {
        try { muted.clear(); if (newMuted != null) muted.addAll(newMuted); } catch (Exception ignored) {}
    }

    /**
     * Null messages are dropped. After adding, entries are removed from the front until at most
     * MAX_LOG remain: with 100 stored, a new message makes 101 and the entry at index 0 is
     * removed.
     */
    public static void addGroupMessage(String message) {
        try {
            if (message == null) return;
            groupLog.add(message);
            while (groupLog.size() > MAX_LOG) groupLog.remove(0);
        } catch (Exception ignored) {}
    }

    public static void addGlobalMessage(String message) {
        try {
            if (message == null) return;
            globalLog.add(message);
            while (globalLog.size() > MAX_LOG) globalLog.remove(0);
        } catch (Exception ignored) {}
    }

    /**
     * Unqualified messages go to the group log.
     */
    public static void addMessage(String message) { addGroupMessage(message); }

    private static volatile String activeChatName = null;
    private static volatile UUID activeChatOwner = null;
    /**
     * Names of chats created by this client since start-up; entries are only ever added.
     */
    private static final Set<String> iCreatedChats = ConcurrentHashMap.newKeySet();
    private static volatile boolean isPublic = true;
    private static final List<String> members = new CopyOnWriteArrayList<>();
    private static final List<String> muted = new CopyOnWriteArrayList<>();
    private static final List<String> groupLog = new CopyOnWriteArrayList<>();
    private static final List<String> globalLog = new CopyOnWriteArrayList<>();
    /**
     * Cap shared by the group and global logs.
     */
    private static final int MAX_LOG = 100;
}
