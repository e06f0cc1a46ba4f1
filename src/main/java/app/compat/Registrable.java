/*
 * A listener that adds itself to the EventBus for a plug-in and can remove itself again.
 */
package app.compat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface Registrable extends Listener
{
    default void register(Plugin plugin)
    {
        EventBus.register(this, plugin);
    }

    default void unregister()
    {
        EventBus.unregister(this);
    }
}
