/*
 * Keeps one float per player UUID and emote name in nested concurrent maps; a read falls back to
 * the caller's default when the player or the name has no entry.
 */
package app.compat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * The value of each emote definition per player.
 */
public class EmoteValueStore {
    private final Map<UUID, Map<String, Float>> values = new ConcurrentHashMap<>();

    public void setValue(Player player, String name, float value) {
        this.values.computeIfAbsent(player.getUniqueId(), uuid -> new ConcurrentHashMap<>()).put(name, value);
    }

    /**
     * An unknown player reads through an empty immutable map, so a load never adds an entry.
     */
    public float loadValue(Player player, String name, float defaultValue) {
        return this.values.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(name, defaultValue);
    }
}
