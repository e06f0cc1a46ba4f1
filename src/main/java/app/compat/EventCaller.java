package app.compat;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EventCaller
{
    /**
     * Fires the event; false when a listener cancelled it.
     */
    public static boolean call(Event event)
    {
        Bukkit.getPluginManager().callEvent(event);
        // Events that cannot be cancelled always count as passed.
        return !(event instanceof Cancellable) || !((Cancellable) event).isCancelled();
    }
}
