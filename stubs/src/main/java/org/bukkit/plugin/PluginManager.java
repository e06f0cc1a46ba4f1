// Stand-in for org.bukkit.plugin.PluginManager: plug-ins and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    void disablePlugin(Plugin plugin);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);
}
