/*
 * Bukkit player event that carries the emote name and a Cause, either STOP or FINISHED.
 * getHandlers and getHandlerList both return the same static HandlerList, as Bukkit requires.
 */
package dev.lone.itemsadder.api.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired when a player's emote ends, either stopped early or played to its end.
 */
public class PlayerEmoteEndEvent extends PlayerEvent {
    /**
     * Static, so every instance shares the listener list that Bukkit finds through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final String emoteName;
    private final Cause cause;

    public PlayerEmoteEndEvent(Player player, String emoteName, Cause cause) {
        super(player);
        this.emoteName = emoteName;
        this.cause = cause;
    }

    public String getEmoteName() {
        return this.emoteName;
    }

    public Cause getCause() {
        return this.cause;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Cause {
        STOP,
        FINISHED
    }
}
