/*
 * Holds two lists of player callbacks, which run in the order added when onAccepted or
 * onStatusChanged fires, until unregister empties both.
 */
package app.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Callbacks run when a player accepts the pack or reaches a final pack status.
 */
public class PackEventRegistry {
    /**
     * Copy-on-write lists let a callback be added while another thread iterates. An exception
     * thrown by one callback stops the rest of that run.
     */
    private final List<Consumer<Player>> acceptedCallbacks = new CopyOnWriteArrayList<>();
    private final List<Consumer<Player>> statusCallbacks = new CopyOnWriteArrayList<>();

    public void addAcceptedCallback(Consumer<Player> callback) {
        acceptedCallbacks.add(callback);
    }

    public void addStatusCallback(Consumer<Player> callback) {
        statusCallbacks.add(callback);
    }

    public void onAccepted(Player player) {
        acceptedCallbacks.forEach(callback -> callback.accept(player));
    }

    public void onStatusChanged(Player player) {
        statusCallbacks.forEach(callback -> callback.accept(player));
    }

    public void unregister() {
        acceptedCallbacks.clear();
        statusCallbacks.clear();
    }
}
