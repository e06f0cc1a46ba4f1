package app.compat;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * The players now in an emote, and the emote definitions made from the content configuration.
 */
public class EmoteManager {
    private static final EmoteManager instance = new EmoteManager();
    /**
     * Keyed by UUID, so a new Player object for the same player still matches. Single calls are
     * synchronized, but iteration must hold the set's lock.
     */
    final Set<UUID> sessions = Collections.synchronizedSet(new HashSet<>());
    /**
     * Keeps registration order.
     */
    final Map<String, EmoteDefinition> definitions = Collections.synchronizedMap(new LinkedHashMap<>());

    public static EmoteManager instance() {
        return instance;
    }

    public void addSession(Player player) {
        this.sessions.add(player.getUniqueId());
    }

    public void removeSession(Player player) {
        this.sessions.remove(player.getUniqueId());
    }

    /**
     * The emote definition of that name, or null.
     */
    public EmoteDefinition getDefinition(String name) {
        return this.definitions.get(name);
    }

    public void register(EmoteDefinition definition) {
        // A later definition with the same name replaces the earlier one but keeps the original
        // position in the order.
        this.definitions.put(definition.getName(), definition);
    }
}
