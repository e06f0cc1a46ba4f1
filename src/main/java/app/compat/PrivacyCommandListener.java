/*
 * Catches the acceptprivacy and declineprivacy commands from the console or an operator and passes
 * the answer to its PrivacyGatedHost. The whole command text is matched, ignoring case, and a
 * matched event is cancelled so the command goes no further.
 */
package app.compat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.Plugin;

/**
 * Registers itself when constructed. Both handlers act only while host.awaitingPrivacyAnswer is
 * set, which canUseCommand does; a player's answer counts only from an operator.
 */
public class PrivacyCommandListener implements Registrable {
    private final PrivacyGatedHost host;

    public PrivacyCommandListener(Plugin plugin, PrivacyGatedHost host) {
        this.host = host;
        EventBus.register(this, plugin);
    }

    /**
     * PrivacyGatedHost.rebuildPack calls this to detach both handlers.
     */
    public void unregister() {
        EventBus.unregister(this);
    }

    @EventHandler
    private void onServerCommand(ServerCommandEvent event) {
        if (!host.awaitingPrivacyAnswer) {
            return;
        }
        // Console commands arrive without the slash, so they are compared without one.
        if (event.getCommand().equalsIgnoreCase("acceptprivacy")) {
            host.setPrivacyAccepted(event.getSender(), true);
            event.setCancelled(true);
        } else if (event.getCommand().equalsIgnoreCase("declineprivacy")) {
            host.setPrivacyAccepted(event.getSender(), false);
            event.setCancelled(true);
        }
    }

    @EventHandler
    private void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!host.awaitingPrivacyAnswer || !event.getPlayer().isOp()) {
            return;
        }
        // Player messages include the slash and any arguments, so "/acceptprivacy now" would not
        // match.
        if (event.getMessage().equalsIgnoreCase("/acceptprivacy")) {
            host.setPrivacyAccepted(event.getPlayer(), true);
            event.setCancelled(true);
        } else if (event.getMessage().equalsIgnoreCase("/declineprivacy")) {
            host.setPrivacyAccepted(event.getPlayer(), false);
            event.setCancelled(true);
        }
    }
}
