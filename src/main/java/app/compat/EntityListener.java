package app.compat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A joining player sees the custom entities of the world and gets the stored emote values; a quitting player's
 * emote stops, the seat is left and the entities are hidden.
 */
public class EntityListener implements Registrable {
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Entities are shown on join so the newcomer's client learns of ones that already exist.
        CustomEntityManager.getInstance().showEntitiesToPlayer(player);
        for (EmoteDefinition definition : EmoteManager.instance().definitions.values()) {
            // Runs for every definition, so the player gets a value for each emote.
            definition.resetValue(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        CustomEntityManager manager = CustomEntityManager.getInstance();
        // The emote is stopped and the seat left before the entities are hidden from the leaving
        // player.
        manager.stopPlayerEmote(player);
        manager.removePassenger(player);
        manager.hideAllEntitiesFrom(player);
    }
}
