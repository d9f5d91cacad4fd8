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
    private final UUID owner;
    /**
     * Kept in joining order, so member lists read the same each time.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> pendingInvites = new HashSet<>();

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

    public Set<UUID> getMembers() {
        return members;
    }

    public Set<UUID> getPendingInvites() {
        return pendingInvites;
    }
}
