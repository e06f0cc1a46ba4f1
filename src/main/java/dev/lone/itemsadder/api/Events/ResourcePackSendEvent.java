/*
 * Bukkit event that carries the player, the pack URL, its hash and whether the pack is this
 * plug-in's own.
 */
package dev.lone.itemsadder.api.Events;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Posted when a resource pack request goes out to a player: this plug-in's own (ownPack) or another's.
 */
public class ResourcePackSendEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final String url;
    private final String hash;
    private final boolean ownPack;

    public ResourcePackSendEvent(Player player, String url, String hash, boolean ownPack) {
        // Bukkit requires events fired off the main thread to be marked async. The flag comes from
        // the thread that builds the event, so the event must be fired on that same thread.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.url = url;
        this.hash = hash;
        this.ownPack = ownPack;
    }

    public Player getPlayer() {
        return player;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public boolean isOwnPack() {
        return ownPack;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
