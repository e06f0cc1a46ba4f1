/*
 * Host for when no hosting is selected. It has no URL, and a player who passes canApply only gets
 * a warning. Building just runs the callback.
 */
package app.compat;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class NoHostPackHost extends ResourcePack {
    public NoHostPackHost(Plugin plugin, ResourcePackManager settings) {
        super(plugin, settings);
    }

    @Override
    public String getName() {
        return "no-host";
    }

    @Override
    public String getUrl(boolean withTimestamp) {
        return null;
    }

    @Override
    public void applyToPlayer(final Player player) {
        if (!canApply(player)) {
            return;
        }
        ConfigLogger.send(player, ChatColor.RED + "Warning: you selected " + ChatColor.YELLOW + "no-host " +ChatColor.RED + "in config.yml. The resourcepack is not hosted anywhere.\nPlease enable one of the different options in config.yml.");
    }

    @Override
    public void rebuildPack() {
    }

    @Override
    public void buildPack(final Runnable then, final CommandSender sender) {
        // Calls then straight away, since there is nothing to build or check.
        if (then != null) {
            then.run();
        }
    }
}
