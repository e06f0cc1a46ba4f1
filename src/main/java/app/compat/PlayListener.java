/*
 * Callback for onPlay, given the emote definition, the player and an int.
 */
package app.compat;

import org.bukkit.entity.Player;

public interface PlayListener {
    void onPlay(EmoteDefinition definition, Player player, int value);
}
