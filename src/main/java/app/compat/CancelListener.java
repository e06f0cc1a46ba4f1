/*
 * Callback run when a player's emote, given by its definition, is cancelled.
 */
package app.compat;

import org.bukkit.entity.Player;

public interface CancelListener {
    void onCancel(EmoteDefinition definition, Player player, int value);
}
