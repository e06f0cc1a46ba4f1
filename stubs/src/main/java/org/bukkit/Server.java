// Stand-in for org.bukkit.Server: what the plug-in asks of the server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Merchant;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayerExact(String name);

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    UnsafeValues getUnsafe();

    boolean isPrimaryThread();

    World getWorld(String name);

    List<World> getWorlds();

    Logger getLogger();

    Merchant createMerchant(String title);

    PluginCommand getPluginCommand(String name);
}
