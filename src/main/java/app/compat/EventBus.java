/*
 * Static wrappers over the Bukkit plugin manager: registering binds a listener's handlers to a
 * plugin, unregistering removes them from every handler list, and posting goes through
 * EventCaller.
 */
package app.compat;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class EventBus
{
    public static void register(Listener listener, Plugin plugin)
    {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    public static void unregister(Listener listener)
    {
        HandlerList.unregisterAll(listener);
    }

    public static void post(Event event)
    {
        // The cancelled result from EventCaller is dropped.
        EventCaller.call(event);
    }
}
