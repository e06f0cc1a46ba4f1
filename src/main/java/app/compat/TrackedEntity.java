package app.compat;

import org.bukkit.entity.Player;

/**
 * A packet-only entity as one player sees it.
 */
public class TrackedEntity {
    public Player player;
    public boolean despawned;

    public TrackedEntity(Player player) {
        this.player = player;
    }

    public boolean isOnline() {
        return player.isOnline();
    }

    public boolean isTracked() {
        return !despawned;
    }
}
