// Stand-in for CraftBukkit's plug-in manager: the loaded plug-ins and event dispatch through HandlerList.
package org.bukkit.craftbukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftPluginManager implements PluginManager {
    private final CraftServer server;
    final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    CraftPluginManager(CraftServer server) {
        this.server = server;
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.log("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.log("Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            // A failing onEnable disables the plug-in here, while Bukkit logs the error, leaves
            // the plug-in enabled and still sends PluginEnableEvent.
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            server.log("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.log("Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made here, while Bukkit throws IllegalStateException for a
        // synchronous event called off the main thread or an asynchronous one called on it.
        HandlerList.dispatch(event);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        HandlerList.register(listener, plugin);
    }
}
