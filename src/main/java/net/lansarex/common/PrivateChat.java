package net.lansarex.common;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One chat as the server keeps it. The creator is its owner and its first member.
 */
public class PrivateChat {
    private final String name;
    private UUID owner;
    /**
     * Empty when the chat has no password, which makes it public.
     */
    private String password = "";
    /**
     * Kept in joining order, so member lists read the same each time.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> pendingInvites = new HashSet<>();
    private final Set<UUID> muted = new HashSet<>();
    private final Set<UUID> banned = new HashSet<>();

    public PrivateChat(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        members.add(owner);
    }

    public String getName() {
        return name;
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPublic() {
        return password.isEmpty();
    }

    public Set<UUID> getMembers() {
        return members;
    }

    public Set<UUID> getPendingInvites() {
        return pendingInvites;
    }

    public Set<UUID> getMuted() {
        return muted;
    }

    public Set<UUID> getBanned() {
        return banned;
    }
}
