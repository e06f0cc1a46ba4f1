/*
 * Callback that gets an emote definition, a player and an int value.
 */
package app.compat;

import org.bukkit.entity.Player;

public interface TickListener {
    void onTick(EmoteDefinition definition, Player player, int value);
}
