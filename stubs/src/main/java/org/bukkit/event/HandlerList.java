// Stand-in for org.bukkit.event.HandlerList: the registered @EventHandler methods (one list for all event types).
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<Registered> ALL = new CopyOnWriteArrayList<>();

    private record Registered(Listener listener, Plugin plugin, Method method, Class<?> type, EventHandler handler) {
    }

    // Finds the @EventHandler methods (private ones too) of the listener and registers them by their event parameter.
    public static void register(Listener listener, Plugin plugin) {
        // Unlike Bukkit, registration never checks that the event class has a static
        // getHandlerList, so no IllegalPluginAccessException is thrown.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler h = m.getAnnotation(EventHandler.class);
                if (h == null || m.isBridge() || m.isSynthetic()) {
                    continue;
                }
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m.toGenericString() + "\" in " + listener.getClass());
                    continue;
                }
                m.setAccessible(true);
                ALL.add(new Registered(listener, plugin, m, m.getParameterTypes()[0], h));
            }
        }
    }

    // Calls every handler whose event type the event is an instance of, by priority.
    public static void dispatch(Event event) {
        List<Registered> matching = new ArrayList<>();
        for (Registered r : ALL) {
            if (r.type.isInstance(event) && r.plugin.isEnabled()) {
                matching.add(r);
            }
        }
        // The stable sort keeps registration order within one priority.
        matching.sort(Comparator.comparing(r -> r.handler.priority()));
        for (Registered r : matching) {
            if (r.handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                r.plugin.getLogger().log(java.util.logging.Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        ALL.removeIf(r -> r.listener == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.removeIf(r -> r.plugin == plugin);
    }

    /**
     * Drops the listener from every event type, while Bukkit's instance method only clears this
     * event's list.
     */
    public void unregister(Listener listener) {
        unregisterAll(listener);
    }
}
