/*
 * Host named unknown. It has no URL and builds nothing, and applying runs only canApply's checks
 * without sending a pack.
 */
package app.compat;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class FallbackPackHost extends ResourcePack {
    public FallbackPackHost(Plugin plugin, ResourcePackManager settings) {
        super(plugin, settings);
    }

    @Override
    public String getName() {
        return "unknown";
    }

    @Override
    public String getUrl(boolean withTimestamp) {
        return null;
    }

    @Override
    public void applyToPlayer(final Player player) {
        canApply(player);
    }

    @Override
    public void rebuildPack() {

    }

    @Override
    public void buildPack(final Runnable then, final CommandSender sender) {

    }
}
