/*
 * Cancellable Bukkit player event that carries the emote name. Listeners set the cancelled flag,
 * which starts false, and it is read back through isCancelled.
 */
package dev.lone.itemsadder.api.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired before a player starts an emote; cancelling it stops the emote from playing.
 */
public class PlayerEmotePlayEvent extends PlayerEvent implements Cancellable {
    /**
     * Static, so every instance shares the listener list that Bukkit finds through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final String emoteName;
    /**
     * Starts false, so the emote plays unless a listener cancels it.
     */
    private boolean cancelled;

    public PlayerEmotePlayEvent(Player player, String emoteName) {
        super(player);
        this.emoteName = emoteName;
    }

    public String getEmoteName() {
        return this.emoteName;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
